/*
 * Plays one file at a time with a fresh MediaPlayer and reports at most one result per play
 * through finish, which releases the player and hands the stored callback its code.
 */
package com.elvano.imsdk.speech.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.elvano.imsdk.speech.callback.SPlayCallBack;
import com.elvano.imsdk.speech.util.LogUtil;

/**
 * Plays one voice at a time: (1) at its end, (-1060) when it can't be played, (-1061) when
 * stopPlay or a new play interrupts it.
 */
public class SPlayManager {
    private static SPlayManager instance;
    private MediaPlayer player;
    private SPlayCallBack playing;

    private SPlayManager() {
    }

    public static synchronized SPlayManager getInstance() {
        if (instance == null) {
            instance = new SPlayManager();
        }

        return instance;
    }

    public void startPlay(Context context, String path, SPlayCallBack callback) {
        // Ends any current play first, so its callback gets -1061 before this one is stored.
        stopPlay();
        playing = callback;
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish(1, "success");
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish(-1060, "play failed: " + what);
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(path);
            // prepare is synchronous, so a file that can't be opened fails here and reports -1060
            // at once.
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtil.e("can't play " + path + ": " + e);
            finish(-1060, "can't play " + path);
        }
    }

    public void stopPlay() {
        finish(-1061, "interrupted");
    }

    private void finish(int code, String message) {
        if (player != null) {
            player.release();
            player = null;
        }
        SPlayCallBack callback = playing;
        // Cleared before the call, so the callback is delivered once and a stopPlay with nothing
        // playing reports nothing.
        playing = null;
        if (callback != null) {
            callback.onCompleted(code, message);
        }
    }
}
