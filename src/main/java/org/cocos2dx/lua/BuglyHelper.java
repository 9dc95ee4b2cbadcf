/*
 * Reports crashes and handled errors through the Bugly CrashReport library. init stores the
 * activity and registers a callback that runs when a crash starts. The callback fills the shared
 * infos map with the package version and every Build field, writes that map and the crash details
 * to crash.log in the app's files directory, and passes the path to FtToolsManager.saveCrashFile.
 * It then returns the map to the library as extra key-value data. reportException wraps
 * script-side error details in a Throwable for postCatchedException and can finish the activity.
 * init must run first, because the other methods read s_context.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class BuglyHelper
{
	//bugly AppId
	static final String APP_ID = "YOUR_BUGLY_APP_ID";

	/**
	 * Set by init. saveCrashInfo2File reads its files directory and reportException finishes it. A
	 * reportException call with quit set leaves this null until init runs again.
	 */
	static Activity s_context;
	/**
	 * Filled by collectDeviceInfo and read by saveCrashInfo2File and the crash callback. Each
	 * crash overwrites entries by key, and nothing ever clears the map.
	 */
	static Map<String, String> infos = new HashMap<String, String>();

	public static void init(Activity c) {
		s_context = c;
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(s_context);
		strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

			@Override
			public Map<String, String> onCrashHandleStart(int type, String error,
					String message, String stack) {
				Log.i("ct", "onCrashHandleReport come in ");
				// Must come before the file is written, because saveCrashInfo2File dumps whatever
				// infos holds at that moment.
				collectDeviceInfo(s_context);
				String path = saveCrashInfo2File(type, error, message, stack);
				Log.i("ct", "onCrashHandleReport come in " + path);
				// The path is null when writing failed. saveCrashFile forwards it to Lua only if a
				// Lua callback handle is registered.
				FtToolsManager.saveCrashFile(path);
				Log.i("ct", "onCrashHandleReport end !! ");
				return infos;
			}

			@Override
			public byte[] onCrashHandleStart2GetExtraDatas(int type, String error,
					String message, String stack) {
				try {
					// Fixed bytes attached to every report. Returning null on an encoding failure
					// means no extra data.
					return "Extra data.".getBytes("UTF-8");
				} catch (Exception e) {
					return null;
				}
			}

		});

		// The callback is active only after this call registers the strategy with the library.
		CrashReport.initCrashReport(s_context, APP_ID, false, strategy);
	}

	public static void reportException(int category, String name, String reason,
			String callStack, String extraInfo, boolean quit) {
		// Puts each field on its own line; for example, category 3 and name "E" start the message
		// with "category: 3\nname: E".
		String message = String.format("category: %d\nname: %s\nreason: %s\ncallStack: %s\nextraInfo: %s",
			category, name, reason, callStack, extraInfo);
		Throwable tr = new Throwable(message);
		Log.i("ct", "reportException " + message);
		// The Throwable is posted, not thrown. Its own stack is this method's, so the script stack
		// travels only inside the message.
		CrashReport.postCatchedException(tr);
		if (quit) {
			s_context.finish();
			s_context = null;
		}
	}

	public static void collectDeviceInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
			PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is stored as the literal text "null".
				String versionName = pi.versionName == null ? "null"
				: pi.versionName;
				String versionCode = pi.versionCode + "";
				infos.put("versionName", versionName);
				infos.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("CrashHandlebar", e.toString());
		}
		// Reflects every declared field of Build into infos under the field's name, reading static
		// values with a null receiver. A field whose value is null makes toString throw; the
		// exception is caught and logged, and that field is skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {        
				field.setAccessible(true);
				infos.put(field.getName(), field.get(null).toString());
			} catch (Exception e) {
			  Log.e("CrashHandler", e.toString());
			}
		}
	}

	public static String saveCrashInfo2File(int type, String error, String message,
			String stack) {
		StringBuffer sb = new StringBuffer();
		// HashMap iteration order is not fixed, so the key=value lines come out in no set order,
		// followed by the four crash lines.
		for (Map.Entry<String, String> entry : infos.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}       
		sb.append("crashType = " + type + "\n");
		sb.append("errorType = " + error + "\n");
		sb.append("errorMessage = " + message + "\n");
		sb.append("errorStack = " + stack + "\n");
		String filesPath = s_context.getFilesDir().getAbsolutePath();
		// Fixed name: FileOutputStream without append truncates the file, so each crash replaces
		// the previous log.
		String crashFileName = filesPath + "/" + "crash.log";
		Log.i("ct", "crashFileName " + crashFileName);
		File dir = new File(filesPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			try (FileOutputStream fos = new FileOutputStream(crashFileName)) {
				// getBytes() uses the platform default charset.
				fos.write(sb.toString().getBytes());
			}
			return crashFileName;
		} catch (FileNotFoundException e) {
			Log.e("ct", "an FileNotFoundException occured when write crashfile to sdcard", e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("ct", "an IOException occured when write crashfile to sdcard", e);
			e.printStackTrace();
		}
		// Reached only after a write error. A null return tells the caller that no file was
		// written.
		return null;
	}


	/**
	 * Names crash type codes 0 to 6 by source and declares the same two abstract methods that init
	 * implements on the library's own CrashHandleCallback class.
	 */
	public static abstract class CrashHandleCallback {
		 
		public static final int CRASHTYPE_JAVA_CRASH = 0;
	 
		public static final int CRASHTYPE_JAVA_CATCH = 1;
	 
		public static final int CRASHTYPE_NATIVE = 2;
	 
		public static final int CRASHTYPE_U3D = 3;
	 
		public static final int CRASHTYPE_ANR = 4;
	 
		public static final int CRASHTYPE_COCOS2DX_JS = 5;
	 
		public static final int CRASHTYPE_COCOS2DX_LUA = 6;
	 
		/**
		 * CrashHandleCallback 可以编写回调方法，监听Crash事件。
		 *
		 * @param crashType Crash类型
		 * @param errorType error类型
		 * @param message crash信息
		 * @param stack crash时的堆栈信息
		 */
		public abstract Map<String, String> onCrashHandleStart(int crashType, String errorType, String message, String stack);
	 
		/**
		 * 返回crash时附加的数据。
		 *
		 * @param crashType Crash类型
		 * @param errorType error类型
		 * @param message crash信息
		 * @param stack crash时的堆栈信息
		 * @return null 如果没有数据增加
		 */
		public abstract byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String message, String stack);	
	}
}
