/*
 * Extends the API response with an uploaded file name and an optional request object, both carried
 * through toJSON and fromJSON. The request has no accessor, so it is only filled from parsed JSON
 * and written back out.
 */
package welteria;

import com.jelastic.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResponse extends Response {
    private String file = null;
    private JSONObject request = null;

    public UploadResponse() {
        super(0);
    }

    public UploadResponse(int result, String error) {
        super(result, error);
    }    
    
    public String getFile() {
        return file;
    }    
    
    public void setFile(String file){
        this.file = file;
    }
    
    @Override
    public UploadResponse fromString(String input) {
    	try { 
    		return fromJSON(new JSONObject(input));
    	} catch (JSONException ex) {
    		return new UploadResponse(99, ex.toString());
    	}
    }

    @Override
    public JSONObject toJSON() {
    	JSONObject responseJSON=super.toJSON();
    	try { 
    		// Null fields are left out of the JSON instead of being written as null.
    		if(file!=null) responseJSON.put("file", file);
    		if(request!=null) responseJSON.put("request", request);
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		try {
				responseJSON.put("result", 99).put("error", ex.toString());
			} catch (JSONException e) {
			}
    	}
    	return responseJSON;
    }

    @Override
    public UploadResponse fromJSON(JSONObject jsonObj) {
    	Response basicResponse=super.fromJSON(jsonObj);
    	try {
	    	// A "file" or "request" of the wrong type turns the result into 99 while keeping
	    	// anything set before it.
	    	if(jsonObj.has("file")) setFile(jsonObj.getString("file"));
	    	if(jsonObj.has("request"))  request = jsonObj.getJSONObject("request");
    	} catch (JSONException ex) {
    		basicResponse=new Response(99, ex.toString());
    	}
    	setResult(basicResponse.getResult());
    	setError(basicResponse.getError());
    	return this;
    }
}
