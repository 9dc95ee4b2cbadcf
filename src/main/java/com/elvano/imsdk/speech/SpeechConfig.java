package com.elvano.imsdk.speech;

/**
 * The SDK's settings: the local folder that FileManager keeps its files under.
 */
public class SpeechConfig {
    private static SpeechConfig instance;
    private String mLocalPath;

    private SpeechConfig() {
    }

    public static synchronized SpeechConfig getInstance() {
        if (instance == null) {
            instance = new SpeechConfig();
        }

        return instance;
    }

    public String getmLocalPath() {
        return mLocalPath;
    }

    public void setmLocalPath(String localPath) {
        mLocalPath = localPath;
    }
}
