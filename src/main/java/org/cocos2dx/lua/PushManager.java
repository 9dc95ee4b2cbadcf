/*
 * Schedules local notifications with AlarmManager and shows them with NotificationCompat. Calls
 * must follow this order: getManager creates the singleton, setActivity gives it the activity, and
 * init fetches the AlarmManager. Every other static method goes through _manager._activity.
 * addPush sets a one-shot alarm whose broadcast carries the text. addPushNotify shows a
 * notification and removes its text from messages. removePushAll cancels the alarms and
 * removeNotifyPushAll clears shown notifications.
 */
package org.cocos2dx.lua;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.game.sdk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PushManager {

	/**
	 * A single request code means every notification shares one PendingIntent, which
	 * FLAG_UPDATE_CURRENT refreshes each time.
	 */
	public static final int INTENT_REQUEST_CODE = 1009;
	/**
	 * Raised after each alarm, so every alarm gets its own request code and its PendingIntent does
	 * not replace an earlier one.
	 */
	public static int alarmId = 200;
	/**
	 * Raised after each notification, so a new one appears beside earlier ones instead of
	 * replacing them.
	 */
	public static int notifyId = 100;

	public static AlarmManager alarmManager;
	/**
	 * Texts of the pending alarms, oldest first; each alarm's intent carries its own.
	 * pendingIntents keeps each alarm's PendingIntent so removePushAll can cancel them. Both live
	 * only in process memory.
	 */
	public static ArrayList<String> messages = new ArrayList<String>();
	public static ArrayList<PendingIntent> pendingIntents = new ArrayList<PendingIntent>();

	public static boolean isFirst = true;

	/**
	 * An empty value makes getAppName fall back to the resource string.
	 */
	public static String appName = "";

	private static PushManager _manager;
	private static final String TAG = AppActivity.class.getSimpleName();
	private Cocos2dxActivity _activity;

	public static PushManager getManager() {
		if (_manager == null) {
			_manager = new PushManager();
		}
		return _manager;
	}


	public void setActivity(Cocos2dxActivity activity) {
		_activity = activity;
	}

	public static void init() {
		// Needs getManager and setActivity first; otherwise _manager or its activity is null.
		alarmManager = (AlarmManager) _manager._activity
				.getSystemService(Context.ALARM_SERVICE);
	}

	public static void addPush(String key, String content, int delayTime) {
		Log.i(TAG, "addPush==========================");

		Intent intent = new Intent(
				"com.yaowei.push.action.ACTION_OPEN_ALARM_RECEIVED");
		intent.putExtra("content", content);

		// alarmId serves as the request code. With FLAG_UPDATE_CURRENT, a reused id would
		// overwrite the extras of an earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				_manager._activity.getApplicationContext(), alarmId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		pendingIntents.add(pendingIntent);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The zone changes only field views, not the instant, so the alarm fires delayTime seconds
		// from now; for example, 3600 fires an hour later.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		calendar.add(Calendar.SECOND, delayTime);
		Log.d(TAG, "addPush===========alarmManager===============");
		// RTC_WAKEUP wakes the device when the wall-clock time is reached.
		alarmManager.set(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), pendingIntent);

		messages.add(content);
		alarmId++;
	}

	public static void addPushNotify(String message) {
		String title = "";
		String content = "游戏有新内容了,快来查看吧!";

		// Shows the text that the due alarm carries and drops it from the queue. Without one the
		// default text is shown.
		if (message != null) {
			content = message;
			// remove(Object) drops only the first equal string, so two alarms with the same text
			// need two notifications to clear both.
			messages.remove(message);
		}

		PendingIntent pendingIntent = _manager.getPendingIntent(_manager._activity.getApplicationContext());
		PushManager
				.showNotify(_manager._activity.getApplicationContext(),
						notifyId, title, content, "", "", pendingIntent, 0);

		notifyId++;
	}

	public static void removeNotifyPushAll() {
		NotificationManager manager = (NotificationManager) _manager._activity
				.getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears shown notifications only; scheduled alarms stay until removePushAll.
		manager.cancelAll();
	}

	public static void removePushAll() {
		// Cancels only alarms recorded in this process, because the list lives in memory.
		for (int i = 0; i < pendingIntents.size(); i++) {
			alarmManager.cancel(pendingIntents.get(i));
		}

		messages.clear();
		pendingIntents.clear();
	}

	public PendingIntent getPendingIntent(Context cxt) {
		Intent notifyIntent = new Intent(
				"com.yaowei.push.action.ACTION_OPEN_NOTIFY_RECEIVED");
		Bundle pushBundle = new Bundle();
		// Restricts the broadcast to this app's own package.
		notifyIntent.setPackage(cxt.getPackageName());
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notifyIntent.putExtras(pushBundle);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(cxt,
				INTENT_REQUEST_CODE, notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	public static void showUPushNotify(Context context, int notifyId,
			String title, String content) {

	}

	public static void setPushState(int s) {

	}

	public static void showNotify(Context cxt, int notifyId, String title,
			String message, String description, String ube_push_info,
			PendingIntent pendingIntent, int delayTime) {
		Log.e("test", Build.VERSION.SDK_INT + "");
		int version = Build.VERSION.SDK_INT;

		Log.e("test", "21");
		String contentTitle = title;
		// An empty or null title falls back to the app name for both the title and the ticker.
		if (TextUtils.isEmpty(title)) {
			contentTitle = getAppName(cxt);
		}
		NotificationManager manager = (NotificationManager) cxt
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				cxt);
		builder.setContentTitle(contentTitle);
		builder.setContentText(message);
		builder.setContentIntent(pendingIntent);
		builder.setTicker(contentTitle);
		// addPushNotify passes 0, so the shown time is the current time.
		builder.setWhen(delayTime + System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setOngoing(false);
		// Default sound, vibration and lights.
		builder.setDefaults(Notification.DEFAULT_ALL);
		// From Lollipop on, the same intent also serves as a non-high-priority full-screen intent,
		// and a chronometer is shown.
		if (version >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setFullScreenIntent(pendingIntent, false);
			builder.setUsesChronometer(true);
		}
		builder.setSmallIcon(R.mipmap.back_icon);
		// When the icon id is 0 or cannot be decoded, decodeResource returns null and no large
		// icon is set.
		Bitmap largeIcon = BitmapFactory.decodeResource(
				cxt.getResources(), getAppIconId(cxt));
		if (largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		}

		Notification notification = builder.build();
		manager.notify(notifyId, notification);
	}

	public static String getAppName(Context cxt) {
		// An empty string acts as the marker for no name set through setAppName.
		if (!"".equals(appName)) {
			return appName;
		} else {
			return cxt.getString(com.uuzu.nslm2.R.string.push_name); // 应用名称
		}
	}

	public static void setAppName(String name) {
		appName = name;
	}

	public static int getAppIconId(Context cxt) { // 获取Application图标Id
		int appIcon = 0;
		try {
			PackageManager pm = cxt.getApplicationContext()
					.getPackageManager();
			// The icon resource id from the manifest; it stays 0 when the package lookup fails.
			appIcon = pm.getApplicationInfo(cxt.getPackageName(),
					PackageManager.GET_META_DATA).icon;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (appIcon == 0) {
			Log.e(TAG, "error: appIcon is null");
		}

		return appIcon;
	}
}
