/*
 * Drives the speech features through SpeechSDKManager and the SpeechSdk singleton against a local
 * VoiceServer, with simulated time for recording and playback. Results arrive either as JSON
 * messages to Lua, read through lua(), or through the callbacks below, which append readable
 * strings to answers in arrival order. Each test records, uploads, downloads, plays or transcribes
 * a voice and then compares those strings, along with files on disk and the "result" log tag,
 * against expected codes. The callback handle is registered before init and the host is set after
 * it, so every later call reaches the server started in setUp.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;

import com.elvano.imsdk.speech.FileManager;
import com.elvano.imsdk.speech.SpeechControl;
import com.elvano.imsdk.speech.SpeechSdk;
import com.elvano.imsdk.speech.callback.SHttpCallBack;
import com.elvano.imsdk.speech.callback.STranslateCallBack;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import voiceserver.VoiceServer;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest extends Host {

    private AppActivity activity;
    private VoiceServer server;
    /**
     * One SpeechSdk instance is shared by every test; its direct calls report through the
     * callbacks below rather than through Lua.
     */
    private final SpeechSdk sdk = SpeechSdk.getInstance();
    /**
     * Holds one string per callback in call order, so tests can assert on the whole list or pick
     * entries by index.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Records an HTTP result as "code content", where content is the file ID or text the call
     * returned; a null content shows as "null".
     */
    private final SHttpCallBack http = (code, message, content) -> answers.add(code + " " + content);
    /**
     * Records a speech-to-text result as "code text path"; on success the path is the uploaded
     * voice's file ID.
     */
    private final STranslateCallBack text = (code, message, content, path) -> answers.add(code + " " + content + " " + path);

    @Before
    public void setUp() throws IOException {
        activity = start();
        // The server is created with 0 and its real port is read back through getPort, both for
        // setHost and for the direct download URL in voiceIsUploadedDownloadedAndPlayed.
        server = new VoiceServer(0);
        // The Lua callback handle is registered before init, so messages sent during init and
        // setHost are already captured by lua().
        SpeechSDKManager.lua_setCallBack(11);
        SpeechSDKManager.init();
        SpeechSDKManager.setHost("127.0.0.1", "voice", server.getPort());
        settle();
    }

    @After
    public void tearDown() {
        // Each test's server is stopped here; stopping it again after a test has already stopped
        // it is part of several tests.
        server.stop();
    }

    /** Records two seconds of the microphone; the pcm file's path. */
    private String record() throws Exception {
        SpeechSDKManager.startRecord();
        pass(Duration.ofSeconds(2));
        SpeechSDKManager.stopRecord();
        settle();
        JSONObject done = new JSONObject(lua().get(lua().size() - 1));
        assertEquals("START_RECORD_COMPLETE 1 2", done.getString("event") + " " + done.get("code") + " " + done.get("time"));
        return done.getString("filePath");
    }

    /**
     * Where a voice with that name (a file ID, or a pcm file's name without its extension) is kept
     * as AMR.
     */
    private static String amr(String name) {
        return FileManager.getInstance().getAmrDirectory() + "/" + name + ".amr";
    }

    /**
     * Keeps only the "result" log lines that begin with 播放, the playback outcomes, in the order
     * they were logged.
     */
    private static List<String> played() {
        List<String> played = new ArrayList<>();
        ShadowLog.getLogsForTag("result").forEach(item -> played.add(item.msg));
        played.removeIf(msg -> !msg.startsWith("播放"));
        return played;
    }

    @Test
    public void recordingIsSavedAndASecondStartIsRefused() throws Exception {
        SpeechSDKManager.startRecord();
        // The extra startRecord makes the one inside record() a second start, which is refused;
        // its message is the first one to reach Lua.
        String pcm = record();
        assertEquals(-1022, new JSONObject(lua().get(0)).getInt("code"));
        // Two seconds of recording give 32000 bytes, 16000 bytes per second of pcm.
        assertEquals(2 * 16000, new File(pcm).length());
    }

    @Test
    public void voiceIsUploadedDownloadedAndPlayed() throws Exception {
        String pcm = record();
        SpeechSDKManager.upload(pcm);
        settle();
        // Message 0 is the recording's completion, so the upload's answer is message 1.
        JSONObject uploaded = new JSONObject(lua().get(1));
        String id = uploaded.getString("fileID");
        assertEquals("UPLOAD_COMPLETE 1", uploaded.getString("event") + " " + uploaded.get("code"));
        // The AMR made from the pcm before upload must be byte for byte what the server returns
        // for that file ID.
        byte[] voice = Files.readAllBytes(Paths.get(amr(new File(pcm).getName().replace(".pcm", ""))));
        assertArrayEquals(voice, new URL("http://127.0.0.1:" + server.getPort() + "/voice/download?id=" + id)
                .openStream().readAllBytes());

        SpeechSDKManager.download(id);
        settle();
        // After the download settles, three more seconds let the downloaded voice finish playing,
        // so a playback result is logged.
        pass(Duration.ofSeconds(3));
        assertArrayEquals(voice, Files.readAllBytes(Paths.get(amr(id))));
        // With the server down, the second download can only succeed from the AMR already kept
        // under that ID; both plays are logged as 播放成功.
        server.stop(); // a kept voice is not fetched again
        SpeechSDKManager.download(id);
        settle();
        pass(Duration.ofSeconds(3));
        assertEquals(List.of("播放成功", "播放成功"), played());
        // Only the recording and upload messages reach Lua, so a successful download and play send
        // Lua nothing.
        assertEquals(2, lua().size());
    }

    @Test
    public void downloadAndPlayFailuresReachLua() throws Exception {
        File notVoice = new File(activity.getFilesDir(), "note.txt");
        Files.write(notVoice.toPath(), "text".getBytes());
        File voice = new File(activity.getFilesDir(), "voice.amr");
        // The file starts with the AMR header, so playing it starts and is then cut off by
        // stopPlay; note.txt fails to play at once.
        Files.write(voice.toPath(), "#!AMR\nsome audio".getBytes());
        SpeechSDKManager.download("no-such-id");
        settle();
        SpeechSDKManager.download("../x");
        settle();
        SpeechSDKManager.startPlay(notVoice.getPath());
        SpeechSDKManager.startPlay(voice.getPath());
        SpeechSDKManager.stopPlay();
        settle();
        // An unknown ID gives -1040 from the server, while "../x" is refused with -1051 as an
        // argument error; of the two plays, only the failed one sends an error to Lua.
        assertEquals(List.of("{\"event\":\"DOWNLOAD_ERROR\",\"code\":-1040}", "{\"event\":\"DOWNLOAD_ERROR\",\"code\":-1051}",
                "{\"event\":\"PLAY_SPEECH_ERROR\"}"), lua());
        assertEquals(List.of("播放失败", "播放中断"), played());
    }

    @Test
    public void sdkCallsAndTheirArgumentErrors() throws Exception {
        sdk.upload("", http);
        sdk.upload("/no/such.pcm", http);
        sdk.download("", http);
        sdk.startPlay("", (code, message) -> answers.add(code + " play"));
        sdk.transRecord(null, text);
        sdk.transRecord("/no/such.pcm", text);
        sdk.custom("hello", (status, msg) -> answers.add(status + " " + msg));
        settle();
        // -1051 answers empty or null arguments and -1052 a path that names no file. An empty
        // download ID gives empty content rather than null, and custom echoes its text with status
        // 1.
        assertEquals(List.of("-1051 null", "-1052 null", "-1051 ", "-1051 play", "-1051 null null",
                "-1052 null null", "1 hello"), answers);
        String[] device = sdk.getDeviceInfo().split("\\|");
        // The device info is split on bars; fields 1 and 3 must be the Android release and the
        // model.
        assertEquals(Build.VERSION.RELEASE + " " + Build.MODEL, device[1] + " " + device[3]);

        server.stop();
        sdk.custom("hello", (status, msg) -> answers.add(status + " " + msg));
        settle();
        // With the server stopped, custom reports -1 and the connection exception's text; the
        // seven earlier answers put it at index 7.
        assertTrue(answers.get(7), answers.get(7).startsWith("-1 java.net.ConnectException"));
    }

    @Test
    public void recordingBeforeInitIsRefused() throws Exception {
        Field instance = SpeechControl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing SpeechControl's static instance field by reflection reproduces the state before
        // init, so startRecord is refused with -1010.
        instance.set(null, null);
        SpeechSDKManager.startRecord();
        settle();
        assertEquals(-1010, new JSONObject(lua().get(0)).getInt("code"));
    }

    @Test
    public void speechToTextUploadsAndKeepsTheVoice() throws Exception {
        String pcm = record();
        // The manager's transcription is only checked through a "result" log line starting with
        // "success".
        SpeechSDKManager.transRecord(pcm); // the result is only logged
        settle();
        assertTrue(ShadowLog.getLogsForTag("result").stream().anyMatch(item -> item.msg.startsWith("success")));
        sdk.transRecord(pcm, text);
        settle();
        String id = answers.get(0).substring(answers.get(0).lastIndexOf(' ') + 1);
        // The recognised text for the two second recording is followed by the file ID that the
        // voice was uploaded under, taken here from the answer's last word.
        assertEquals("1 [1s sound][2s sound] " + id, answers.get(0));
        assertTrue(new File(amr(id)).isFile());
        server.stop();
        sdk.download(id, http);
        // The answer is already present without settle, and the server is stopped, so the kept AMR
        // serves the download straight away.
        assertEquals("1 " + id, answers.get(1));
    }

    @Test
    public void speechToTextFailures() throws Exception {
        File note = new File(activity.getFilesDir(), "note.txt");
        Files.write(note.toPath(), "text".getBytes());
        File silent = new File(activity.getFilesDir(), "empty.pcm");
        silent.createNewFile();
        sdk.transRecord(note.getPath(), text);
        sdk.transRecord(silent.getPath(), text);
        String pcm = record();
        server.stop();
        sdk.transRecord(pcm, text);
        settle();
        // A file that is not pcm and an empty pcm are both refused with -1032 and their own path
        // as content. With the server down, the recognised text still arrives, with -1030 and no
        // file ID.
        assertEquals(List.of("-1032 " + note.getPath() + " null", "-1032 " + silent.getPath() + " null",
                "-1030 [1s sound][2s sound] null"), answers);
    }

    @Test
    public void recordAudioPermission() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once the permission is granted, the check, the request and the request result all return
        // true.
        assertTrue(sdk.checkPermission(activity) && sdk.requestPermission(activity) && sdk.onRequestPermissionsResult(activity));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(sdk.checkPermission(activity) || sdk.requestPermission(activity) || sdk.onRequestPermissionsResult(activity));
        // When denied, all three return false, and the request still asked Android for
        // RECORD_AUDIO.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A null activity makes all three return false.
        assertFalse(sdk.checkPermission(null) || sdk.requestPermission(null) || sdk.onRequestPermissionsResult(null));
    }
}
