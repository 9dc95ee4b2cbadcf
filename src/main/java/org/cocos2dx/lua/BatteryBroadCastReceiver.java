/*
 * Keeps the battery level as a percent from battery-changed broadcasts.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery level, in percent, from the battery-changed broadcast.
 */
public class BatteryBroadCastReceiver extends BroadcastReceiver {

    public static int batteryLevel;

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percent of the scale: 30 of 200 gives 15; missing extras give 0 of 100.
        batteryLevel = level * 100 / scale;
    }
}
