/*
 * Robolectric tests that start an AppActivity and drive the static entry points of FtToolsManager,
 * BuglyHelper and LBSDKManager, then check what each call leaves behind. The checks cover a crash
 * log file, rows in the crash reporter's database, accelerometer readings relayed to Lua as JSON,
 * the URL a web page loads, the clipboard, and a stored update-query callback id. Results are read
 * through the inherited helpers start(), events(), lua() and settle().
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.cocos2dx.lua.webURL.WebActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends Host {

    private AppActivity activity;

    @Before
    public void setUp() {
        activity = start();
        // Before each test, Lua handler id 9 is registered; the crash test switches it to 0 before
        // its last saveCrashFile call.
        FtToolsManager.lua_setCallBack(9);
    }

    @Test
    public void crashIsSavedWithDeviceInfoAndSentToLua() throws Exception {
        try {
            FtToolsManager.crashFunc();
        } catch (NullPointerException e) { // as the runtime hands on one that leaves the UI thread
            // Hands the caught exception to the default uncaught-exception handler, so the test
            // takes the same path as a crash that escapes a thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
        // The first event reads "saveCrashFile " followed by the file path, so cutting off that
        // prefix leaves only the path.
        String path = events().get(0).substring("saveCrashFile ".length());
        assertEquals(activity.getFilesDir() + "/crash.log", path);
        String log = new String(Files.readAllBytes(Paths.get(path)));
        assertTrue(log, log.contains("errorType = java.lang.NullPointerException\n"));
        // The log stores key=value lines, one per line: crashType 0, versionCode 1, and the device
        // model taken from Build.MODEL.
        assertTrue(log, log.contains("crashType = 0\n") && log.contains("versionCode=1\n")
                && log.contains("MODEL=" + android.os.Build.MODEL + "\n"));
        FtToolsManager.setCrashLogPath(path);
        assertEquals(path, FtToolsManager.getCrashFilePath());

        // With handler id 0, saveCrashFile still sends exactly one message to Lua.
        FtToolsManager.lua_setCallBack(0);
        FtToolsManager.saveCrashFile(path);
        assertEquals(1, lua().size());
    }

    @Test
    public void luaErrorIsReportedAndQuitFinishes() throws Exception {
        // Counts are compared against this baseline, because reports stored earlier may already be
        // in the table.
        long reports = crashReports();
        BuglyHelper.reportException(1, "E", "boom", "stack", "extra", false);
        // Passing false as the last argument leaves the activity running, and passing true
        // finishes it; each call adds one stored report either way.
        assertFalse(activity.isFinishing());
        assertEquals(reports + 1, crashReports());
        BuglyHelper.reportException(1, "E", "boom", "stack", "extra", true);
        assertTrue(activity.isFinishing());
        assertEquals(reports + 2, crashReports());
        BuglyHelper.init(activity);
    }

    /** The reports that the crash reporter keeps to upload, in the database it has open. */
    private static long crashReports() throws IOException {
        settle();
        // Lists this process's open file descriptors under /proc/self/fd and resolves each to its
        // real path, to find the database file the reporter holds open.
        try (Stream<Path> open = Files.list(Paths.get("/proc/self/fd"))) {
            for (Path fd : (Iterable<Path>) open::iterator) {
                String file = fd.toFile().getCanonicalPath();
                if (file.endsWith("/databases/bugly_db_")) {
                    try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file, null, 0)) {
                        // Counts the rows in the t_cr table through a second connection, opened
                        // with flags 0, which is read-write.
                        return DatabaseUtils.queryNumEntries(db, "t_cr");
                    }
                }
            }
        }
        // Returns -1 when no open file matches, so every delta check in the test then fails.
        return -1;
    }

    @Test
    public void tiltReachesLuaNegated() throws Exception {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        FtToolsManager.startGravityAnimate();
        FtToolsManager.startGravityAnimate();
        // Calling start a second time does not add a second sensor listener.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{0.5f, -0.25f, 9f}).build());
        settle();
        // The x and y values arrive with their signs flipped: 0.5 becomes -0.5 and -0.25 becomes
        // 0.25. The z value of 9 is not sent.
        assertEquals(List.of("{\"event\":\"GravityRotationEvent\",\"x\":-0.5,\"y\":0.25}"), lua());
        FtToolsManager.stopGravityAnimate();
        // The activity itself was the registered listener, and stopping removes it.
        assertFalse(shadowOf(sensors).hasListener(activity));
    }

    @Test
    public void webPageShowsTheUrl() {
        FtToolsManager.loadWebURL("https://example.com/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Builds the page from the intent that loadWebURL started. The WebView is the first child
        // of the content view.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        assertEquals("https://example.com/news", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void clipboardAndUpdateQueryHandler() {
        FtToolsManager.copyToClipboard("room 42");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        LBSDKManager.setQueryUpdateLuaCallBack(3);
        // After setting id 3, a call with argument 0 reads 3. After the reset, an instance call
        // with argument 1 reads 0.
        assertEquals(3, LBSDKManager.getQueryUpdateLuaCallBack(0));
        LBSDKManager.resetQueryUpdateLuaCallBack();
        assertEquals(0, LBSDKManager.getInstance().getQueryUpdateLuaCallBack(1));
    }
}
