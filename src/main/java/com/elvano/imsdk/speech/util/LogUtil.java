/*
 * Logs errors to Logcat under the SpeechSdk tag and passes tagged reports to LogCollector.upload;
 * the Throwable form sends the stack trace as text.
 */
package com.elvano.imsdk.speech.util;

import android.util.Log;

import com.elvano.sdk.log.LogCollector;

public class LogUtil {
    private static final String TAG = "SpeechSdk";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void uploadLog(String tag, String msg, String detail) {
        LogCollector.upload(tag, msg, detail);
    }

    public static void uploadLog(String tag, String msg, Throwable detail) {
        LogCollector.upload(tag, msg, Log.getStackTraceString(detail));
    }
}
