/*
 * Handles each alarm broadcast by running the notification manager's alarm work and then
 * scheduling the next alarm.
 */
package com.calvotor.vtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        VTCNotificationManager notiManager = new VTCNotificationManager(context);
        notiManager.onAlarm();
        notiManager.setAlarm();
    }
}
