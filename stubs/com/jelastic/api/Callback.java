/*
 * Stand-in for the hosting platform's Java API client, which cannot be had: receives the answer
 * of a call that runs off the calling thread.
 */
package com.jelastic.api;

public abstract class Callback {
    public abstract void fire(Response response);
}
