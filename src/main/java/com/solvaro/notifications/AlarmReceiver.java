/*
 * Passes each fired alarm's intent, unchanged and with all its extras, to
 * NotificationJobIntentService's work queue; the receiver does nothing else.
 */
package com.solvaro.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that LocalNotificationPlugin schedules and hands them, with their message
 * and request code, to NotificationJobIntentService.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationJobIntentService.enqueueWork(context, intent);
    }
}
