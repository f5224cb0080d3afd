/*
 * Plays one session through every plug-in in turn (analytics, Remote Config, push token and
 * message, then a local notification) and prints the results instead of asserting them. Answers to
 * the game are read back as Unity-tagged log entries, and notifications from the notification
 * manager's shadow. Each step that finishes on another thread or on the main looper is followed by
 * a looper idle, and the token step polls until its two answers have arrived.
 */
package com.solvaro.notifications;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.solvaro.firebase.FirebasePlugin;
import com.solvaro.firebase.MessagingService;
import com.solvaro.onelink.OneLinkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start: plays the Unity game that loads the plug-in. Android's part (the activity, the
 * services, the alarm) is Robolectric's; this calls the plug-in's entry points as the game's C#
 * would and prints what reached the game and the notification that was posted.
 * Run it with: mvn test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void play() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Granted at install on a device.
        shadowOf(context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
        // As the game's FirebaseInitProvider does.
        FirebaseApp.initializeApp(context);
        ActivityController<OneLinkActivity> game = Robolectric.buildActivity(OneLinkActivity.class).setup();

        com.solvaro.firebase.analytics.FirebasePlugin.setUserId("player-1");
        com.solvaro.firebase.analytics.FirebasePlugin.setUserProperty("favorite_mode", "arena");
        Bundle parameters = new Bundle();
        parameters.putLong("level", 3);
        com.solvaro.firebase.analytics.FirebasePlugin.logEvent("level_up", parameters);

        // A temporary properties file plays the Remote Config server; deleteOnExit removes it when
        // the JVM ends.
        File server = File.createTempFile("remote-config", ".properties");
        server.deleteOnExit();
        Files.write(server.toPath(), "welcome=Hello from the server\nlives=5\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.SERVER_PROPERTY, server.getPath());
        com.solvaro.firebase.remoteConfig.FirebasePlugin.configure(true);
        com.solvaro.firebase.remoteConfig.FirebasePlugin.addDefaults("welcome", "Hello");
        com.solvaro.firebase.remoteConfig.FirebasePlugin.addDefaults("lives", 3L);
        com.solvaro.firebase.remoteConfig.FirebasePlugin.applyDefaults();
        // Before the fetch, the getters answer from the defaults: Hello and 3.
        System.out.println("Remote Config before the fetch: welcome=" + com.solvaro.firebase.remoteConfig.FirebasePlugin.getString("welcome")
                + ", lives=" + com.solvaro.firebase.remoteConfig.FirebasePlugin.getLong("lives"));
        com.solvaro.firebase.remoteConfig.FirebasePlugin.fetch();
        shadowOf(Looper.getMainLooper()).idle();
        // The server file exists, so activation succeeds and the next line prints Hello from the
        // server and 5.
        boolean activated = com.solvaro.firebase.remoteConfig.FirebasePlugin.activateFetched();
        System.out.println("Remote Config activated: " + activated + ", welcome=" + com.solvaro.firebase.remoteConfig.FirebasePlugin.getString("welcome")
                + ", lives=" + com.solvaro.firebase.remoteConfig.FirebasePlugin.getLong("lives"));

        // The entries already logged plus the two answers the token requests will add, so the poll
        // waits for exactly those.
        int answers = ShadowLog.getLogsForTag("Unity").size() + 2;
        FirebasePlugin.configure();
        FirebasePlugin.fcmRegister();
        FirebasePlugin.fcmUnregister();
        // The token requests run on threads of their own; their answers come through the main looper.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Unity").size() < answers; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Device token: " + FirebasePlugin.getDeviceToken());

        Bundle message = new Bundle();
        message.putString("from", "000000000000");
        message.putString("google.message_id", "0:1");
        // gcm.n.e marks a notification payload; the other gcm.n.* keys give its title, body, body
        // localization key and arguments, while reward becomes a data entry.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "A gift for you");
        message.putString("gcm.n.body_loc_key", "gift_body");
        message.putString("gcm.n.body_loc_args", "[\"gems\",\"3\"]");
        message.putString("gcm.n.body", "Open the game to collect it");
        message.putString("reward", "gems");
        // The activity is still up, so after the idle the message reaches the game as a Unity log
        // entry.
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(message));
        shadowOf(Looper.getMainLooper()).idle();

        // Due in 2 hours with a one-hour window, under id 5.
        LocalNotificationPlugin.register(Base64.encodeToString("Your energy is full".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT), 2, 1, 5);
        // Pausing puts the game in the background, so the job will post rather than skip.
        game.pause();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Firing delivers the PendingIntent to AlarmReceiver, which queues the job; the idle lets
        // the broadcast run first.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // As the job scheduler would.
        Robolectric.setupService(NotificationJobIntentService.class).onHandleWork(shadowOf(alarm.operation).getSavedIntent());

        // Prints every answer logged during the session, in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity received " + item.msg);
        }
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // Reads title and text with getCharSequence, which returns them whether they were
            // stored as plain or styled text.
            System.out.println("Notification posted: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " (ticker " + notification.tickerText
                    + ", channel " + notifications.getNotificationChannel(notification.getChannelId()).getName() + ")");
        }
    }
}
