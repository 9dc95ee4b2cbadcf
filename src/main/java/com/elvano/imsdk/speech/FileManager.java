/*
 * Keeps the SDK's recordings and voices in two folders and turns a recording into a voice. init
 * must run first: it takes the base folder from SpeechConfig, or else the app's files folder, and
 * creates both folders, which stay null until then. A recording's base name, its file name less
 * the last extension, links its pcm file to its amr file in foundAmrPath, pcmToAmr and
 * renameAmrFile. pcmToAmr streams the pcm through a MediaCodec encoder into the amr file.
 */
package com.elvano.imsdk.speech;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.elvano.imsdk.speech.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The SDK's files: recordings (pcm) and voices (amr) in two folders under SpeechConfig's folder,
 * or under the app's files dir when none was set.
 */
public class FileManager {
    private static FileManager instance;
    /** The header of an AMR-NB file, followed by its frames. */
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    /**
     * Each dequeue waits at most 10 ms, then the loop moves on.
     */
    private static final long TIMEOUT_US = 10000;

    private String pcmDirectory;
    private String amrDirectory;
    /**
     * Counts names given out in this process, so two names made in one millisecond still differ.
     */
    private int fileCount;

    private FileManager() {
    }

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }

        return instance;
    }

    public void init(Activity act) {
        String base = SpeechConfig.getInstance().getmLocalPath();
        if (TextUtils.isEmpty(base)) {
            base = act.getFilesDir().getAbsolutePath() + "/speech";
        }
        pcmDirectory = base + "/pcm";
        amrDirectory = base + "/amr";
        new File(pcmDirectory).mkdirs();
        new File(amrDirectory).mkdirs();
    }

    public String getPcmDirectory() {
        return pcmDirectory;
    }

    public String getAmrDirectory() {
        return amrDirectory;
    }

    /** A new name for each recording. */
    public synchronized String getFileName() {
        // synchronized keeps the increment whole; two calls in one millisecond give <millis>_1 and
        // <millis>_2.
        return System.currentTimeMillis() + "_" + (++fileCount);
    }

    /** The amr file of that base name in the amr folder, or null. */
    public String foundAmrPath(String path) {
        // For /x/rec.pcm this is <amr folder>/rec.amr; a missing file or a folder gives null.
        File amr = new File(amrDirectory, baseName(path) + ".amr");
        return amr.isFile() ? amr.getAbsolutePath() : null;
    }

    /**
     * Encodes 8 kHz 16-bit mono PCM to AMR-NB with the device's encoder as
     * <amr folder>/<pcm's base name>.amr; null when that fails.
     */
    public String pcmToAmr(String pcmPath) {
        String amrPath = amrDirectory + "/" + baseName(pcmPath) + ".amr";
        MediaCodec codec = null;
        // The amr file is created, or emptied, as soon as the streams open.
        try (FileInputStream in = new FileInputStream(pcmPath);
             FileOutputStream out = new FileOutputStream(amrPath)) {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
            // Without an AMR-NB encoder this throws IOException, which returns null.
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            out.write(AMR_HEADER);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] frame = new byte[320]; // 20 ms of audio, one AMR frame
            long presentationUs = 0;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        buffer.clear();
                        // Capped by the buffer's room so put cannot overflow it.
                        int read = in.read(frame, 0, Math.min(frame.length, buffer.remaining()));
                        // At end of file an empty buffer flagged end of stream goes in; the
                        // encoder flags its last output the same way, which ends the loop.
                        if (read <= 0) {
                            codec.queueInputBuffer(index, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.put(frame, 0, read);
                            codec.queueInputBuffer(index, 0, read, presentationUs, 0);
                            // 16000 bytes are one second of 8000 two-byte samples, so 320 bytes
                            // add 20000 µs.
                            presentationUs += read * 1000000L / 16000;
                        }
                    }
                }
                // Drained on every pass, also after input ends; a negative index, no buffer yet or
                // a format change, is skipped.
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                    byte[] encoded = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(encoded);
                    out.write(encoded);
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            return amrPath;
        } catch (IOException | IllegalStateException e) {
            LogUtil.uploadLog("pcmToAmr", "encoding failed: " + pcmPath, e);
            return null;
        } finally {
            // Released on every exit; the streams are already closed by then.
            if (codec != null) {
                codec.release();
            }
        }
    }

    /** Renames the amr made from pcmPath to name, in the amr folder. */
    public boolean renameAmrFile(String pcmPath, String name) {
        return new File(amrDirectory, baseName(pcmPath) + ".amr").renameTo(new File(amrDirectory, name));
    }

    private static String baseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name like .pcm whole; a.b.pcm gives a.b, and a name without a dot stays
        // as is.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
