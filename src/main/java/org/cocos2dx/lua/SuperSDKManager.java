/*
 * Connects a Cocos2d-x Lua game to SuperSDK in both directions. Lua calls static methods here,
 * which mostly post SuperSDK.invoke requests to the UI thread. The SDK answers through one
 * listener, which routes each module and function pair to a handler. The handlers parse the JSON
 * result and update shared static state: the init state, the stored login data, the ticket and the
 * pending order. They then post a Lua call to the GL thread through the handle stored by
 * lua_setCallBack, and getFuncMsg wraps every such message as an "event" and "param" JSON object.
 * The singleton must exist with its activity set before initSDKForOnCreate or any other method
 * that reaches _superSDKManager._activity runs.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.supersdk.framework.data.GameData;
import com.supersdk.openapi.OnSuperSDKListener;
import com.supersdk.openapi.SuperSDK;
import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.json.JSONException;
import com.elvano.android.framework.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * One shared instance plus static state serve every Lua request and every SDK callback, so all
 * methods see the same login, init and order data.
 */
public class SuperSDKManager {

    /**
     * Created by getSuperSDKManager. Static handlers dereference it without a null check, so it
     * must exist before the SDK or Lua calls in.
     */
    private static SuperSDKManager _superSDKManager;
    /**
     * Used to switch threads. SDK requests go through runOnUiThread and Lua calls through
     * runOnGLThread, which keeps Lua on the Cocos2d-x GL thread.
     */
    private Cocos2dxActivity _activity;
    /**
     * Listener handed to SuperSDK.init; every asynchronous SDK result arrives here. Each branch
     * matches both moduleName and funcName, so a funcName seen under a different module falls
     * through to otherCallBack, which does nothing.
     */
    private static OnSuperSDKListener mSuperSDKListener = new OnSuperSDKListener() {
        public void onSuperSDK(String moduleName, String funcName, String result) {
            Log.d("TGA", "moduleName：" + moduleName + "\nfuncName：" + funcName);

            if ("platform".equals(moduleName) && "init".equals(funcName)) {
                // 插件初始化回调
                SuperSDKManager.initSDKOver(result);
            } else if ("platform".equals(moduleName) && "logout".equals(funcName)) {
                // 用户注销回调
                SuperSDKManager.logoutOver(result);
            } else if ("platform".equals(moduleName) && "login".equals(funcName)) {
                // 用户登录回调
                SuperSDKManager.loginOver(result);
            } else if ("platform".equals(moduleName) && "exit".equals(funcName)) {
                // 用户点击退出是的回调
                SuperSDKManager.exitOver(result);
            } else if ("platform".equals(moduleName) && "payOrderId".equals(funcName)) {
                // 获取订单号成功
                SuperSDKManager.payOrderIDOver(result);
            } else if ("platform".equals(moduleName) && "pay".equals(funcName)) {
                // 游戏支付结果
                SuperSDKManager.payOver(result);
            } else if ("h5sdk".equals(moduleName) && "callNativeAPIForPay".equals(funcName)) {
                Log.e("marlow H5SDK", "收到H5支付的回调");
                SuperSDKManager.h5CallNativeAPIForPayOver(result);
            } else if ("h5sdk".equals(moduleName) && "callNativeAPIForCommon".equals(funcName)) {
                SuperSDKManager.callNativeAPIForCommonOver(result);
            } else if ("h5sdk".equals(moduleName) && "H5ViewDidClose".equals(funcName)) {
                SuperSDKManager.h5CloseCallBack(result);
            } else if ("platform".equals(moduleName) && "checkReal".equals(funcName)) {
                SuperSDKManager.onIsCheckReal(result);
            } else if ("platform".equals(moduleName) && "authentication".equals(funcName)) {
                // 实名认证
                SuperSDKManager.onAuthentication(result);
            } else if ("social".equals(moduleName) && "YZPLogin".equals(funcName)) {
                Log.d("supersdk", "社区登录结果已收到");
                SuperSDKManager.onYZPLoginOver(result);
            } else if ("social".equals(moduleName) && "YZPSetViewAppearListener".equals(funcName)) {
                Log.d("supersdk", "社区显示状态的监听结果为：" + result);
                SuperSDKManager.onYZPStateChanged(result);
            } else if ("platform".equals(moduleName) && "fcmStatistics".equals(funcName)) {
                Log.d("supersdk", "防沉迷信息：" + result);
                SuperSDKManager.onFcmStatistics(result);
            } else if ("platform".equals(moduleName) && "showAccountLink".equals(funcName)) {
                // Unlike the other branches, this calls an instance method through the singleton;
                // it still relies on _superSDKManager having been created.
                _superSDKManager.newUpgradeGuestCallBack(result);
            } else {
                otherCallBack(result);
            }

        }
    };
    // 游戏数据
    private GameData mGameData = null;

    /**
     * Lua function handle that receives every event message. Zero means Lua has not registered
     * yet; only initSDKOver checks for that, and every other handler passes the value as is.
     */
    private static int lua_CallBack;


