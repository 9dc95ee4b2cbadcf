/*
 * Gets the end of a play: SPlayManager passes 1, -1060 or -1061.
 */
package com.elvano.imsdk.speech.callback;

public interface SPlayCallBack {

    void onCompleted(int resultCode, String resultMessage);
}
