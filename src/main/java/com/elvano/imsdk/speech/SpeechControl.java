/*
 * Coordinates the SDK's speech work: recording PCM audio, converting recorded PCM to text,
 * uploading and downloading AMR voice files, playback and custom messages. One lazily created
 * singleton holds the application context, the audio handler and the recognizer set up by init,
 * and most methods check them before working. Results always come back through the caller's
 * callback as a numeric code plus message, with 1 meaning success and negative codes for failures.
 * Local conversion chains recognizer initialisation, recognition, PCM-to-AMR conversion and
 * upload, then renames the AMR file to the identifier the upload returns.
 */
package com.elvano.imsdk.speech;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.os.Build;
import android.text.TextUtils;

import com.elvano.imsdk.speech.audio.SAudioHandler;
import com.elvano.imsdk.speech.audio.SPlayManager;
import com.elvano.imsdk.speech.callback.SAudioCallBack;
import com.elvano.imsdk.speech.callback.SCustomCallback;
import com.elvano.imsdk.speech.callback.SHttpCallBack;
import com.elvano.imsdk.speech.callback.SPlayCallBack;
import com.elvano.imsdk.speech.callback.STranslateCallBack;
import com.elvano.imsdk.speech.recognizer.OnInitListener;
import com.elvano.imsdk.speech.recognizer.OnRecognizeListener;
import com.elvano.imsdk.speech.recognizer.VoiceRecognizer;
import com.elvano.imsdk.speech.socket.SocketCallback;
import com.elvano.imsdk.speech.socket.SocketUtil;
import com.elvano.imsdk.speech.util.DeviceUtil;
import com.elvano.imsdk.speech.util.LogUtil;
import com.elvano.sdk.log.LogCollector;

import java.io.File;
import java.io.IOException;

/**
 * 真正实现类,供SpeechSdk调用
 */
public class SpeechControl {
    /**
     * Created on the first getInstance call; the method is synchronized so concurrent first calls
     * share one object.
     */
    private static SpeechControl instance;
    /**
     * Application context taken in init; stays null until init runs, which the guards in
     * startRecord, transRecord and getDeviceInfo report as -1010 or null.
     */
    private Context context;
    private SAudioHandler audio;
    private VoiceRecognizer mRecognizer;

    private SpeechControl() {
    }

    public static synchronized SpeechControl getInstance() {
        if (instance == null) {
            instance = new SpeechControl();
        }

        return instance;
    }

    public void init(Activity act) {
        init(act, null);
    }

    /**
     * Failures inside the try are logged and not rethrown, so audio or mRecognizer can stay null;
     * startRecord reports a null audio as -1010, and transRecord creates the recognizer itself.
     */
    public void init(Activity act, String localPath) {
        if (act == null) {
            throw new NullPointerException("'context' can't be null");
        }

        context = act.getApplicationContext();

        // An empty or null localPath leaves the configured local path unchanged.
        if (!TextUtils.isEmpty(localPath)) {
            SpeechConfig.getInstance().setmLocalPath(localPath);
        }

        try {
            FileManager.getInstance().init(act);
            audio = new SAudioHandler();
            mRecognizer = new VoiceRecognizer();
            LogCollector.init(context);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.uploadLog("SpeechInitFailed", "init failed", e);
        }

        // Runs whether or not the setup above succeeded.
        SocketUtil.getInstance().timeStamp(context, null);
    }

    /**
     * Callers get early -1010 when init never ran or failed, -1022 when a recorder already exists,
     * and -1050 when setup throws.
     */
    public void startRecord(SAudioCallBack callback) {
        if (context == null) {
            callback.onCompleted(-1010, "uninitialized,'context' can't be null", 0, null);
            LogUtil.uploadLog("SpeechRecordFailed", "uninitialized,'context' can't be null", "");
            return;
        }

        if (audio == null) {
            callback.onCompleted(-1010, "uninitialized,'audio' can't be null", 0, null);
            LogUtil.uploadLog("SpeechRecordFailed", "uninitialized,'audio' can't be null", "");
            return;
        }

        // A non-null AudioRecord is treated as a recording already under way, so a second start is
        // refused rather than opening another recorder.
        if (audio.getAudioRecord() != null) {
            callback.onCompleted(-1022, "is the tape,please don't repeat", 0, null);
            LogUtil.uploadLog("SpeechRecordFailed", "is the tape,please don't repeat", "");
            return;
        }

        String pcmPath = null;
        try {
            // The file is named by FileManager, for example a name "n" gives "<pcm dir>/n.pcm".
            pcmPath = FileManager.getInstance().getPcmDirectory() + "/" + FileManager.getInstance().getFileName() + ".pcm";
            // Records mono 16-bit PCM at 8000 Hz into pcmPath.
            audio.init(AudioFormat.CHANNEL_IN_MONO, 8000, AudioFormat.ENCODING_PCM_16BIT, pcmPath);
            audio.start(context, callback);
        } catch (Exception ex) {
            // Releases the recorder before reporting, since a recorder left behind would make the
            // -1022 check reject every later start.
            audio.releaseAudioRecord();
            callback.onCompleted(-1050, "the SDK internal exception", 0, null);
            LogUtil.uploadLog("SpeechRecordFailed", "-1050:the SDK internal exception", ex);
        }
    }

