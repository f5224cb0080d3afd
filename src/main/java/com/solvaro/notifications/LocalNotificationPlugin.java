/*
 * Schedules and cancels one-shot alarms that broadcast an intent to AlarmReceiver carrying a
 * decoded message and an offset request code. register Base64-decodes the message as UTF-8 and
 * stores it and the offset code as extras. It wraps the intent in a broadcast PendingIntent keyed
 * by that code and hands it to AlarmManager to fire at now plus the delay. cancel rebuilds the
 * same PendingIntent from the same offset code, so AlarmManager can match it and remove the alarm.
 * Both methods take their context from UnityPlayer.currentActivity.
 */
package com.solvaro.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class LocalNotificationPlugin{
	
	public  static final String TAG = LocalNotificationPlugin.class.getSimpleName();
	//======================================================================================
	// CONSTANTS
	//======================================================================================
	
	public static final String MESSAGE_EXTRA = "message";
	/**
	 * Carries the offset code; NotificationJobIntentService reads it back to derive the request
	 * code of its tap intent.
	 */
	public static final String REQUEST_EXTRA = "requestCode";

	/**
	 * Added to every caller code in both register and cancel, so caller id 3 becomes 103 in both
	 * places and the two stay matched.
	 */
	public static final int REQUEST_ID = 100;

	private static Intent getNotificationIntent(Context c){
		return new Intent(c, AlarmReceiver.class);
	}
		
	/**
	 * FLAG_UPDATE_CURRENT makes a repeat registration with the same code reuse the existing
	 * PendingIntent and overwrite its extras, so it replaces the earlier alarm rather than adding
	 * another.
	 */
	private static PendingIntent getPendingIntent(Intent intent, int requestId){
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		return PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Without isExact, the alarm is scheduled inside an inexact window.
	 */
	public static void register(String message, float delayInHours, float durationInHour, int requestId) {
		register(message, delayInHours, durationInHour, requestId, false);
	}

	public static void register(String message, float delayInHours, float durationInHour, int requestId, boolean isExact) {
		requestId +=REQUEST_ID;
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		Intent intent = getNotificationIntent(context);
		// The message arrives Base64-encoded and is turned back into UTF-8 text before it is
		// stored as an extra.
		byte[] decoded = Base64.decode(message, Base64.DEFAULT);
		String decodedMessage = null;
		try {
			decodedMessage = new String(decoded,"UTF-8");

			intent.putExtra(MESSAGE_EXTRA, decodedMessage);
			intent.putExtra(REQUEST_EXTRA, requestId);
			PendingIntent pendingIntent = getPendingIntent(intent, requestId);

			Calendar calendarBegin = Calendar.getInstance();
			// The delay is rounded to whole minutes, e.g. 1.5 hours gives 90 minutes and 0.01
			// hours gives 0.6, which rounds to 1 minute.
			calendarBegin.add(Calendar.MINUTE, Math.round(delayInHours * 60));

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Before KitKat, set() is already exact, so isExact has no effect there.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				alarmManager.set(AlarmManager.RTC_WAKEUP, calendarBegin.getTimeInMillis(), pendingIntent);
			} else {
				if(isExact) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// From Marshmallow on, this variant also fires while the device is in Doze
						// idle.
						alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendarBegin.getTimeInMillis(), pendingIntent);
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarBegin.getTimeInMillis(), pendingIntent);
					}
				} else {
					// The window starts at the trigger time; its length is the duration in
					// minutes, e.g. 2 hours gives a 120-minute window, while zero or a negative
					// duration gives a 365-day window.
					Calendar calendarEnd = (Calendar) calendarBegin.clone();

					if (durationInHour > 0) {
						calendarEnd.add(Calendar.MINUTE, Math.round(durationInHour * 60));
					} else {
						calendarEnd.add(Calendar.HOUR, 365 * 24);
					}

					// setWindow takes the window's length, not its end.
					alarmManager.setWindow(AlarmManager.RTC_WAKEUP, calendarBegin.getTimeInMillis(), calendarEnd.getTimeInMillis() - calendarBegin.getTimeInMillis(), pendingIntent);
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Only an encoding failure is caught, and in that case nothing is scheduled.
			e.printStackTrace();
		}
	}
	
	public static void cancel(int requestId){
		// The same offset is used as in register, so cancel(3) targets the alarm registered with
		// id 3.
		requestId +=REQUEST_ID;
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = getNotificationIntent(context);
		PendingIntent pendingIntent;
		try {
			// A PendingIntent with the same component and code matches the registered one, even
			// though its extras differ.
			pendingIntent = getPendingIntent(intent, requestId);
			alarmManager.cancel(pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
