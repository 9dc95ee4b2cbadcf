/*
 * Gets loudness while recording, then the result with seconds and path.
 */
package com.elvano.imsdk.speech.callback;

public interface SAudioCallBack {

    void onLoading(Double volume);

    void onCompleted(int resultCode, String resultMessage, int length, String filePath);
}
