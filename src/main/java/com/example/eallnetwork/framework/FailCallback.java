/*
 * Single-method hook through which request errors reach callers as plain text.
 */
package com.example.eallnetwork.framework;

/** Receives the reason a request failed. */
public interface FailCallback {
    void fail(String reason);
}