    /**
     * Besides seeding GameData, the constructor resets the static needOpenLoginView and loginData.
     * A second instance would therefore wipe the shared login state, which getSuperSDKManager
     * prevents by creating only one.
     */
    public SuperSDKManager() {
        mGameData = new GameData();
        // roleCreateTime starts as a string of ten zeros, so formatGameData sends that value until
        // setGameData with id 9 overwrites it.
        mGameData.setData("roleCreateTime", "0000000000");
        needOpenLoginView = true;
        loginData = "";
    }

    /**
     * Lua registers its callback here; every later message from any handler targets this handle.
     */
    public static void lua_setCallBack(int lua_CallbackFun) {
        Log.i("rider", "luaCallbackFun " + lua_CallbackFun);
        lua_CallBack = lua_CallbackFun;
    }

    /**
     * Creates the instance on first call; later calls return that same object.
     */
    public static SuperSDKManager getSuperSDKManager() {
        if (_superSDKManager == null) {
            _superSDKManager = new SuperSDKManager();
        }
        return _superSDKManager;
    }

    /**
     * Must be called before initSDKForOnCreate and before any request or callback, because each of
     * them posts through this activity.
     */
    public void setActivity(Cocos2dxActivity activity) {
        _activity = activity;
    }

    /**
     * 0 means no init result yet, 1 means the SDK init succeeded and 2 means it failed; only
     * initSDKOver changes it.
     */
    private static int _initState = 0;