    public void stopRecord() {
        if (audio != null) {
            audio.stop();
        }
    }

    /**
     * Returns "id|release|display metrics|model", or null before init.
     */
    public String getDeviceInfo() {
        if (context == null) return null;
        //设备唯一标识|系统版本|屏幕参数|设备型号
        StringBuffer device = new StringBuffer();
        device.append(DeviceUtil.getDeviceID(context.getApplicationContext()) + "|");
        device.append(Build.VERSION.RELEASE + "|");
        device.append(DeviceUtil.getDisplayMetrics(context) + "|");
        device.append(DeviceUtil.getMODEL());
        return device.toString();
    }

    /**
     * Only paths ending in ".pcm" are converted; any other suffix reports -1032 without touching
     * the recognizer.
     */
    public void transRecord(final String filePath, final STranslateCallBack callback) {
        if (context == null) {
            callback.onCompleted(-1010, "uninitialized,'context' can't be null", null, null);
            LogUtil.uploadLog("xunfei", "uninitialized,'context' can't be null", "");
            return;
        }

        LogUtil.e("localTrans" + filePath);
        if (filePath.endsWith(".pcm")) {
            //本地语音转换
            if (mRecognizer == null) {
                mRecognizer = new VoiceRecognizer();
            }
            // The recognizer is initialised again on every call, and conversion only starts once
            // init reports code 0.
            mRecognizer.init(context, new OnInitListener() {
                @Override
                public void onFinished(int code) {
                    if (code != 0) {
                        LogUtil.e("xunfei init failed");
                        callback.onCompleted(-1032, "xunfei init failed", filePath, null);
                        LogUtil.uploadLog("SpeechLocalTranslateFailed", "xunfei init failed", "");
                        return;
                    }
                    mRecognizer.startLocalTrans(new LocalTransListener(filePath, callback), filePath);
                }
            });
        } else {
            LogUtil.e("this file is not a suffix for PCM");
            callback.onCompleted(-1032, "this file is not a suffix for PCM", filePath, null);
            LogUtil.uploadLog("SpeechLocalTranslateFailed", "this file is not a suffix for PCM", "");
        }
    }

    /**
     * Errors from onDestroy are swallowed; the recognizer reference is kept, so a later
     * transRecord initialises the same object again.
     */
    public void destroy() {
        if (mRecognizer != null) {
            try {
                mRecognizer.onDestroy();
            } catch (Exception e) {
            }
        }
    }

    /**
     * An AMR file already found locally is reported as success without contacting the server;
     * otherwise the socket download writes to filePath and any exception, including one from path
     * checking, becomes -1050.
     */
    public void download(final String voiceId, final SHttpCallBack callback) {
        try {
            final String amrDirectory = FileManager.getInstance().getAmrDirectory();
            final String filePath = amrDirectory + "/" + voiceId + ".amr";
            // Rejects ids that leave the AMR directory, e.g. "../x" resolves to "<parent>/x.amr",
            // whose canonical path lies outside the base.
            if (!isInsideDirectory(amrDirectory, filePath)) {
                callback.onCompleted(-1051, "voiceId is invalid", voiceId);
                LogUtil.uploadLog("SpeechDownloadFailed", "voiceId is invalid", voiceId);
                return;
            }
            LogUtil.e("dowload:" + filePath);

            String localPath = FileManager.getInstance().foundAmrPath(filePath);
            LogUtil.e("localPath=" + localPath);
            if (!TextUtils.isEmpty(localPath)) {
                callback.onCompleted(1, "success", voiceId);
                return;
            }

            // On success the callback gets the socket's msg, not the voiceId.
            SocketUtil.getInstance().download(context, voiceId, filePath, new SocketCallback() {
                @Override
                public void onComplete(int status, String msg) {
                    if (1 == status) {
                        LogUtil.e("onSuccess" + filePath);
                        callback.onCompleted(1, "success", msg);
                    } else {
                        callback.onCompleted(-1040, msg, voiceId);
                        LogUtil.uploadLog("SpeechDownloadFailed", "download failed", msg);
                    }
                }
            });
        } catch (Exception e) {
            callback.onCompleted(-1050, "the SDK internal exception", voiceId);
            LogUtil.uploadLog("SpeechDownloadFailed", "-1050:download ex", e);
        }
    }

