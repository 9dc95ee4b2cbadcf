package com.elvano.imsdk.speech.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtils {
    public static final int REQUEST_RECORD_AUDIO = 1101;

    public static boolean checkRecordAudioPermission(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the user when the permission is not granted yet; true when it already is.
     */
    public static boolean requestRecordAudioPermission(Activity activity) {
        if (checkRecordAudioPermission(activity)) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        return false;
    }

    /**
     * After the user's choice: true when granted, else whether the request may still be shown.
     */
    public static boolean checkRecordAudioShow(Activity activity) {
        return checkRecordAudioPermission(activity)
                || activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
    }
}
