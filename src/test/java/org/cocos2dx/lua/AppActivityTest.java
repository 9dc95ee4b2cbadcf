/*
 * Starts the app on the test host and checks that startup tracks the ad event, that two calls from
 * Lua answer back, and that a battery broadcast updates the level.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest extends Host {

    @Test
    public void startHandsTheActivityToEveryManager() throws Exception {
        AppActivity activity = start();
        assertEquals("ad_open", invoked("advert.track").getString("event_id"));
        FtToolsManager.lua_setCallBack(7);
        SuperSDKManager.lua_setCallBack(5);
        SuperSDKManager.getPackageName();
        FtToolsManager.getBatteryLevel();
        settle();
        // 76 comes from the battery broadcast Host sends before start.
        assertEquals(List.of("getPackageName com.uuzu.nslm2", "getBatteryLevel 76"), events());

        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
        settle();
        // 30 of a scale of 200 is 15 percent.
        assertEquals(15, BatteryBroadCastReceiver.batteryLevel);
    }
}
