/*
 * Stand-in for the hosting platform's Java API client, which cannot be had: an item of an
 * ArrayResponse.
 */
package com.jelastic.api.development.response.interfaces;

public interface ArrayItem {
}
