/*
 * Stand-in for the hosting platform's Java API client, which cannot be had: the answer of one
 * platform call. It keeps every field of the answer besides result and error.
 */
package com.jelastic.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    private int result;
    private String error;
    private JSONObject json = new JSONObject();

    public Response(int result) {
        this.result = result;
    }

    public Response(int result, String error) {
        this(result);
        this.error = error;
    }

    public boolean isOK() {
        return result == 0;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public JSONObject toJSON() {
        return new JSONObject(json.toString()).put("result", result).put("error", error);
    }

    /**
     * A result of the wrong type gives result 99; an absent one keeps the current value.
     */
    public Response fromJSON(JSONObject jsonObj) {
        json = jsonObj;
        try {
            if (jsonObj.has("result")) setResult(jsonObj.getInt("result"));
            setError(jsonObj.optString("error", null));
        } catch (JSONException ex) {
            setResult(99);
            setError(ex.toString());
        }
        return this;
    }

    public Response fromString(String input) {
        try {
            return fromJSON(new JSONObject(input));
        } catch (JSONException ex) {
            return new Response(99, ex.toString());
        }
    }
}
