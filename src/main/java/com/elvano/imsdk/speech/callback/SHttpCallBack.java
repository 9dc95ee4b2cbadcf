/*
 * Gets a result code, a message and the result content.
 */
package com.elvano.imsdk.speech.callback;

public interface SHttpCallBack {

    void onCompleted(int resultCode, String resultMessage, String resultContent);
}
