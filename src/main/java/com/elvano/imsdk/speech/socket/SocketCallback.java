package com.elvano.imsdk.speech.socket;

/**
 * status 1 is success; msg is the answer, or the reason of a failure.
 */
public interface SocketCallback {

    void onComplete(int status, String msg);
}
