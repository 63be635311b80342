/*
 * Transport contract the screens call to post form fields and get callbacks back.
 */
package com.example.eallnetwork.framework;

import java.util.HashMap;

/** Sends a request with form parameters and reports the answer to the callbacks. */
public interface NetworkFactory {
    void start(int type, String url, HashMap<String, String> params, SuccessfulCallback success, FailCallback fail);
}
