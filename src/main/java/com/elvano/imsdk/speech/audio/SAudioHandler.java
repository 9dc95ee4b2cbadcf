/*
 * Records microphone PCM to a file on a worker thread and reports loudness and length on the main
 * thread. init builds the recorder, start opens the file and starts the thread that reads, writes
 * and measures each buffer, and stop ends the thread, releases the recorder and posts onCompleted.
 * stop nulls the recorder, so each recording needs init again. The volatile recording flag and
 * byte count are the state shared between the caller's thread and the worker.
 */
package com.elvano.imsdk.speech.audio;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.elvano.imsdk.speech.SpeechSdk;
import com.elvano.imsdk.speech.callback.SAudioCallBack;
import com.elvano.imsdk.speech.util.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records 16-bit PCM from the microphone into a file, off the main thread. The recorder exists
 * only while recording: getAudioRecord() is null otherwise.
 */
public class SAudioHandler {
    private AudioRecord audioRecord;
    private int sampleRate;
    private int bufferSize;
    private String filePath;
    private SAudioCallBack callback;
    private Thread recordThread;
    private volatile boolean recording;
    private volatile long recordedBytes;

    public void init(int channelConfig, int sampleRate, int audioFormat, String filePath) {
        this.sampleRate = sampleRate;
        this.filePath = filePath;
        // getMinBufferSize returns a negative error code for unsupported settings, which the max
        // turns into 640 bytes.
        bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat), 640);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSize);
    }

    public AudioRecord getAudioRecord() {
        return audioRecord;
    }

    public void start(Context context, final SAudioCallBack callback) throws IOException {
        this.callback = callback;
        // The file opens before recording starts, so a bad path throws here with the recorder not
        // yet started.
        final FileOutputStream out = new FileOutputStream(filePath);
        final AudioRecord record = audioRecord;
        record.startRecording();
        recording = true;
        recordedBytes = 0;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                // onLoading gets the loudness of each volumeTime ms of audio, in dB.
                long windowSamples = (long) sampleRate * SpeechSdk.volumeTime / 1000;
                long samples = 0;
                double sumOfSquares = 0;
                try {
                    while (recording) {
                        int read = record.read(buffer, 0, buffer.length);
                        // Zero or a negative error code writes nothing; the loop tries again while
                        // recording.
                        if (read <= 0) {
                            continue;
                        }
                        out.write(buffer, 0, read);
                        recordedBytes += read;
                        for (int i = 0; i + 1 < read; i += 2) {
                            // Little-endian 16-bit, and i + 1 < read drops an odd trailing byte;
                            // the low byte is masked so its sign does not spread, and bytes 0x10,
                            // 0xFF give -240.
                            short sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
                            // A square is at most 32768², which is 2^30, so the int product does
                            // not overflow.
                            sumOfSquares += sample * sample;
                            samples++;
                        }
                        if (samples >= windowSamples) {
                            // Mean square in dB; the + 1 makes silence 0 dB instead of the log of
                            // zero, and a mean square of 99 gives 20 dB.
                            final double volume = 10 * Math.log10(1 + sumOfSquares / samples);
                            samples = 0;
                            sumOfSquares = 0;
                            if (SpeechSdk.volumeable) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onLoading(volume);
                                    }
                                });
                            }
                        }
                    }
                } catch (IOException e) {
                    LogUtil.uploadLog("SpeechRecordFailed", "can't write " + filePath, e);
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        LogUtil.e("can't close " + filePath);
                    }
                }
            }
        }, "SAudioHandler");
        recordThread.start();
    }

    /**
     * Ends the recording; onCompleted then comes on the main thread with the seconds recorded.
     */
    public void stop() {
        if (audioRecord == null) {
            return;
        }
        recording = false;
        try {
            // Joining first means the byte count is final and the file closed before onCompleted.
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        releaseAudioRecord();
        // 2 bytes a sample, truncated: 40000 bytes at 8000 Hz are 2.5 s, reported as 2.
        final int seconds = (int) (recordedBytes / (sampleRate * 2L));
        // Captured so a later init or start cannot change what this result reports.
        final SAudioCallBack finished = callback;
        final String path = filePath;
        post(new Runnable() {
            @Override
            public void run() {
                finished.onCompleted(1, "success", seconds, path);
            }
        });
    }

    public void releaseAudioRecord() {
        if (audioRecord != null) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