    /**
     * Returns true only for state 1; both the pending state 0 and the failed state 2 give false.
     */
    public static Boolean isInitSuccess() {
        if (_initState == 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Replays the stored init outcome to Lua: success sends onCheckVersionCallBack with param "CN"
     * and failure sends initError. Because the SDK result can arrive before Lua registers its
     * handle, Lua can call this afterwards to learn the result. In state 0 it sends nothing, and
     * initSDKOver delivers the outcome later if a handle is set by then.
     */
    public static void initSDK() {
        Log.i("ct", "initSDK initSDK in");
        if (SuperSDKManager._initState == 1) {
            SuperSDKManager._superSDKManager._activity.runOnGLThread(new Runnable() {
                public void run() {

                    Log.i("ct", "initSDK come in");
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SuperSDKManager.lua_CallBack, _superSDKManager.getFuncMsg("onCheckVersionCallBack", "CN"));
                }
            });
        } else if (SuperSDKManager._initState == 2) {
            SuperSDKManager._superSDKManager._activity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SuperSDKManager.lua_CallBack, _superSDKManager.getFuncMsg("initError", ""));
                }
            });

        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Handles the SDK init result. Code 1 records success, tells Lua if it can and registers push;
     * any other code records failure. The state is stored either way, so a later initSDK call can
     * replay it.
     */
    static void initSDKOver(String result) {

        JSONObject jsonObject = JsonUtils.parseObject(result);

        int code = jsonObject.getIntValue("code");

        if (code == 1) {
            _initState = 1;

            // With no Lua callback registered yet, the outcome is only recorded in _initState for
            // a later initSDK call.
            if (lua_CallBack != 0) {
                // For example, with code 1 and a handle of 5, Lua receives
                // {"event":"onCheckVersionCallBack","param":"CN"} on the GL thread.
                initSDK(); //初始化sdk成功，游戏直接拉新手引导，或者显示登录，由游戏决定
            }

            // 注册推送
            Map map = new HashMap<String, String>();
            map.put("lang", "zh-cn");
            // Push registration happens on every successful init, whether or not Lua has
            // registered a callback yet.
            SuperSDK.invoke("push", "registerPush", map);

        } else {
            // Any code other than 1 is treated as failure. The initError message goes out only
            // when a Lua handle exists; otherwise initSDK replays it later.
            _initState = 2;
            if (lua_CallBack != 0) {

                SuperSDKManager._superSDKManager._activity.runOnGLThread(new Runnable() {
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SuperSDKManager.lua_CallBack, _superSDKManager.getFuncMsg("initError", ""));
                    }
                });
            }
        }

    }

    /**
     * Tells Lua whether to show the login screen. The constructor and setGameData id 1001 set it
     * true; logoutOver and id 1000 set it false.
     */
    public static boolean needOpenLoginView;

    public static boolean isNeedOpenLoginView() {
        return needOpenLoginView;
    }

    /**
     * Ticket from the last successful login; YZPLogin sends it, and it stays null until a login
     * succeeds.
     */
    public static String osdkTicket;

    /**
     * JSON text of the last successful login's data. An empty string means none is stored: the
     * constructor and the cleanLoginData event set it that way, and getLoginData replays it
     * otherwise.
     */
    public static String loginData;

    /**
     * On code 1, keeps the login data and ticket and sends the data to Lua as
     * onLoginPlatformCallBack. Any other code is only logged, so Lua gets no message for a failed
     * login.
     */
    static void loginOver(String result) {
        JSONObject jsonObject = JsonUtils.parseObject(result);

        int code = jsonObject.getIntValue("code");
        String msg = jsonObject.getString("msg");
        final String finalResult;

        if (code == 1) {
            Log.d("rider", "sdk登录成功");
            JSONObject data = jsonObject.getJSONObject("data");
            // The same string serves as this message's param and as loginData, so getLoginData can
            // resend it later without another SDK login.
            finalResult = loginData = data.toString();
            osdkTicket = data.getString("osdk_ticket");
            // Logs only whether a ticket arrived, not its value.
            Log.e("marlow loginOver", "osdk_ticket received: " + (osdkTicket != null));
            SuperSDKManager._superSDKManager._activity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SuperSDKManager.lua_CallBack, _superSDKManager.getFuncMsg("onLoginPlatformCallBack", finalResult));
                }
            });
        } else {
            Log.d("rider", "sdk登录成功，游族平台服务器验证失败！ code=" + code + " ,\tmsg=" + msg);
        }
    }

    /**
     * On a confirmed logout, clears needOpenLoginView before telling Lua through onLogoutCallBack.
     * A failed logout is only logged.
     */
    static void logoutOver(String result) {

        JSONObject jsonObject = JsonUtils.parseObject(result);

        int code = jsonObject.getIntValue("code");

        if (code == 1) {
            needOpenLoginView = false;
            Log.d("supersdk", "注销成功，游戏重新返回登录页面");
            SuperSDKManager._superSDKManager._activity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SuperSDKManager.lua_CallBack, _superSDKManager.getFuncMsg("onLogoutCallBack", ""));
                }
            });
        } else {
            String msg = jsonObject.getString("msg");
            Log.d("supersdk", "注销失败：" + code + ", " + msg);
        }
    }

    /**
     * Code 1 means the user confirmed exit, and exitGame ends the process. Any other code means
     * the exit was cancelled; it is logged and the game keeps running.
     */
    static void exitOver(String result) {

        JSONObject jsonObject = JsonUtils.parseObject(result);

        int code = jsonObject.getIntValue("code");

        if (code == 1) {
            Log.d("supersdk", "退出确认，游戏需把自己关闭");
            exitGame();
        } else {
            String msg = jsonObject.getString("msg");
            Log.d("supersdk", "退出取消：" + code + ", " + msg);
        }
    }

    /**
     * Takes the order id from the "data" field. It is stored in the pending orderMap, when one
     * exists, so payOver's event carries it, and it is also forwarded to the h5sdk module.
     */
    static void payOrderIDOver(String result) {

        JSONObject jsonObject = JsonUtils.parseObject(result);
        String orderId = jsonObject.getString("data");
        Log.d("TAG", "payOrderId success: " + orderId);
        //打点

        if(orderMap != null) {
            orderMap.put("orderId", orderId);
        }

        SuperSDKManager._superSDKManager._activity.runOnGLThread(new Runnable() {
            public void run() {



            }
        });

        Map map = new HashMap<String, String>();
        // The H5 side receives the same id under the key "orderId".
        map.put("orderId", orderId);
        SuperSDK.invoke("h5sdk", "callH5APIForOderID", map);


    }

    /**
     * Pending order built by pay. payOrderIDOver adds the order id to it, and payOver reports it
     * and then sets it back to null, so it lives for one purchase.
     */
    private static Map<String, String> orderMap;


    /**
     * On code 1, passes the pending order, including any orderId added by payOrderIDOver, to
     * SuperADManager.payEvent. Other codes are logged. Both paths clear the order afterwards.
     */
    static void payOver(String result) {

        JSONObject jsonObject = JsonUtils.parseObject(result);

        int code = jsonObject.getIntValue("code");

        if (1 == code) {
            Log.d("TAG", "pay success");
            //打点
            SuperADManager.payEvent(orderMap);
        } else {
            String msg = jsonObject.getString("msg");
            Log.d("TAG", "pay failed: " + code + ", " + msg);
        }
        // Clearing after either outcome means the next pay call starts from a new map.
        orderMap = null;
    }

    /**
     * Posts the Lua call to the GL thread, as the other results do. Only a JSONException is
     * caught.
     */
    static void h5CallNativeAPIForPayOver(final String result) {

        try {
            JSONObject jsonObject = JsonUtils.parseObject(result);
            // Only the "data" field is passed on, not the whole result.
            final String data = jsonObject.getString("data");
            _superSDKManager._activity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("h5CallNativeAPIForPay", data));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The raw result string goes to Lua unparsed as callNativeAPIForCommonOver.
     */
    static void callNativeAPIForCommonOver(final String result) {
        _superSDKManager._activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("callNativeAPIForCommonOver", result));
            }
        });
    }

    /**
     * Forwards the raw close result to Lua as h5CloseCallBack.
     */
    static void h5CloseCallBack(final String result) {
        _superSDKManager._activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("h5CloseCallBack", result));
            }
        });

    }


    /**
     * Result of the check started by isCheckReal. Code 1 sends hasCheckReal and any other code
     * sends notCheckReal, and in both cases the full raw result string is the param, so Lua parses
     * the fields itself.
     */
    static void onIsCheckReal(final String result) {
        JSONObject jsonObject = JsonUtils.parseObject(result);
        if (1 == jsonObject.getIntValue("code")) {
            Log.e("result", "用户已实名");
            JSONObject data = jsonObject.getJSONObject("data");
            final String card = data.getString("card");// 身份证
            final String idType = data.getString("idType");// 身份类型
            final String realName = data.getString("realName");// 真实姓名

            _superSDKManager._activity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("hasCheckReal", result));
                }
            });


        } else {
            String msg = jsonObject.getString("msg");
            Log.e("result", "用户未实名： " + msg);

            _superSDKManager._activity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("notCheckReal", result));
                }
            });
        }
    }

    // 实名信息回调：
    static void onAuthentication(final String result) {
        // Result of the request started by checkReal. Code 1 sends checkRealSuccess and any other
        // code sends checkRealFailure, both with the full raw result as param.
        JSONObject jsonObject = JsonUtils.parseObject(result);

        if (1 == jsonObject.getIntValue("code")) {
            Log.e("result", "用户实名成功");
            JSONObject data = jsonObject.getJSONObject("data");
            final String card = data.getString("card");// 身份证
            final String idType = data.getString("idType");// 身份类型
            final String realName = data.getString("realName");// 真实姓名

            _superSDKManager._activity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("checkRealSuccess", result));
                }
            });

        } else {
            String msg = jsonObject.getString("msg");
            Log.e("result", "用户实名失败，原因： " + msg);

            _superSDKManager._activity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("checkRealFailure", result));
                }
            });
        }
    }

    /**
     * Result of YZPLogin, forwarded unparsed.
     */
    private static void onYZPLoginOver(final String result) {
        _superSDKManager._activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("onYZPLoginOver", result));
            }
        });
    }

    /**
     * Fed by the listener that YZPInit registers through YZPStateListener; each state change
     * reaches Lua as raw text.
     */
    private static void onYZPStateChanged(final String result) {
        _superSDKManager._activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("onYZPStateChanged", result));
            }
        });
    }

    /**
     * Only a code 1 result reaches Lua, as notifyFcmStatistics with the serialized data object.
     * Any other code produces no message.
     */
    private static void onFcmStatistics(final String result) {
        JSONObject jsonObject = JsonUtils.parseObject(result);

        if (1 == jsonObject.getIntValue("code")) {
            JSONObject data = jsonObject.getJSONObject("data");
            int isFcm = data.getIntValue("is_fcm");// 是否开启防沉迷
            int isWarning = data.getIntValue("is_warning");// 是否进入警告期
            int fcmStatus = data.getIntValue("fcm_status");// 当前防沉迷行为状态

            final String params = data.toString();//将data中的信息全部返回，游戏自行解析

            _superSDKManager._activity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("notifyFcmStatistics", params));
                }
            });
        }

    }

    // 初始化sdk
    public static void initSDKForOnCreate() {
        // Starts the SDK on the UI thread with the shared listener; the outcome arrives later in
        // initSDKOver. _activity must already be set, and this must run before the SDK can report
        // any result.
        _superSDKManager._activity.runOnUiThread(new Runnable() {
            public void run() {
                SuperSDK.openLog(true);
                SuperSDK.init(SuperSDKManager._superSDKManager._activity, mSuperSDKListener);
            }
        });
    }

    // 显示登录
    public static void showLogin() {
        // Login result comes back asynchronously through the listener to loginOver.
        _superSDKManager._activity.runOnUiThread(new Runnable() {
            public void run() {

                SuperSDK.invoke("platform", "login", null);
            }
        });
    }

    // 游戏数据
    public static String guildID;
    /**
     * guildID, guildName and roleAbility are set by setGameData ids 10 to 12 and read by
     * formatGameData as partyid, partyname and power; they stay null until set.
     */
    public static String guildName;
    public static String roleAbility;

    /**
     * Returns the singleton's GameData, the same object that setGameData fills and formatGameData
     * reads.
     */
    public static GameData getGameData() {
        return _superSDKManager.mGameData;
    }

    /**
     * A numeric id picks which field gets value. The work runs on the UI thread, so the change
     * takes effect after this method returns. For example, setGameData(4, "Hero") makes later
     * formatGameData snapshots carry role_name "Hero". Id 7 and any id not listed are ignored.
     */
    public static void setGameData(final int id, final String value) {
        _superSDKManager._activity.runOnUiThread(new Runnable() {
            public void run() {
                switch (id) {
                    case 1:
                        _superSDKManager.mGameData.setServerId(value);
                        break;
                    case 2:
                        _superSDKManager.mGameData.setServerName(value);
                        break;
                    case 3:
                        _superSDKManager.mGameData.setAccountId(value);
                        break;
                    case 4:
                        _superSDKManager.mGameData.setRoleName(value);
                        break;
                    case 5:
                        _superSDKManager.mGameData.setRoleLevel(value);
                        break;
                    case 6:
                        _superSDKManager.mGameData.setRoleId(value);
                        break;
                    case 7:
                        break;
                    case 8:
                        _superSDKManager.mGameData.setLoginData(value);
                        break;
                    case 9:
                        // Overwrites the ten-zero value seeded by the constructor.
                        _superSDKManager.mGameData.setData("roleCreateTime", value);
                        break;
                    case 10:
                        guildID = value;
                        break;
                    case 11:
                        guildName = value;
                        break;
                    case 12:
                        roleAbility = value;
                        break;
                    case 97:
                        // 角色所在区服
                        _superSDKManager.mGameData.setData("opSid", value);
                        break;
                    case 98:
                        // 游戏自己透传给SDK的值，用于数据上报和打点,设置成角色openId
                        _superSDKManager.mGameData.setOsdkUserId(value);
                        Map map = new HashMap<String, String>();
                        map.put("osdk_user_id", value);
                        SuperSDK.invoke("push", "bindUser", map);
                        break;
                    // 1000 and 1001 only switch the static login flag and leave GameData
                    // untouched.
                    case 1000://不需要弹出登录界面
                        needOpenLoginView = false;
                        break;
                    case 1001://需要弹出登录界面
                        needOpenLoginView = true;
                        break;
                }
            }
        });
    }

    /**
     * Maps a game event name to an SDK call on the UI thread. enterGame, createRole and levelUp
     * send a fresh formatGameData snapshot, so setGameData must be called first for the values to
     * be current. A null or unknown event does nothing.
     */
    public static void onGameEvent(final String event) {
        _superSDKManager._activity.runOnUiThread(new Runnable() {
            public void run() {
                if (event == null) {
                    return;
                }
                // 进入游戏
                if (event.equals("enterGame")) {
                    SuperSDK.invoke("platform", "enterGame", formatGameData(_superSDKManager.mGameData));
                } else if (event.equals("createRole")) {
                    SuperSDK.invoke("platform", "createRole", formatGameData(_superSDKManager.mGameData));
                } else if (event.equals("pauseGame") || event.equals("exitGame") || event.equals("resumeGame")) {
                    // 无需处理
                } else if (event.equals("levelUp")) {
                    // 角色升级
                    SuperSDK.invoke("platform", "levelUp", formatGameData(_superSDKManager.mGameData));
                } else if (event.equals("startGame") || event.equals("stopGame")) {
                } else if (event.equals("GameShowLogin")) {
                    SuperSDK.invoke("platform", "openLoginPage", null);
                } else if (event.equals("enterHomePage")) {
                    SuperSDK.invoke("platform", "openHomePage", null);
                } else if (event.equals("openH5Views")) {
                    // 无需处理
                } else if (event.equals("cleanLoginData")) {
                    Log.e("ct", "cleanLoginData clear 111111");
                    // After this, getLoginData returns false until the next successful login.
                    loginData = "";
                } else if (event.equals("openPrivacy")) {
                    Log.e("ct", "openPrivacy");
                    //隐私政策
                    SuperSDK.invoke("platform", "openPrivacy", null);
                } else if (event.equals("openUserService")) {
                    Log.e("ct", "openUserService");
                    //用户服务协议
                    SuperSDK.invoke("platform", "openUserService", null);
                } else if (event.equals("openChildAgreement")) {
                    Log.e("ct", "openChildAgreement");
                    //儿童隐私保护声明
                    SuperSDK.invoke("platform", "openChildAgreement", null);
                } else if (event.equals("openThirdAgreement")) {
                    Log.e("ct", "openThirdAgreement");
                    //第三方共享协议
                    SuperSDK.invoke("platform", "openThirdAgreement", null);
                } else if (event.equals("openSystemSetting")) {
                    Log.e("ct", "openSystemSetting");
                    //跳转到应用设置内
                    SuperSDK.invoke("tools", "openSystemSetting", null);
                } else if (event.equals("openPersonalListPrivacy")) {
                    Log.e("ct", "openPersonalListPrivacy");
                    //查看个人信息收集清单
                    SuperSDK.invoke("platform", "openPersonalListPrivacy", null);
                }

            }
        });
    }


    /**
     * If a login is stored, resends it to Lua as onLoginPlatformCallBack and returns true. When
     * loginData is the empty string set by the constructor or cleanLoginData, it sends nothing and
     * returns false.
     */
    public static boolean getLoginData() {
        if (loginData != "") {
            _superSDKManager._activity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SuperSDKManager.lua_CallBack, _superSDKManager.getFuncMsg("onLoginPlatformCallBack", loginData));
                }
            });
            return true;
        } else {
            return false;
        }
    }

    public static boolean isGuest() {
        return true;
    }

    /**
     * The result arrives asynchronously in logoutOver.
     */
    public static void logout() {
        _superSDKManager._activity.runOnUiThread(new Runnable() {
            public void run() {
                SuperSDK.invoke("platform", "logout", null);
            }
        });

    }

    /**
     * Starts from a formatGameData snapshot, so role and server fields go along, then adds the
     * url, the ticket and fixed extra fields before opening the H5 view.
     */
    public static void openH5Views(String h5url, String ticket) {

        Log.e("marlow h5 url = ", h5url);
        Map map = formatGameData(_superSDKManager.mGameData);

        map.put("h5url", h5url);
        map.put("ticket", ticket);
        map.put("opid", "255");
        map.put("extend", "{}");
        map.put("mobAppKey", "mobAppKey");
        map.put("mobAppSecret", "mobAppKey");

        SuperSDK.invoke("h5sdk", "openH5View", map);


    }
    public static void openFloatWindow(int x, int y){

    }
    public static void closeFloatWindow(){

    }

    public static boolean hasFloatWindow(){
        return true;
    }

    //获取配置中 extend 的值
    public static void getPlatformConfigByName(final String key, String value) {

        // Reads config key "extend" synchronously on the calling thread. Only the Lua reply is
        // posted to the GL thread, as getPlatformConfigByName.
        Map map = new HashMap<String, String>();
        map.put("key", "extend");
        final String extend = SuperSDK.invokeString("config", "getValue", map);
        _superSDKManager._activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SuperSDKManager.lua_CallBack, _superSDKManager.getFuncMsg("getPlatformConfigByName", extend));
            }
        });

    }


    // 退出sdk
    public static void onExit() {
        // Asks the SDK to handle exit; the user's choice returns through the listener to exitOver.
        Log.d("[supersdk]", " exitSdk >>>> ");
        SuperSDK.invoke("platform", "exit", null);
    }

    /**
     * Finishes the activity and then terminates the process with status 0, so no code after this
     * call runs.
     */
    public static void exitGame() {
        _superSDKManager._activity.finish();
        System.exit(0);
    }

    /**
     * Synchronous SDK read on the calling thread; only the reply to Lua is posted.
     */
    public static void getCollectingData() {

        final String  collectionData = SuperSDK.invokeString("tools","getCollectionData",null);
        _superSDKManager._activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SuperSDKManager.lua_CallBack, _superSDKManager.getFuncMsg("getCollectingData", collectionData));
            }
        });

    }


    /**
     * Builds the order on the UI thread, with amount as a decimal string (600 becomes "600") and
     * productName reused for description and title. It keeps the map as orderMap so the later
     * payOrderId and pay results can add to it and report it.
     */
    public static void pay(final int amount,
                           final String productId,
                           final String productName,
                           final String pointRate,
                           final String pointName,
                           final String callBackUrlReserved,
                           final int gameServerId

    ) {
        _superSDKManager._activity.runOnUiThread(new Runnable() {
            public void run() {

                Log.e("marlow pay", "java支付接口被调用");
                Log.e("pay", "myc = " + productId);
                Log.e("pay", "myc = " + productName);
                Log.e("pay", "myc = " + amount);
                Log.e("pay", "myc = " + pointRate);
                Log.e("pay", "myc = " + pointName);
                String serverId = "productId=" + productId;
                String callBackInfo = "pointName=" + productId;
                Log.e("pay", "myc = " + serverId);

                Map map = new HashMap<String, String>();
                map.put("price", String.valueOf(amount));  //必填 : 金额
                map.put("productId", productId);  //必填 : 商品编号
                map.put("productName", productName);  //必填 : 商品名称
                map.put("productDesc", productName); //必填 : 商品描述
                map.put("pointRate", pointRate);     //必填 : 游戏中的商品数量
                map.put("pointName", pointName); //   必填 : 游戏中的商品单位，例如元宝
                map.put("orderTitle", productName);   //必填 : 订单标题
                map.put("payExtra", "1"); //必填
                // orderMap is set before invoke, so a payOrderId callback for this order finds the
                // map.
                orderMap = map;
                SuperSDK.invoke("platform", "pay", map);


            }
        });

    }

    /**
     * These three queries run synchronously on the calling thread and return the SDK's answer
     * directly.
     */
    public static boolean hasForum() {
        return SuperSDK.invokeBool("platform", "hasForum", null);
    }

    public static boolean hasCustomerService() {
        return SuperSDK.invokeBool("platform", "hasCustomerService", null);
    }

    /**
     * Reports the SDK's "hasUserCenter" capability under the platform-center name.
     */
    public static boolean hasPlatformCenter() {
        return SuperSDK.invokeBool("platform", "hasUserCenter", null);
    }

    public static void upgradeGuest() {

        _superSDKManager._activity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });

    }

    /**
     * Opens the account-link view with the given bindType; the result returns through the
     * showAccountLink branch of the listener to newUpgradeGuestCallBack.
     */
    public static void newUpgradeGuest(final String bindType) {

        _superSDKManager._activity.runOnUiThread(new Runnable() {
            public void run() {

                Map map = new HashMap<String, String>();
                map.put("bindType", bindType);

                SuperSDK.invoke("platform", "showAccountLink", map);
            }
        });

    }

    /**
     * Posts the Lua call to the GL thread. A failure sends the SDK message as param, and a success
     * sends the data field.
     */
    public void newUpgradeGuestCallBack(String result) {

        JSONObject jsonObject = JsonUtils.parseObject(result);

        int code = jsonObject.getIntValue("code");
        // Chosen by code: 1 gives new_upgrade_guest_success with the data field, and any other
        // code gives new_upgrade_guest_failure with msg.
        final String event;
        if (code != 1) {
            final String msg = jsonObject.getString("msg");
            Log.e("result", "调用失败了： " + msg);
            event = "new_upgrade_guest_failure";
            _superSDKManager._activity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg(event, msg));
                }
            });
        } else {

            final String data = jsonObject.getString("data");
            Log.e("result", "data： " + data);
            event = "new_upgrade_guest_success";
            _superSDKManager._activity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg(event, data));
                }
            });
        }
    }

    public static void getDeviceId() {

        // Synchronous SDK read on the calling thread, then posted to Lua.
        final String deviceId = SuperSDK.invokeString("tools", "getNewDeviceId", null);

        _superSDKManager._activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("getDeviceId", deviceId));
            }
        });

    }

    public static void getPhoneModel() {


        // Device model string from the platform build info, sent as getPhoneModel.
        final String phoneModel = android.os.Build.MODEL;


        _superSDKManager._activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("getPhoneModel", phoneModel));

            }
        });

    }

    public static void getPhoneSysVersion() {

        // Platform release version string, sent as getPhoneSysVersion.
        final String phoneSysVersion = android.os.Build.VERSION.RELEASE;

        _superSDKManager._activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("getPhoneSysVersion", phoneSysVersion));
            }
        });

    }

    /**
     * Builds "<external storage>/Android/obb/<package>/"; for package com.example.game the path
     * ends in "/Android/obb/com.example.game/". Unlike most methods, this calls Lua directly on
     * the calling thread instead of posting.
     */
    public static void getObbRootPath() {

        File baseStorageDir = Environment.getExternalStorageDirectory();
        String packageName = _superSDKManager._activity.getPackageName();
        final String obbPath = baseStorageDir.toString() + "/Android/obb/" + packageName + "/";


        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("getObbRootPath", obbPath));
    }

    public static void getPackageName() {

        // Also calls Lua directly on the calling thread.
        String packageName = _superSDKManager._activity.getPackageName();

        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("getPackageName", packageName));
    }


    //获取空闲内存大小
    public static void getmem_UNUSED() {
        ActivityManager am = (ActivityManager) _superSDKManager._activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes; dividing by 1048576 with long arithmetic gives whole MiB before
        // the float conversion, so 3221225472 bytes becomes 3072.0.
        float unusedMem = mi.availMem / 1048576L;
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("getmem_UNUSED", String.valueOf(unusedMem)));

    }

    //获得系统总内存
    public static void getmem_TOLAL() {
        // Reads the first line of /proc/meminfo, such as "MemTotal:  3906000 kB". Splitting on
        // whitespace gives index 1 = "3906000" KB, which times 1024 gives bytes. Dividing by
        // 1048576 with long arithmetic then gives 3814, which Lua receives as "3814.0".
        String path = "/proc/meminfo";
        String firstLine = null;
        long totalRam = 0L;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);
            firstLine = br.readLine();
            String[] arrayOfString = firstLine.split("\\s+");
            for (String num : arrayOfString) {
                Log.i(firstLine, num + "\t");
            }
            totalRam = Integer.valueOf(arrayOfString[1]).longValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            br.close();
        } catch (IOException e) {
        }

        float totalMem = totalRam / 1048576L;
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("getmem_TOLAL", String.valueOf(totalMem)));
    }

    public static void getVersionCode() {

        String version = "";
        PackageManager pm = _superSDKManager._activity.getPackageManager();  //获得PackageManager对象
        try {
            PackageInfo info = pm.getPackageInfo(_superSDKManager._activity.getPackageName(), 0);
            // Appending to the empty string turns the int versionCode into text. If the package
            // lookup fails, Lua receives an empty string.
            version = version + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("getVersionCode", version));
    }

    /**
     * Opens the user center only if the SDK reports one; otherwise nothing happens and Lua is not
     * told.
     */
    public static void enterPlatformCenter() {

        _superSDKManager._activity.runOnUiThread(new Runnable() {
            public void run() {

                if (SuperSDK.invokeBool("platform", "hasUserCenter", null)) {
                    SuperSDK.invoke("platform", "openUserCenter", null);
                }
            }
        });

    }

    /**
     * Same pattern: opens customer service only when the SDK reports it, otherwise silently skips.
     */
    public static void enterCustomerService() {

        _superSDKManager._activity.runOnUiThread(new Runnable() {
            public void run() {

                if (SuperSDK.invokeBool("platform", "hasCustomerService", null)) {
                    SuperSDK.invoke("platform", "openCustomerService", null);
                }
            }
        });

    }

    /**
     * Opens the forum only when the SDK reports one is available.
     */
    public static void openForum() {

        _superSDKManager._activity.runOnUiThread(new Runnable() {
            public void run() {

                if (SuperSDK.invokeBool("platform", "hasForum", null)) {
                    SuperSDK.invoke("platform", "openForum", null);
                }
            }
        });

    }

    //检查是否需要实名注册
    public static void isCheckReal() {
        // The check result arrives asynchronously in onIsCheckReal.
        _superSDKManager._activity.runOnUiThread(new Runnable() {
            public void run() {
                SuperSDK.invoke("platform", "checkReal", null);
            }
        });

    }

    //实名注册
    public static void checkReal(final String name, final String idCard) {
        // Only the lengths of the name and ID are logged, not their values.
        Log.i("marlow", "name length = " + (name == null ? 0 : name.length()));
        Log.i("marlow", "IDCard length = " + (idCard == null ? 0 : idCard.length()));

        // Sends the entered name and ID to the SDK's authentication call; the outcome arrives in
        // onAuthentication.
        _superSDKManager._activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i("marlow", "QQQQQQQQQQ ");
                Map map = new HashMap<String, String>();
                map.put("card", idCard);
                map.put("idType", "1");// 身份类型，1 即身份证
                map.put("realName", name);

                SuperSDK.invoke("platform", "authentication", map);
            }
        });


    }

    /**
     * Runs each vendor check and sends "1" to Lua if any of them reports true, otherwise "0". The
     * checks run on the calling thread; only the Lua reply is posted.
     */
    public static void hasLiuHai() {
        boolean hwLiuHai = hasNotchAtHuawei(_superSDKManager._activity);
        boolean vivoLiuHai = hasNotchAtVivo(_superSDKManager._activity);
        boolean oppoLiuHai = hasNotchAtOPPO(_superSDKManager._activity);
        boolean miLiuHai = hasNotchAtMi(_superSDKManager._activity);
        final String isSetLiuHai;
        if (oppoLiuHai || vivoLiuHai || hwLiuHai || miLiuHai) {
            isSetLiuHai = "1";
        } else {
            isSetLiuHai = "0";
        }

        _superSDKManager._activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, _superSDKManager.getFuncMsg("hasLiuHai", isSetLiuHai));
            }
        });

    }

    public static final int VIVO_FILLET = 8;
    /**
     * Flag value passed to isFeatureSupport by hasNotchAtVivo.
     */
    public static final int VIVO_NOTCH = 32;

    /**
     * Looks up a vendor class by reflection and calls its static isFeatureSupport with VIVO_NOTCH.
     * On devices without that class the lookup throws and the result stays false.
     */
    public static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        } finally {
            // Returning from finally hands back ret in every case, so any exception is swallowed
            // and yields false.
            return ret;
        }
    }

    /**
     * A plain package-manager query for a vendor system feature name; devices without that feature
     * return false.
     */
    public static boolean hasNotchAtOPPO(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Calls the static hasNotchInScreen on a vendor class found by reflection. The receiver
     * argument is ignored for a static method, and any lookup or call failure leaves ret false.
     */
    public static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtHuawei Exception");
        } finally {
            return ret;
        }
    }

    public static boolean hasNotchAtMi(Context context) {
        return false;
    }


    public static void showLogo() {
    }

    /**
     * Passes the language as "language", then registers the view-appear listener so that later
     * state changes reach onYZPStateChanged.
     */
    public static void YZPInit(String params) {

        Map map = new HashMap<String, String>();
        map.put("language", params);
        SuperSDK.invoke("social", "YZPInit", map);
        YZPStateListener();
    }

    /**
     * Adds the osdkTicket from the last successful login to a game-data snapshot; before any login
     * the ticket is null. The result arrives in onYZPLoginOver.
     */
    public static void YZPLogin(String avatarIdentity) {
        Map<String, String> map = formatGameData(_superSDKManager.mGameData);
        map.put("osdk_ticket", osdkTicket);//登录返回的osdk_ticket

        map.put("avatar_identity", avatarIdentity);
        SuperSDK.invoke("social", "YZPLogin", map);
    }

    public static void showGuestRealNameView() {
        Map map = new HashMap<String, String>();
        map.put("isClosed", "2");
        SuperSDK.invoke("platform", "showGuestRealNameView", map);
    }

    private static boolean YZPAvailable() {
        return SuperSDK.invokeBool("social", "YZPAvaliable", null);
    }

    private static void YZPShow() {
        SuperSDK.invoke("social", "YZPShow", null);
    }

    private static void YZPClose() {
        SuperSDK.invoke("social", "YZPClose", null);
    }

    private static void YZPLogout() {
        SuperSDK.invoke("social", "YZPLogout", null);
    }

    private static void YZPStateListener() {
        // Called by YZPInit; its results come back through the YZPSetViewAppearListener branch of
        // the listener.
        SuperSDK.invoke("social", "YZPSetViewAppearListener", null);
    }

    /**
     * Receives every listener result that matches no branch; they are dropped.
     */
    static void otherCallBack(String result) {

    }


    /**
     * Wraps an event name and its param as one JSON string. For example, ("getPhoneModel", "X1")
     * becomes {"event":"getPhoneModel","param":"X1"}. If building the JSON throws, it returns ""
     * and Lua gets an empty string.
     */
    public String getFuncMsg(String event, String param) {
        try {
            JSONObject callFuncMsg = new JSONObject();
            callFuncMsg.put("event", event);

            callFuncMsg.put("param", param);
            return callFuncMsg.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Flattens GameData into the snake_case keys the SDK calls take, filling fields the game does
     * not track with fixed defaults. A new map is built on each call, so callers such as
     * openH5Views and YZPLogin can add keys without affecting later calls. opSid and
     * roleCreateTime fall back to "" when missing; power, partyid and partyname come from static
     * fields and are null until setGameData ids 10 to 12 set them.
     */
    static Map<String, String> formatGameData(GameData gameData) {
        final String roleId = gameData.getRoleId();
        final String roleName = gameData.getRoleName();
        final String roleLevel = gameData.getRoleLevel();
        final String serverId = gameData.getServerId();
        final String serverName = gameData.getServerName();
        final String opSid = gameData.getData("opSid", "");
        final String roleCreateTime = gameData.getData("roleCreateTime", "");
        Map<String, String> value = new HashMap<String, String>();
        value.put("role_id", roleId);
        value.put("role_name", roleName);
        value.put("level", roleLevel);
        value.put("vip_grade", "0");
        value.put("server_id", serverId);
        value.put("server_name", serverName);
        value.put("opSid", opSid);
        value.put("roleCreateTime", roleCreateTime);
        value.put("professionid", "");
        value.put("profession", "");
        value.put("gender", "");
        value.put("power", roleAbility);
        value.put("balance", "0");
        value.put("partyid", guildID);
        value.put("partyname", guildName);
        value.put("partyroleid", "");
        value.put("partyrolename", "");
        value.put("friendlist", "[]");
        value.put("isNewPlayer", "true");
        return value;
    }

}
