/*
 * Runs as a queued JobIntentService job that turns a fired alarm's intent into a status-bar
 * notification, unless the current Unity activity reports that it is in the foreground. It reads
 * manifest meta-data for the title, ticker, icons, channel name and fallback activity name. It
 * then builds a NotificationCompat whose tap intent reopens the activity, and posts it.
 * enqueueWork is the entry point, and onHandleWork then does all of the work on the job's
 * background thread. Missing meta-data, a missing title or small icon, or an unknown activity
 * class ends the job without posting anything.
 */
package com.solvaro.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NotificationJobIntentService extends JobIntentService {
    /**
     * Every enqueueWork call for this service passes this same fixed job id, as JobIntentService
     * requires per class.
     */
    private final static int JOB_ID = 2008;
    public static final String TAG = LocalNotificationPlugin.TAG;

    /**
     * This is added to the alarm's request code for the tap PendingIntent, so each alarm gets its
     * own tap intent.
     */
    public static final int REQUEST_ID = 1000;
    /**
     * All notifications share this one channel id.
     */
    public static final String PRIVATE_MESSAGES_CHANNEL_ID = "NotificationChannel";

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, NotificationJobIntentService.class, JOB_ID, work);
    }


    /**
     * Returns 0 when the key is absent or when the lookup throws, for instance on a null bundle;
     * callers treat 0 as "not configured".
     */
    private int GetResourceId(Bundle metaData, String label)
    {
        int resourceId = 0;
        try {
            resourceId = metaData.getInt(label);
        } catch (Exception ex) {
            Log.w(TAG,"Don't forget to configure " +
                    "<meta-data android:name=\"" + label +"\" android:resource=\"@resourceName\"/> "+
                    "in your AndroidManifest.xml file.");
        }

        return resourceId;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.d(TAG, "onReceive");
        // Stays null when there is no current activity or it does not implement
        // ILocalNotificationActivity.
        ILocalNotificationActivity mainActivity = null;

        //check MainActivity foreground state
        if(UnityPlayer.currentActivity instanceof ILocalNotificationActivity)
            mainActivity = ((ILocalNotificationActivity)UnityPlayer.currentActivity);
        if(UnityPlayer.currentActivity != null && mainActivity == null){
            //without ILocalNotificationActivity the foreground state is unknown
            Log.w(TAG,"mainActivity should implements ILocalNotificationActivity to avoid notification if application is in foreground");
        }
        // The notification is skipped only when the foreground state is known and true; an unknown
        // state still posts.
        if (mainActivity!= null && mainActivity.isForeground())
            Log.d(TAG,"mainActivity is foreground, notification skipped");
        else
        {
            //create notification if main activity is not foreground

            String packageName = intent.getComponent().getPackageName();
            Context context = getApplicationContext();
            //get metadata used to configure notification
            ApplicationInfo app;
            Bundle bundle = null;

            // Retrieve data from AndroidManifest xml
            try {
                // If the manifest lookup fails, the job returns without notifying.
                app = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                bundle = app.metaData;
            } catch (Exception ex) {
                Log.w(TAG, "Cannot find metadata in unity application");
                ex.printStackTrace();
                return;
            }


            //name of main activity. used to call back activity when user click on notification
            Class mainActivityClass = null;
            // Uses the live activity's class when it implements the interface and is not
            // finishing. Otherwise it joins the package and the manifest name, so "<package>" plus
            // "MainActivity" gives "<package>.MainActivity".
            if(mainActivity != null && !UnityPlayer.currentActivity.isFinishing())
                //get main activity from unity player
                mainActivityClass = UnityPlayer.currentActivity.getClass();
            else {
                //main activity not available...we use class name

                //concatenating package and main activity name to get the class
                String mainActivityName = packageName + "." + bundle.getString("localNotification.mainActivityName");
                // If the named class cannot be loaded, the job ends without posting.
                try {
                    //get main activity class from its name
                    mainActivityClass = Class.forName(mainActivityName);
                } catch (ClassNotFoundException e) {
                    Log.w(TAG,"Cannot find unity main activity class "+mainActivityName);
                    e.printStackTrace();
                    return;
                }
            }

            // Navigation intent
            Intent activityIntent = new Intent(context, mainActivityClass);
            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP with
            // SINGLE_TOP brings an existing instance to the front instead of stacking a new one.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code is 1000 plus the extra, or 1000 plus 100 if it is absent; e.g. the
            // plugin's 103 gives 1103, so FLAG_UPDATE_CURRENT only overwrites the tap intent of
            // the same alarm.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (REQUEST_ID+intent.getIntExtra(LocalNotificationPlugin.REQUEST_EXTRA, LocalNotificationPlugin.REQUEST_ID)), activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Build the notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"miscellaneous");
            // Tapping the notification dismisses it.
            builder.setAutoCancel(true);

            // Get metadata
            int titleResId = GetResourceId(bundle, "localNotification.title");
            // A resource id of 0 means the title is not configured, and no notification is posted.
            if (titleResId == 0)
            {
                Log.e(TAG,"Title is mandatory, Don't forget to configure " +
                        "<meta-data android:name=\"localNotification.title\" android:resource=\"@resourceName\"/> "+
                        "in your AndroidManifest.xml file.");
                return;
            }

            builder.setContentTitle(getResources().getString(titleResId));

            int tickerResId = GetResourceId(bundle, "localNotification.ticker");
            // The ticker falls back to the title when no ticker resource is set.
            if (tickerResId == 0)
                builder.setTicker(getResources().getString(titleResId));
            else
                builder.setTicker(getResources().getString(tickerResId));

            // The body is the decoded message extra that register put on the alarm intent.
            builder.setContentText(intent.getStringExtra(LocalNotificationPlugin.MESSAGE_EXTRA));

            // Without a small icon, the job returns before posting.
            int res = GetResourceId(bundle, "localNotification.smallIcon");
            if (res != 0)
                builder.setSmallIcon(res);
            else
            {
                Log.e(TAG,"Small Icon is mandatory, Don't forget to configure " +
                        "<meta-data android:name=\"localNotification.smallIcon\" android:resource=\"@resourceName\"/> "+
                        "in your AndroidManifest.xml file.");
                return;
            }

            // The large icon is optional and is decoded to a bitmap only when it is configured.
            res = GetResourceId(bundle, "localNotification.largeIcon");
            if (res != 0)
            {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(),res);
                builder.setLargeIcon(bm);
            }

            Notification notif;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The name comes from a resource, then from a plain string under the same key, then
            // falls back to "Default".
            int channelNameResId = GetResourceId(bundle, "localNotification.channelName");
            String channelName = "Default";
            if(channelNameResId == 0)
            {
                Log.e(TAG,"Channel name is mandatory for android O+, Don't forget to configure " +
                        "<meta-data android:name=\"localNotification.channelName\" android:resource=\"@resourceName\"/> "+
                        "in your AndroidManifest.xml file.");
                channelName = bundle.getString("localNotification.channelName", channelName);
            }
            else
                channelName = getResources().getString(channelNameResId);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created only when it is missing, so an existing channel keeps the
                // name it was first created with.
                if (notificationManager.getNotificationChannel(PRIVATE_MESSAGES_CHANNEL_ID) ==null) {
                    NotificationChannel notificationChannel = new NotificationChannel(PRIVATE_MESSAGES_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                notif = builder.setContentIntent(pendingIntent).setChannelId(PRIVATE_MESSAGES_CHANNEL_ID).build();
                // Every notification uses id 100, so a new one replaces the one already shown.
                notificationManager.notify(LocalNotificationPlugin.REQUEST_ID, notif);
            }
            else
            {
                notif = builder.setContentIntent(pendingIntent).build();
                notificationManager.notify(LocalNotificationPlugin.REQUEST_ID, notif);
            }

            // Reached only after a notification was posted; the foreground skip and the early
            // returns never get here.
            stopSelf();
        }
    }
}
