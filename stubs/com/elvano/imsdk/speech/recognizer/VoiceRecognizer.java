/*
 * Stand-in for the speech recognizer engine (iFlytek's), which is not served and can't be had
 * here. It reads the 8 kHz 16-bit mono pcm file and answers from that audio: for each second, its
 * volume and a partial result naming the second and whether it held sound, the last one with
 * isLast. A file it can't read, or one with no audio, gives onError.
 */
package com.elvano.imsdk.speech.recognizer;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class VoiceRecognizer {
    private static final int BYTES_PER_SECOND = 16000;
    /** Loudness, in dB of the mean square, from which a second counts as sound. */
    private static final int SOUND_DB = 40;

    public void init(Context context, OnInitListener listener) {
        listener.onFinished(0);
    }

    public void startLocalTrans(OnRecognizeListener listener, String pcmPath) {
        byte[] audio;
        try {
            audio = Files.readAllBytes(new File(pcmPath).toPath());
        } catch (IOException e) {
            listener.onError("can't read " + pcmPath + ": " + e);
            return;
        }
        if (audio.length < 2) {
            listener.onError("no audio in " + pcmPath);
            return;
        }
        int seconds = (audio.length + BYTES_PER_SECOND - 1) / BYTES_PER_SECOND;
        for (int second = 0; second < seconds; second++) {
            double sumOfSquares = 0;
            int samples = 0;
            int end = Math.min(audio.length, (second + 1) * BYTES_PER_SECOND);
            for (int i = second * BYTES_PER_SECOND; i + 1 < end; i += 2) {
                short sample = (short) ((audio[i] & 0xff) | (audio[i + 1] << 8));
                sumOfSquares += sample * sample;
                samples++;
            }
            int volume = (int) (10 * Math.log10(1 + sumOfSquares / Math.max(1, samples)));
            listener.onVolumeChanged(volume);
            String text = "[" + (second + 1) + "s " + (volume >= SOUND_DB ? "sound" : "silence") + "]";
            listener.onResult(text, second == seconds - 1, text);
        }
    }

    public void onDestroy() {
    }
}
