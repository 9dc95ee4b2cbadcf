/*
 * Stand-in for an outside JSON library that no registry serves. Unchecked, as callers catch it
 * around calls that declare nothing.
 */
package com.elvano.android.framework.json;

public class JSONException extends RuntimeException {

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
