/*
 * Gets loudness changes, results flagged last or not, and error text.
 */
package com.elvano.imsdk.speech.recognizer;

public interface OnRecognizeListener {

    void onVolumeChanged(int volume);

    void onResult(String result, boolean isLast, String curResult);

    void onError(String error);
}
