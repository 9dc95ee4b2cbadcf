/*
 * Gets a result code, a message, the content and a path.
 */
package com.elvano.imsdk.speech.callback;

public interface STranslateCallBack {

    void onCompleted(int resultCode, String resultMessage, String resultContent, String filePath);
}