    /**
     * Compares canonical paths so "..", "." and symbolic links are resolved first; adding the
     * separator keeps a sibling such as "/data/amr2" from matching the base "/data/amr".
     */
    private static boolean isInsideDirectory(String directory, String path) throws IOException {
        String base = new File(directory).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    public void upload(String filePath, final SHttpCallBack callback) {
        if (TextUtils.isEmpty(filePath)) {
            callback.onCompleted(-1051, "文件为空，参数错误", filePath);
            return;
        }

        // The PCM file is converted to AMR first, and it is the AMR path that gets uploaded.
        final String amrPath = FileManager.getInstance().pcmToAmr(filePath);
        SocketUtil.getInstance().upload(context, amrPath, new SocketCallback() {
            @Override
            public void onComplete(int status, String msg) {
                if (1 == status) {
                    callback.onCompleted(1, "success", msg);
                } else {
                    // On failure the server message goes in the message slot and no identifier is
                    // returned.
                    callback.onCompleted(-1030, msg, null);
                    LogUtil.uploadLog("upload", "upload failed", msg);
                }
            }
        });
    }

    /**
     * path may be a full file path or a voice id; only a path that does not exist is rebuilt as an
     * AMR path.
     */
    public void startPlay(String path, SPlayCallBack callback) {
        try {
            //不是已有文件时按语音id拼出amr路径
            if (!new File(path).exists()) {
                // For example "abc" becomes "<amr dir>/abc.amr".
                path = FileManager.getInstance().getAmrDirectory() + "/" + path + ".amr";
            }

            SPlayManager.getInstance().startPlay(context, path, callback);
        } catch (Exception ex) {
            callback.onCompleted(-1050, "the SDK internal exception");
            LogUtil.uploadLog("SpeechPlayFailed", "-1050:play exception", ex);
        }
    }

    public void stopPlay() {
        SPlayManager.getInstance().stopPlay();
    }

    public void custom(String msg, final SCustomCallback callback) {
        // Passes status and message through unchanged, adding no checks or logging.
        SocketUtil.getInstance().custom(context, msg, new SocketCallback() {
            @Override
            public void onComplete(int status, String msg) {
                callback.onComplete(status, msg);
            }
        });
    }


    /**
     * Handles recognizer events for one transRecord call; sb collects the text from each onResult
     * until the last one arrives.
     */
    private class LocalTransListener implements OnRecognizeListener {
        private String mFilePath;
        private STranslateCallBack mCallback;
        StringBuffer sb;

        public LocalTransListener(String filePath, STranslateCallBack callback) {
            mFilePath = filePath;
            mCallback = callback;
            sb = new StringBuffer();
        }

        @Override
        public void onVolumeChanged(int volume) {

        }

        @Override
        public void onResult(final String result, boolean isLast, String curResult) {
            // Each partial result is appended, so the final text is the concatenation of every
            // result in arrival order.
            sb.append(result);
            if (isLast) {
                LogUtil.e("localtrans success" + sb.toString());

                //上传 amr 文件
                String amrPath = FileManager.getInstance().pcmToAmr(mFilePath);
                SocketUtil.getInstance().upload(context, amrPath, new SocketCallback() {
                    @Override
                    public void onComplete(int status, String msg) {
                        if (1 == status) {
                            // The server's msg is used as the new AMR file name, so the file can
                            // later be found by that id.
                            FileManager.getInstance().renameAmrFile(mFilePath, msg + ".amr");
                            mCallback.onCompleted(1, "success", sb.toString(), msg);
                        } else {
                            // Upload failure still hands back the recognised text, with a null id.
                            mCallback.onCompleted(-1030, msg, sb.toString(), null);
                            LogUtil.uploadLog("SpeechLocalTranslateFailed", "upload failed", msg);
                        }
                    }
                });
            }
        }

        @Override
        public void onError(final String error) {
            LogUtil.e("xunfei translation failed");
            // On error the text slot carries the file path instead of recognised text.
            mCallback.onCompleted(-1032, "xunfei translation failed", mFilePath, null);
            LogUtil.uploadLog("SpeechLocalTranslateFailed", "xunfei translation failed", error);
        }
    }
}
