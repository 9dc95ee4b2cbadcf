package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.supersdk.openapi.SuperSDK;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The Android host of a run and of the tests: the device's battery, tilt sensor, microphone, media
 * decoder and alarms, a default uncaught-exception handler as Android's runtime has, then AppActivity.
 */
public class Host {

    private static final Map<AudioRecord, Microphone> MICROPHONES = Collections.synchronizedMap(new WeakHashMap<>());
    /** How far the device's wall clock is ahead of this machine's, after time was let pass. */
    private static long wallClockAheadMs;

    public static AppActivity start() {
        wallClockAheadMs = 0;
        SuperSDKManager.lua_setCallBack(0); // a new game's Lua has no handler yet
        FtToolsManager.lua_setCallBack(0);
        SpeechSDKManager.lua_setCallBack(0);
        if (Thread.getDefaultUncaughtExceptionHandler() == null) { // the crash reporter's stays
            Thread.setDefaultUncaughtExceptionHandler((thread, e) ->
                    Log.e("Host", "uncaught exception on " + thread.getName(), e));
        }
        ShadowAudioRecord.setSourceProvider(record -> MICROPHONES.computeIfAbsent(record, Microphone::new));
        ShadowMediaPlayer.setMediaInfoProvider(Host::decode);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100));
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until the work that calls started, on it and off it, is done. */
    public static void settle() {
        long quietSince = System.nanoTime();
        long end = quietSince + 20_000_000_000L;
        while (System.nanoTime() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.nanoTime();
            } else if (System.nanoTime() - quietSince > 300_000_000L) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Lets time pass on the device: the main looper's clock moves on, and the alarms that fall due
     * on the wall clock go off.
     */
    public static void pass(Duration time) {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(time);
        wallClockAheadMs += time.toMillis();
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis() + wallClockAheadMs) {
                alarms.fireAlarm(alarm);
            }
        }
        settle();
    }

    /** What reached Lua, each message as the bridge was given it. */
    public static List<String> lua() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            messages.add(item.msg.substring(item.msg.indexOf("<- ") + 3));
        }
        return messages;
    }

    /** What reached Lua, each as "event param" (the param left out when there is none). */
    public static List<String> events() throws JSONException {
        List<String> events = new ArrayList<>();
        for (String message : lua()) {
            JSONObject json = new JSONObject(message);
            events.add(json.optString("event") + (json.has("param") ? " " + json.optString("param") : ""));
        }
        return events;
    }

    /** The maps of the SuperSDK calls of that "module.function", oldest first. */
    public static List<JSONObject> invocations(String call) throws JSONException {
        List<JSONObject> maps = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SuperSDK.TAG)) {
            if (item.msg.startsWith(call + " ")) {
                maps.add(new JSONObject(item.msg.substring(call.length() + 1)));
            }
        }
        return maps;
    }

    /** The map of the latest SuperSDK call of that "module.function", or null. */
    public static JSONObject invoked(String call) throws JSONException {
        List<JSONObject> maps = invocations(call);
        return maps.isEmpty() ? null : maps.get(maps.size() - 1);
    }

    /** The notifications the device shows, each as "title | text". */
    public static List<String> notifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            shown.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return shown;
    }

    /**
     * The device's media decoder: an AMR file (its header, then audio at the 16 bytes a
     * millisecond that the encoder here gives) plays for its length; anything else can't be played.
     */
    private static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
        try {
            Field path = DataSource.class.getDeclaredField("dataSource");
            path.setAccessible(true);
            byte[] audio = Files.readAllBytes(Paths.get((String) path.get(source)));
            if (!new String(audio, 0, Math.min(6, audio.length)).equals("#!AMR\n")) {
                return null;
            }
            return new ShadowMediaPlayer.MediaInfo((audio.length - 6) / 16, 0);
        } catch (ReflectiveOperationException | IOException e) {
            return null;
        }
    }

    /** The device's microphone: a 440 Hz tone, as much of it as the clock has let pass. */
    static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final long startMs = SystemClock.uptimeMillis();
        private long samples;

        Microphone(AudioRecord record) {
        }

        @Override
        public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
            long due = (SystemClock.uptimeMillis() - startMs) * 8 - samples;
            int count = (int) Math.min(size / 2, due);
            if (count <= 0) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return 0;
            }
            for (int i = 0; i < count; i++, samples++) {
                short value = (short) (6000 * Math.sin(2 * Math.PI * 440 * samples / 8000.0));
                audioData[offset + 2 * i] = (byte) value;
                audioData[offset + 2 * i + 1] = (byte) (value >> 8);
            }
            return count * 2;
        }
    }
}
