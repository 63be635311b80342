/*
 * Two-way success hook: text answers go to the String overload, downloads go to the stream
 * overload.
 */
package com.example.eallnetwork.framework;

import org.json.JSONException;

import java.io.InputStream;

/** Receives a successful answer: the body as text, or the body stream of a download. */
public interface SuccessfulCallback {
    void success(String response) throws JSONException;

    void success(InputStream ism, long conentLength);
}
