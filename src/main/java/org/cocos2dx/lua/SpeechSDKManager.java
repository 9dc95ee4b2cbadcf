/*
 * Lua-facing wrapper around SpeechSdk voice messages: record, upload, download, play and
 * transcription. Every public call except startPlay posts its SpeechSdk call to the UI thread.
 * Results of recording, upload, failed download and failed playback go back as JSON to the handle
 * set by lua_setCallBack, posted on the GL thread. setActivity, called on the instance from
 * getSpeechSDKManager, must run before any other call, and init passes that activity to SpeechSdk.
 * One flow is startRecord, stopRecord, then upload the returned path; a receiver calls download
 * with the fileID, which plays the file on success.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.elvano.imsdk.speech.SpeechSdk;
import com.elvano.imsdk.speech.callback.SAudioCallBack;
import com.elvano.imsdk.speech.callback.SHttpCallBack;
import com.elvano.imsdk.speech.callback.SPlayCallBack;
import com.elvano.imsdk.speech.callback.STranslateCallBack;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechSDKManager
{
	/**
	 * The default 0 means no handle is registered, and every result is dropped.
	 */
	private static int lua_CallBack;
	private static Cocos2dxActivity _activity;
	private static SpeechSDKManager _speechSDKManager = null;
	static int s_callback = 0;

	static public SpeechSDKManager getSpeechSDKManager() {
		if (_speechSDKManager == null) {
			_speechSDKManager = new SpeechSDKManager();
		}
		return _speechSDKManager;
	}

	public static void lua_setCallBack(int luaFunc) {
		Log.i("rider", "luaCallbackFun "+luaFunc);
		lua_CallBack = luaFunc;
	}
	
	private static void callBackLua(final String value) {
		if (lua_CallBack == 0){
			return;
		}

		// lua层回调
		_activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// value is the JSON event string built by the calling callback.
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, value);
			}
		});
	}

	/**
	 * An instance method, but it sets the static activity that every static call here uses.
	 */
	public void setActivity(Cocos2dxActivity activity) {
		_activity = activity;
	}

	public static void init() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//初始化
				SpeechSdk.getInstance().init(_activity);
			}
		});
	}

	public static void setHost(final String host,final String srcName,final int port) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// SpeechSdk takes the port before srcName, the reverse of this method's order.
				SpeechSdk.getInstance().setHost(host,port,srcName);
			}
		});
	}

	public static void startRecord() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//开始录制
				// Volume updates are ignored. On completion Lua gets START_RECORD_COMPLETE with
				// filePath, code and time (the reported length).
				SpeechSdk.getInstance().startRecord(new SAudioCallBack() {
					@Override
					public void onLoading(Double volume) {
					}
					@Override
					public void onCompleted(int resultCode, String resultMessage, int length, String filePath) {
						// Remains empty if building the JSON fails, and Lua then receives an empty
						// string.
						String jsonStr = "";
						try {
							JSONObject jsobj = new JSONObject();
							jsobj.put("event", "START_RECORD_COMPLETE");
							jsobj.put("filePath", filePath);
							jsobj.put("code", resultCode);
							jsobj.put("time", length);
							jsonStr = jsobj.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callBackLua(jsonStr);
					}
				});
			}
		});
	}

	//停止录制
	public static void stopRecord() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SpeechSdk.getInstance().stopRecord();
			}
		});
	}

	public static void transRecord(final String path) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SpeechSdk.getInstance().transRecord(path, new STranslateCallBack() {
					@Override
					public void onCompleted(int resultCode, String resultMessage, String resultContent, String filePath) {
						//语音识别 返回 内容结果
						if (1 == resultCode){
							//请求成功
							Log.e("result","success ");
						}else{
							//请求失败
							Log.e("result","error ");
						}
					}
				});
			}

		});
	}

	public static void upload(final String path) {
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SpeechSdk.getInstance().upload(path, new SHttpCallBack() {
					@Override
					public void onCompleted(int resultCode,String resultMessage,String resultContent) {
						//上传音文件结束，成功时返回音频文件id，根据这个id下载
						Log.e("result", "上传结束：" + resultCode);

						String jsonStr = "";
						try {
							JSONObject jsobj = new JSONObject();
							jsobj.put("event", "UPLOAD_COMPLETE");
							// The code goes to Lua unchanged, so the Lua side must check it before
							// using fileID.
							jsobj.put("fileID", resultContent);
							jsobj.put("code", resultCode);

							jsonStr = jsobj.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						callBackLua(jsonStr);
					}
				});
			}
		});
	}

	public static void download(final String fileId) {
		Log.e("result", "fileId == " + fileId);
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SpeechSdk.getInstance().download(fileId, new SHttpCallBack() {
					@Override
					public void onCompleted(int resultCode, String resultMessage, String filePath) {
						//下载文件成功，filePath是播放地址
						Log.e("result", "下载结束 自动播放");
						Log.e("result", "code = " + resultCode);
						// On code 1 the file is played at once; any other code sends
						// DOWNLOAD_ERROR with that code and no path.
						if(resultCode == 1) {
							startPlay(filePath);
						}else {
							//失败 不执行后续操作
							String jsonStr = "";
							try {
								JSONObject jsobj = new JSONObject();
								jsobj.put("event", "DOWNLOAD_ERROR");
								jsobj.put("code", resultCode);
								
								jsonStr = jsobj.toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							callBackLua(jsonStr);
						}
					}
				});
			}
		});
	}

	//开始播放音频
	public static void startPlay(final String path) {
		// Not posted to the UI thread. It runs on the caller's thread, which is the SDK callback
		// thread when called from download.
		SpeechSdk.getInstance().startPlay(path, new SPlayCallBack() {
			@Override
			public void onCompleted(int resultCode, String resultMessage) {
				// Code 1 and -1061 are only logged. Only -1060 reaches Lua, and any other code
				// does nothing.
				if(1 == resultCode) {
					//播放成功
					Log.e("result", "播放成功");
				}else if (-1061 == resultCode){
					//播放中断
					Log.e("result", "播放中断");
				}else if (-1060 == resultCode){
					//播放失败
					Log.e("result", "播放失败");

					String jsonStr = "";
					try {
						JSONObject jsobj = new JSONObject();
						// The event carries no code, so Lua learns only that playback failed.
						jsobj.put("event", "PLAY_SPEECH_ERROR");
						
						jsonStr = jsobj.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callBackLua(jsonStr);
				}
			}
		});
	}

	public static void stopPlay() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//停止播放
				SpeechSdk.getInstance().stopPlay();
			}
		});
	}

	//模块结束
	public static void destroy() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SpeechSdk.getInstance().destroy();
			}
		});
	}

}
