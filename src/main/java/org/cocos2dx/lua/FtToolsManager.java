/*
 * Static bridge between the game's Lua code and Android features: a web page, the clipboard, the
 * gravity sensor, the battery level and the crash file. Lua registers one function handle with
 * lua_setCallBack. Events go back to that handle as JSON strings, with a handle of 0 meaning
 * events are dropped. setActivity and initSensor must run before the methods that use _activity
 * and the sensor manager. Most events are posted to the GL thread; saveCrashFile instead calls Lua
 * on whatever thread invokes it.
 */
package org.cocos2dx.lua;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.webURL.WebActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class FtToolsManager
{
	/**
	 * Lua function handle. The default 0 means none is registered, and every event is dropped.
	 */
	private static int lua_CallBack;
	/**
	 * Changed only by setCrashLogPath; saveCrashFile leaves it untouched.
	 */
	private static String _crashFilePath;
	private static AppActivity _activity;
	private static SensorManager _sensorManager;
	private static Sensor _gravitySensor;
	/**
	 * Reset to empty on each sensor event, so a failed JSON build sends an empty string.
	 */
	private static String _sensorMsg = "";
	
	public static void setActivity(AppActivity activity)
	{
		_activity = activity;
	}
	
	public static String getCrashFilePath()
	{
		return _crashFilePath;
	}
	
	public static void initSensor(SensorManager manager , Sensor sensor)
	{
		_sensorManager = manager;
		_gravitySensor = sensor;
	}
	
	public static void startGravityAnimate()
	{
		// Removing first means a second start still leaves exactly one registration.
		stopGravityAnimate();
		// The activity is the SensorEventListener, so sensor events go to AppActivity.
		_sensorManager.registerListener(_activity, _gravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	public static void stopGravityAnimate()
	{
		_sensorManager.unregisterListener(_activity);
	}

	public static void crashFunc() {
		Log.i("ct", "crashFunc come in ");
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Dereferencing null raises a NullPointerException on the UI thread, and the app
				// ends with an uncaught exception.
				String s = null;
				s.toString();
			}
		});
	}
	
	public static void setCrashLogPath(String path) {
	    _crashFilePath = path;
	}
	
	public static void loadWebURL(final String url) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(_activity, WebActivity.class);
				//必须指定bindModel的类型
				intent.putExtra("model", "org.cocos2dx.lua.webURL.WebModel");
				//指定启动加载的链接
				intent.putExtra("url", url);
				// The page is not shown as a dialog. SINGLE_TOP reuses a WebActivity already on
				// top instead of stacking another.
				intent.putExtra("theme_dialog", false);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				_activity.startActivity(intent);
			}
		});
	}
	
	public static void lua_setCallBack(int luaFunc) {
		Log.i("rider", "luaCallbackFun "+luaFunc);
		lua_CallBack = luaFunc;
	}
	
	public static void getBatteryLevel() {
		// Sends the receiver's static level as decimal text; for example, 57 becomes param "57".
		callBackLua("getBatteryLevel", ""+BatteryBroadCastReceiver.batteryLevel);
	}
	
	private static void callBackLua(final String event, final String valueStr) {
		if (lua_CallBack == 0){
			return;
		}

		// lua层回调
		_activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Lua runs on the GL thread, so the call is posted there instead of running on the
				// caller's thread.
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, getFuncMsg(event,valueStr));
			}
		});
	}
	
	public static void saveCrashFile(String filePath) {
		Log.i("ct", "saveCrashFile come in ");
		Log.i("ct", "" + filePath);
		Log.i("ct", "lua_callback is " + lua_CallBack);
		if (lua_CallBack == 0){
			return;
		}
		Log.i("ct", "aaaaaaaaaaaaaaaaaa");
		Log.i("ct", getFuncMsg("saveCrashFile", filePath));
		// Called directly, not posted to the GL thread, so Lua runs on the crash callback's
		// thread.
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack,getFuncMsg("saveCrashFile", filePath));
		Log.i("ct", "bbbbbbbbbbbbbbbbbbb");
	}
	
	/**
	 * For example, ("getBatteryLevel", "57") gives {"event":"getBatteryLevel","param":"57"}. A
	 * null valueStr removes the param key, and a JSONException yields an empty string.
	 */
	private static String getFuncMsg(String func, String valueStr){
		String  jsonStr = "";
		try {
			JSONObject jsobj = new JSONObject();
			jsobj.put("event", func);
			jsobj.put("param", valueStr);
			jsonStr = jsobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
	
	public static void sensorChange(float elevateChangeX, float elevateChangeY, float elevateChangeZ)
	{
		if (lua_CallBack == 0){
			return;
		}
		// X and Y are negated and Z is ignored; for example, x 1.5 is sent as -1.5. A NaN value
		// makes put throw, so the message stays empty.
		elevateChangeY *= -1.f;
		elevateChangeX *= -1.f;
			
		_sensorMsg = "";
		try {
			JSONObject jsobj = new JSONObject();
			jsobj.put("event", "GravityRotationEvent");
			jsobj.put("x", elevateChangeX);
			jsobj.put("y", elevateChangeY);
			_sensorMsg = jsobj.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// lua层回调
		final String message = _sensorMsg;
		_activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, message);
			}
		});
	}

	public static void copyToClipboard(final String text) {
		try {
			final Runnable copyToClipboard = new Runnable() {
				@Override
				public void run() {
					// Takes the context from AppActivity.getContext rather than from _activity.
					ClipboardManager cm = (ClipboardManager) AppActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setPrimaryClip(ClipData.newPlainText("Copied Text", text));
				}
			};
			_activity.runOnUiThread(copyToClipboard);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
