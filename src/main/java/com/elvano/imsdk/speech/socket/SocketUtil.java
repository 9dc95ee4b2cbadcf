/*
 * Sends requests to the voice server on pooled threads and delivers each result to a callback on
 * the main thread. upload, download, custom and timeStamp only build a request name and payload
 * for request, which takes the URL from BaseSocket, posts a file or body or else gets, and reads
 * the answer. Status is 1 for HTTP 200, the HTTP code for any other code, and -1 for a failure,
 * whose message is the exception's text.
 */
package com.elvano.imsdk.speech.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the voice server over HTTP, off the main thread; the answer comes on the main
 * thread: status 1 with the answer, or another status with the reason.
 */
public class SocketUtil {
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 15000;
    private static SocketUtil instance;
    /**
     * A cached pool makes threads as needed, so requests run at once and their answers can arrive
     * in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private SocketUtil() {
    }

    public static synchronized SocketUtil getInstance() {
        if (instance == null) {
            instance = new SocketUtil();
        }

        return instance;
    }

    /** Uploads a voice file; the answer is its new voice id. */
    public void upload(Context context, String filePath, SocketCallback callback) {
        request("upload", filePath, null, null, callback);
    }

    /** Writes the voice of that id to filePath; the answer is the path. */
    public void download(Context context, String voiceId, String filePath, SocketCallback callback) {
        // The id is URL-encoded so characters such as & or spaces cannot break the query.
        request("download?id=" + URLEncoder.encode(voiceId, StandardCharsets.UTF_8), null, null, filePath, callback);
    }

    /** Sends a message; the answer is the server's reply. */
    public void custom(Context context, String msg, SocketCallback callback) {
        // A null message becomes an empty body, which is still posted, since an empty array is not
        // null.
        request("custom", null, msg == null ? new byte[0] : msg.getBytes(StandardCharsets.UTF_8), null, callback);
    }

    /** The server's time; callback may be null. */
    public void timeStamp(Context context, SocketCallback callback) {
        request("time", null, null, null, callback);
    }

    /**
     * Posts the file at uploadPath or the body when either is given, else gets; saves the answer
     * to saveTo when given.
     */
    private void request(final String request, final String uploadPath, final byte[] body, final String saveTo,
                         final SocketCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                String msg;
                try {
                    URL url = BaseSocket.url(request);
                    if (url == null) {
                        // Before setHost the callback gets -1 and java.io.IOException: no voice
                        // server: setHost first.
                        throw new IOException("no voice server: setHost first");
                    }
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    connection.setReadTimeout(READ_TIMEOUT_MS);
                    // An upload is read fully into memory before the connection sends it.
                    byte[] upload = uploadPath != null ? readAll(new FileInputStream(uploadPath)) : body;
                    if (upload != null) {
                        // setDoOutput must be set before getOutputStream is asked for.
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(upload);
                        }
                    }
                    int code = connection.getResponseCode();
                    // Answers from 400 up carry their body on the error stream, which can be null;
                    // readAll then gives no bytes.
                    byte[] answer = readAll(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                    // Only 200 is success: a 404, or even a 204, reports that code with the body
                    // as msg.
                    if (code != HttpURLConnection.HTTP_OK) {
                        status = code;
                        msg = new String(answer, StandardCharsets.UTF_8);
                    } else if (saveTo != null) {
                        try (FileOutputStream out = new FileOutputStream(saveTo)) {
                            out.write(answer);
                        }
                        status = 1;
                        msg = saveTo;
                    } else {
                        status = 1;
                        msg = new String(answer, StandardCharsets.UTF_8);
                    }
                } catch (IOException | RuntimeException e) {
                    status = -1;
                    msg = e.toString();
                }
                answer(callback, status, msg);
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // A null stream, as getErrorStream can give, counts as empty.
        if (in == null) {
            return new byte[0];
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read gives -1 at the end, and the stream is closed when the try ends.
            for (int read; (read = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    private static void answer(final SocketCallback callback, final int status, final String msg) {
        // A null callback, as timeStamp allows, drops the answer.
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(status, msg);
            }
        });
    }
}
