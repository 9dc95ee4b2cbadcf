/*
 * Stand-in for an outside log-collecting SDK that no registry serves: what it is given is
 * written to the Android log.
 */
package com.elvano.sdk.log;

import android.content.Context;
import android.util.Log;

public class LogCollector {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void upload(String tag, String message, String detail) {
        Log.w("LogCollector", tag + ": " + message + " " + detail
                + (sContext == null ? " (not initialised)" : ""));
    }
}
