/*
 * Stand-in for the hosting platform's Java API client, which cannot be had: the answer of a log
 * read, whose "body" holds the text.
 */
package com.jelastic.api.environment.response;

import com.jelastic.api.Response;

public class FileReadResponse extends Response {
    public FileReadResponse() {
        super(0);
    }
}
