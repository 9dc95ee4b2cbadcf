/*
 * Stand-in for the platform SDK (sign-in, pay, ad tracking), not rebuilt here: its result listener.
 */
package com.supersdk.openapi;

public interface OnSuperSDKListener {

    void onSuperSDK(String moduleName, String funcName, String result);
}
