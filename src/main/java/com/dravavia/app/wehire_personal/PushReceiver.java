/*
 * Listens to JPush broadcasts and re-sends only the notification-opened one as a new app broadcast
 * carrying the original extras.
 */
package com.dravavia.app.wehire_personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Hands a push notification that the user opened to MainActivity as MESSAGE_RECEIVED_ACTION.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other action is ignored.
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent message = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            // putExtras copies all extras of the incoming intent, so the receiver sees the
            // notification's fields under the same keys.
            message.putExtras(intent);
            context.sendBroadcast(message);
        }
    }
}
