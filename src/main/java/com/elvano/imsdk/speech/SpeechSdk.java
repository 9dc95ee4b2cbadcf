/*
 * Public entry point of the speech SDK: each method checks its arguments and forwards the call to
 * the SpeechControl singleton. A null callback is rejected with an exception, while empty paths,
 * empty ids and missing files are reported through the callback as -1051 or -1052 and logged.
 * Server address setup and record-audio permission checks go to BaseSocket and PermissionUtils.
 */
package com.elvano.imsdk.speech;

import android.app.Activity;
import android.text.TextUtils;

import com.elvano.imsdk.speech.callback.SAudioCallBack;
import com.elvano.imsdk.speech.callback.SCustomCallback;
import com.elvano.imsdk.speech.callback.SHttpCallBack;
import com.elvano.imsdk.speech.callback.SPlayCallBack;
import com.elvano.imsdk.speech.callback.STranslateCallBack;
import com.elvano.imsdk.speech.socket.BaseSocket;
import com.elvano.imsdk.speech.util.LogUtil;
import com.elvano.imsdk.speech.util.PermissionUtils;

import java.io.File;

/**
 * Singleton like SpeechControl, created lazily under a synchronized getInstance.
 */
public class SpeechSdk {
    private static SpeechSdk instance;

    //可变参数
    public static int volumeTime = 500;
    public static boolean volumeable = true;

    private SpeechSdk() {
    }

    public static synchronized SpeechSdk getInstance() {
        if (instance == null) {
            instance = new SpeechSdk();
        }

        return instance;
    }

    public void init(Activity act) {
        init(act, null);
    }

    /**
     * Throws for a null activity before SpeechControl is touched; localPath may be null.
     */
    public void init(Activity act, String localPath) {
        if (act == null) {
            throw new NullPointerException("'context' can't be null");
        }

        SpeechControl.getInstance().init(act, localPath);
    }

    /**
     * 开始录音
     */
    public void startRecord(SAudioCallBack callback) {
        if (callback == null) {
            throw new NullPointerException("'callback' can't be null");
        }

        SpeechControl.getInstance().startRecord(callback);
    }

    public void stopRecord() {
        SpeechControl.getInstance().stopRecord();
    }

    public String getDeviceInfo() {
        return SpeechControl.getInstance().getDeviceInfo();
    }

    /**
     * Only a null filePath is rejected here; an empty string still goes to the lookup below.
     */
    public void transRecord(String filePath, STranslateCallBack callback) {
        if (callback == null) {
            throw new NullPointerException("'callback' can't be null");
        }

        if (filePath == null) {
            callback.onCompleted(-1051, "filePath can't be empty", null, null);
            LogUtil.uploadLog("xunfei", ",filePath can't be empty", "");
            return;
        }

        // A path that does not exist is treated as a name and resolved with foundAmrPath, which
        // can return a path ending in ".amr" that SpeechControl then reports as not being PCM.
        if (!new File(filePath).exists()) {
            LogUtil.e("transRecord:" + filePath);
            filePath = FileManager.getInstance().foundAmrPath(filePath);
            if (filePath == null) {
                callback.onCompleted(-1052, "file does not exist", null, null);
                LogUtil.uploadLog("xunfei", "file does not exist", "");
                return;
            }

            LogUtil.e("transRecord：" + filePath);
        }

        LogUtil.e("transType:local");

        SpeechControl.getInstance().transRecord(filePath, callback);
    }

    public void destroy() {
        SpeechControl.getInstance().destroy();
    }

    public void download(String voiceId, SHttpCallBack callback) {
        if (callback == null) {
            throw new NullPointerException("callback can't be null");
        }

        // Empty ids are rejected here so SpeechControl never builds a path from them.
        if (TextUtils.isEmpty(voiceId)) {
            callback.onCompleted(-1051, "url can't be null", voiceId);
            LogUtil.uploadLog("SpeechDownloadFailed", "url can't be null", "");
            return;
        }

        SpeechControl.getInstance().download(voiceId, callback);
    }

    public void upload(String filePath, SHttpCallBack callback) {
        if (callback == null) {
            throw new NullPointerException("callback can't be null");
        }

        if (TextUtils.isEmpty(filePath)) {
            callback.onCompleted(-1051, "filePath can't be empty", null);
            LogUtil.uploadLog("upload", ",filePath can't be empty", "");
            return;
        }

        // Unlike startPlay and transRecord, upload requires an existing file and does no id
        // lookup.
        if (!new File(filePath).exists()) {
            LogUtil.e("upload:" + filePath);
            callback.onCompleted(-1052, "file does not exist", null);
            LogUtil.uploadLog("upload", "file does not exist", "");
            return;
        }

        SpeechControl.getInstance().upload(filePath, callback);
    }

    public void startPlay(String path, SPlayCallBack callback) {
        if (callback == null) {
            // Throws IllegalArgumentException here, while the other methods throw
            // NullPointerException for a null callback.
            throw new IllegalArgumentException("callback can't be null");
        }

        if (TextUtils.isEmpty(path)) {
            // The message is null for this failure; only the log carries the text.
            callback.onCompleted(-1051, null);
            LogUtil.uploadLog("SpeechPlayFailed", "-1051:filePath can't be null", "");
            return;
        }

        SpeechControl.getInstance().startPlay(path, callback);
    }

    public void stopPlay() {
        SpeechControl.getInstance().stopPlay();
    }

    public void custom(String msg, SCustomCallback callback) {
        // No argument checks; a null callback reaches SpeechControl as is.
        SpeechControl.getInstance().custom(msg, callback);
    }

    public boolean setHost(String host, int port, String path) {
        // Returns whatever BaseSocket.setHost reports.
        return BaseSocket.setHost(host, port, path);
    }

    //动态权限
    public boolean checkPermission(Activity activity) {
        // Each permission helper returns false for a null activity instead of throwing.
        if (activity == null) return false;

        return PermissionUtils.checkRecordAudioPermission(activity);
    }

    public boolean requestPermission(Activity activity) {
        if (activity == null) return false;

        return PermissionUtils.requestRecordAudioPermission(activity);
    }

    public boolean onRequestPermissionsResult(Activity activity) {
        if (activity == null) return false;

        // Returns the PermissionUtils.checkRecordAudioShow result; the permission result arguments
        // are not taken.
        return PermissionUtils.checkRecordAudioShow(activity);
    }

}
