/*
 * Stand-in for the hosting platform's Java API client, which cannot be had: a node template,
 * whose images data is a JSON text of icon URLs.
 */
package com.jelastic.api.system.persistence;

import com.jelastic.api.development.response.interfaces.ArrayItem;

import org.json.JSONObject;

public class Template implements ArrayItem {
    private final String nodeType;
    private final String imagesData;

    public Template(JSONObject json) {
        nodeType = json.optString("nodeType");
        imagesData = json.optString("imagesData", "{}");
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getImagesData() {
        return imagesData;
    }
}
