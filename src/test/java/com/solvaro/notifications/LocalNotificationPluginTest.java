/*
 * Tests the local-notification plug-in on Robolectric's alarm, job and notification shadows.
 * register turns a Base64 message, a delay and a window given in hours, and an id into an alarm. A
 * fired alarm is queued as a job, and the job posts a notification only when the game is not in
 * front and the manifest gives a title. setup leaves the game resumed, and each test moves it on
 * from there.
 */
package com.solvaro.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.FirebaseApp;
import com.solvaro.onelink.OneLinkActivity;
import com.solvaro.onelink.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationPluginTest {

    /**
     * Milliseconds in a minute; alarm times and windows are compared in milliseconds.
     */
    private static final long MINUTE = 60 * 1000;

    private Application application;
    private ActivityController<OneLinkActivity> game;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void startTheGame() {
        application = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(application);
        game = Robolectric.buildActivity(OneLinkActivity.class).setup();
        alarms = shadowOf(application.getSystemService(AlarmManager.class));
        notifications = application.getSystemService(NotificationManager.class);
    }

    private static String base64(String message) {
        // UTF-8 first, so that non-ASCII text such as the lightning bolt survives the round trip.
        return Base64.encodeToString(message.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    /** As the job scheduler would. */
    private void runWork(Intent work) {
        // Calls onHandleWork directly on a set-up service, so the test does not wait on the job
        // scheduler.
        Robolectric.setupService(NotificationJobIntentService.class).onHandleWork(work);
    }

    @Test
    public void registerSchedulesWindowOrExactAlarmsAndCancelRemovesThem() {
        // The clock is read on each side of register because register reads it too; the trigger
        // must land 120 minutes after some moment between the two readings.
        long before = Calendar.getInstance().getTimeInMillis();
        LocalNotificationPlugin.register(base64("Energy full"), 2, 0.5f, 5);
        long after = Calendar.getInstance().getTimeInMillis();
        ScheduledAlarm window = alarms.peekNextScheduledAlarm();
        assertTrue(window.getTriggerAtMs() >= before + 120 * MINUTE && window.getTriggerAtMs() <= after + 120 * MINUTE);
        // A window of 0.5 hours is 30 minutes.
        assertEquals(30 * MINUTE, window.getWindowLengthMs());
        // A window alarm is not allowed to fire while the device is idle.
        assertFalse(window.isAllowWhileIdle());

        // The same id replaces; no duration gives a year.
        LocalNotificationPlugin.register(base64("Energy full"), 1, 0, 5);
        // Registering id 5 again leaves a single alarm, not two.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // 365 × 24 × 60 minutes, which is 525,600 minutes.
        assertEquals(365 * 24 * 60 * MINUTE, alarms.peekNextScheduledAlarm().getWindowLengthMs());

        // The trailing true gives an alarm that is allowed while idle, due in half an hour under
        // the new id 6.
        LocalNotificationPlugin.register(base64("Chest ready"), 0.5f, 0, 6, true);
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The next alarm is the earliest, so id 6, due at 0.5 hours, comes before id 5, due at 1
        // hour.
        assertTrue(alarms.peekNextScheduledAlarm().isAllowWhileIdle());

        // cancel takes the id given to register and removes only that alarm.
        LocalNotificationPlugin.cancel(6);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertFalse(alarms.peekNextScheduledAlarm().isAllowWhileIdle());
        LocalNotificationPlugin.cancel(5);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedAlarmPostsTheNotificationWhenTheGameIsGone() {
        // No delay and a one-hour window; the ⚡ checks that UTF-8 text survives Base64.
        LocalNotificationPlugin.register(base64("Energy full ⚡"), 0, 1, 5);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // fireAlarm sends the alarm's PendingIntent, which reaches AlarmReceiver.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // AlarmReceiver handed the alarm to the job scheduler.
        boolean enqueued = false;
        // Passes if any pending job targets NotificationJobIntentService.
        for (JobInfo job : application.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            enqueued |= job.getService().getClassName().equals(NotificationJobIntentService.class.getName());
        }
        assertTrue(enqueued);

        // The process restarted: no activity, so the tap opens the manifest's main activity.
        game.pause().stop().destroy();
        UnityPlayer.currentActivity = null;
        // The intent saved in the alarm's PendingIntent is what AlarmReceiver enqueued, so it is
        // replayed as the job's work.
        runWork(shadowOf(alarm.operation).getSavedIntent());

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // Title, ticker and channel name come from string resources; the text is the decoded
        // message.
        assertEquals(application.getString(R.string.localNotification_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(application.getString(R.string.localNotification_ticker), notification.tickerText.toString());
        assertEquals("Energy full ⚡", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(application.getString(R.string.localNotification_channelName), notifications.getNotificationChannel(notification.getChannelId()).getName());
        assertEquals(R.drawable.small_icon, notification.getSmallIcon().getResId());
        assertEquals(OneLinkActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Without a channel name in the manifest the channel is named Default.
        notifications.deleteNotificationChannel(notification.getChannelId());
        // Removing the entry from Robolectric's package info acts as a manifest that lacks it.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData.remove("localNotification.channelName");
        runWork(shadowOf(alarm.operation).getSavedIntent());
        assertEquals("Default", notifications.getNotificationChannel(notification.getChannelId()).getName());
    }

    @Test
    public void nothingIsPostedWhileTheGameIsResumedOrWithoutATitle() {
        // A hand-built intent with only the message extra set.
        Intent work = new Intent(application, AlarmReceiver.class).putExtra(LocalNotificationPlugin.MESSAGE_EXTRA, "Energy full");
        // The game is still resumed after setup, so this run posts nothing.
        runWork(work);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Paused, the game is no longer in front, but with the title removed nothing is posted
        // either.
        game.pause();
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData.remove("localNotification.title");
        runWork(work);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
