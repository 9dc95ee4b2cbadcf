package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives PushManager's broadcasts: a due alarm shows its own text, and a tapped
 * notification opens the game.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.yaowei.push.action.ACTION_OPEN_ALARM_RECEIVED".equals(intent.getAction())) {
            PushManager.addPushNotify(intent.getStringExtra("content"));
        } else if ("com.yaowei.push.action.ACTION_OPEN_NOTIFY_RECEIVED".equals(intent.getAction())) {
            Intent open = new Intent(context, AppActivity.class);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        }
    }
}
