/*
 * Stand-in for the platform SDK (sign-in, pay, ad tracking, push, community, H5 pages, real-name
 * checks), which is not rebuilt here. Every call is logged with its module, function and map.
 * Answers reach the listener given to init later, on the main thread, as {"code","msg","data"}
 * made from the call's own map. Pay answers unpaid: only a test's own setPaid(true) changes that.
 * Events that the SDK starts by itself reach the listener through deliver.
 */
package com.supersdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class SuperSDK {

    public static final String TAG = "SuperSDK";

    private static OnSuperSDKListener sListener;
    private static Context sContext;
    private static boolean sPaid;
    private static int sLogins;
    private static int sOrders;
    private static JSONObject sVerified;

    public static void openLog(boolean open) {
        Log.i(TAG, "openLog " + open);
    }

    public static void init(Activity activity, OnSuperSDKListener listener) {
        log("platform", "init", null);
        sContext = activity.getApplicationContext();
        sListener = listener;
        answer("platform", "init", 1, "init success", null);
    }

    /** Only a test calls this: the stand-in has no real payment. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** Hands an event that the SDK starts by itself to the listener. */
    public static void deliver(String moduleName, String funcName, String result) {
        sListener.onSuperSDK(moduleName, funcName, result);
    }

    public static void invoke(String moduleName, String funcName, Map map) {
        log(moduleName, funcName, map);
        try {
            switch (moduleName + "." + funcName) {
                case "platform.login":
                    sLogins++;
                    answer(moduleName, funcName, 1, "login success", new JSONObject()
                            .put("osdk_user_id", "user" + sLogins)
                            .put("osdk_ticket", UUID.randomUUID().toString()));
                    break;
                case "platform.logout":
                    answer(moduleName, funcName, 1, "logout success", null);
                    break;
                case "platform.exit":
                    answer(moduleName, funcName, 1, "exit confirmed", null);
                    break;
                case "platform.authentication":
                    if (TextUtils.isEmpty(value(map, "realName")) || TextUtils.isEmpty(value(map, "card"))) {
                        answer(moduleName, funcName, 0, "name and card are required", null);
                    } else {
                        sVerified = new JSONObject().put("card", value(map, "card"))
                                .put("idType", value(map, "idType")).put("realName", value(map, "realName"));
                        answer(moduleName, funcName, 1, "verified", sVerified);
                    }
                    break;
                case "platform.checkReal":
                    answer(moduleName, funcName, sVerified == null ? 0 : 1,
                            sVerified == null ? "not verified" : "verified", sVerified);
                    break;
                case "social.YZPLogin":
                    if (TextUtils.isEmpty(value(map, "osdk_ticket"))) {
                        answer(moduleName, funcName, 0, "not logged in", null);
                    } else {
                        answer(moduleName, funcName, 1, "community login success", new JSONObject()
                                .put("avatar_identity", value(map, "avatar_identity")));
                    }
                    break;
                case "platform.showAccountLink":
                    if (TextUtils.isEmpty(value(map, "bindType"))) {
                        answer(moduleName, funcName, 0, "bindType is required", null);
                    } else {
                        answer(moduleName, funcName, 1, "account linked",
                                new JSONObject().put("bindType", value(map, "bindType")));
                    }
                    break;
                case "platform.pay":
                    String orderId = "order" + System.currentTimeMillis() + "-" + (++sOrders);
                    answer(moduleName, "payOrderId", 1, "order created", orderId);
                    answer(moduleName, funcName, sPaid ? 1 : 0, sPaid ? "paid" : "not paid", new JSONObject()
                            .put("orderId", orderId).put("price", value(map, "price")));
                    break;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String invokeString(String moduleName, String funcName, Map map) {
        log(moduleName, funcName, map);
        switch (moduleName + "." + funcName) {
            case "tools.getNewDeviceId":
                return deviceId();
            case "tools.getCollectionData":
                return new JSONObject(Map.of("model", Build.MODEL, "os_version", Build.VERSION.RELEASE,
                        "device_id", deviceId())).toString();
            case "config.getValue":
                return config(value(map, "key"));
        }
        return "";
    }

    public static boolean invokeBool(String moduleName, String funcName, Map map) {
        log(moduleName, funcName, map);
        return ("platform".equals(moduleName) && funcName.startsWith("has"))
                || ("social".equals(moduleName) && "YZPAvaliable".equals(funcName));
    }

    private static void log(String moduleName, String funcName, Map map) {
        Log.i(TAG, moduleName + "." + funcName + " " + (map == null ? "{}" : new JSONObject(map).toString()));
    }

    private static String value(Map map, String key) {
        return map == null ? null : (String) map.get(key);
    }

    private static void answer(final String moduleName, final String funcName, int code, String msg, Object data) {
        final String result;
        try {
            result = new JSONObject().put("code", code).put("msg", msg).put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                sListener.onSuperSDK(moduleName, funcName, result);
            }
        });
    }

    /** A device id made once and kept in the app's preferences. */
    private static String deviceId() {
        SharedPreferences preferences = sContext.getSharedPreferences("supersdk", Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** The platform's configuration: the application's meta-data of that name, or "". */
    private static String config(String key) {
        try {
            Bundle metaData = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData;
            return metaData == null || metaData.getString(key) == null ? "" : metaData.getString(key);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
