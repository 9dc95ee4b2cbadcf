/*
 * Sets up the app's Android side when the activity is created: every manager gets the activity
 * before any of them initialises, and the accelerometer, battery level and activity results are
 * passed on to them.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The activity Android starts: hands itself to every manager and sets them going.
 */
public class AppActivity extends Cocos2dxActivity implements SensorEventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires super.onCreate; the managers below are set up after it.
        super.onCreate(savedInstanceState);
        SuperSDKManager.getSuperSDKManager().setActivity(this);
        PushManager.getManager().setActivity(this);
        SpeechSDKManager.getSpeechSDKManager().setActivity(this);
        FtToolsManager.setActivity(this);
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor gives null on a device without an accelerometer.
        FtToolsManager.initSensor(sensorManager, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));

        SuperSDKManager.initSDKForOnCreate();
        SuperADManager.init(this);
        BuglyHelper.init(this);
        PushManager.init();
        // Battery changes are sticky, so registering delivers the last level at once.
        registerReceiver(new BatteryBroadCastReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For the accelerometer these are x, y and z in m/s².
        FtToolsManager.sensorChange(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SuperSDKManager.getSuperSDKManager().onActivityResult(requestCode, resultCode, data);
    }
}
