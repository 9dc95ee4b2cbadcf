package com.elvano.imsdk.speech.recognizer;

/**
 * code 0 means the recognizer is ready.
 */
public interface OnInitListener {

    void onFinished(int code);
}
