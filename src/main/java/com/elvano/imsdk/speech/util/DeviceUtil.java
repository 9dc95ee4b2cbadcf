/*
 * Reads device facts for the SDK: the Android ID from secure settings, the screen's pixel size and
 * density, and the model name from Build.
 */
package com.elvano.imsdk.speech.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

public class DeviceUtil {

    public static String getDeviceID(Context context) {
        // ANDROID_ID is a hex string and can change after a factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Width*height in pixels, then the density, such as "1080*1920*3.0".
     */
    public static String getDisplayMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels + "*" + metrics.density;
    }

    public static String getMODEL() {
        return Build.MODEL;
    }
}
