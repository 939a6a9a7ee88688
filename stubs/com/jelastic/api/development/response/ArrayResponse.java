/*
 * Stand-in for the hosting platform's Java API client, which cannot be had: an answer that
 * carries a list of items.
 */
package com.jelastic.api.development.response;

import com.jelastic.api.Response;
import com.jelastic.api.development.response.interfaces.ArrayItem;

import java.util.ArrayList;
import java.util.List;

public class ArrayResponse extends Response {
    private final List<ArrayItem> array = new ArrayList<ArrayItem>();

    public ArrayResponse() {
        super(0);
    }

    public List<ArrayItem> getArray() {
        return array;
    }
}
