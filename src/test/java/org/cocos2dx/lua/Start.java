package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import voiceserver.VoiceServer;

/**
 * The start: AppActivity under Robolectric as the Android host, with the voice server's stand-in,
 * then the Lua side's calls from the file that -Dcalls names, one a line: class, static method,
 * arguments ("a class without a package is org.cocos2dx.lua's"). Two lines stand for the device's
 * user: "wait <seconds>" lets time pass, "tap" taps the newest notification. An argument "{name}"
 * is the field of that name in the latest message that reached Lua. Every log line is
 * printed; what reaches Lua is logged by Cocos2dxLuaJavaBridge.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends Host {

    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        VoiceServer voiceServer = new VoiceServer(Integer.getInteger("voice.port", 18090));
        System.out.println("voice server on 127.0.0.1:" + voiceServer.getPort());
        start();
        int shown = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            List<String> words = new ArrayList<>();
            for (Matcher m = WORD.matcher(line); m.find(); ) {
                words.add(answered(m.group(1) != null ? m.group(1) : m.group(2)));
            }
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (words.get(0).equals("wait")) {
                    pass(Duration.ofSeconds(Long.parseLong(words.get(1))));
                } else if (words.get(0).equals("tap")) {
                    NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
                    List<Notification> all = shadowOf(manager).getAllNotifications();
                    all.get(all.size() - 1).contentIntent.send();
                } else {
                    call(words);
                }
                settle();
            } catch (Throwable e) {
                // As Android's runtime does with an exception that leaves the UI thread.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
            List<String> notifications = notifications();
            for (String notification : notifications.subList(Math.min(shown, notifications.size()), notifications.size())) {
                System.out.println("[device] notification: " + notification);
            }
            shown = notifications.size();
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("[device] activity started: " + started.getComponent().getClassName() + " " + started.getExtras());
            }
        }
        voiceServer.stop();
    }

    /** "{name}" is the field of that name in the latest message to Lua that holds one, as Lua reads it. */
    private static String answered(String word) throws JSONException {
        if (!word.matches("\\{\\w+}")) {
            return word;
        }
        String name = word.substring(1, word.length() - 1);
        List<String> messages = lua();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JSONObject message = new JSONObject(messages.get(i));
            if (message.has(name)) {
                return message.getString(name);
            }
        }
        return word;
    }

    private static void call(List<String> words) throws Throwable {
        String className = words.get(0).contains(".") ? words.get(0) : "org.cocos2dx.lua." + words.get(0);
        List<String> args = words.subList(2, words.size());
        for (Method method : Class.forName(className).getMethods()) {
            if (method.getName().equals(words.get(1)) && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = value(method.getParameterTypes()[i], args.get(i));
                }
                try {
                    Object result = method.invoke(null, values);
                    if (method.getReturnType() != void.class) {
                        System.out.println("< " + result);
                    }
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                return;
            }
        }
        throw new NoSuchMethodException(className + "." + words.get(1) + " with " + args.size() + " arguments");
    }

    private static Object value(Class<?> type, String text) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == long.class) return Long.parseLong(text);
        return text;
    }
}
