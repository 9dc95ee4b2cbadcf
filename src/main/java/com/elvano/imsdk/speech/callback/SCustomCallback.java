/*
 * Gets a status and a message when it completes.
 */
package com.elvano.imsdk.speech.callback;

public interface SCustomCallback {

    void onComplete(int status, String msg);
}
