package com.solvaro.firebase;

import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

/** FirebasePlugin Android bridge. */
public final class FirebasePlugin
{
    private static final String TAG = FirebasePlugin.class.getSimpleName();

    /**
     * Does nothing; FCM needs no setup here.
     */
    public static void configure() {
    }

    /**
     * Runs on a new thread because getToken blocks on network I/O. Unity object FirebasePlugin
     * then gets OnFcmRegistered with the token, or OnFcmRegisterError with the exception message (its
     * class name when it has none).
     */
    public static void fcmRegister() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String senderId = FirebaseApp.getInstance().getOptions().getGcmSenderId();
                    // Scope "FCM" with this app's sender ID requests the messaging token for that
                    // sender.
                    final String fcmToken = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
                    Log.d(TAG, "[FirebasePlugin] retrieved fcm device token: " + fcmToken);

                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() { //executes the nested anonymous Runnable object as part of the UI thread
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage("FirebasePlugin", "OnFcmRegistered", fcmToken);
                        }
                    });
                } catch (IOException | NullPointerException ex) {
                    // In a multi-catch, ex is implicitly final, so the Runnable below can capture
                    // it. Its message may be null, and Unity takes no null message.
                    Log.e(TAG, "[FirebasePlugin] cannot retrieve fcm device token!", ex);
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() { //executes the nested anonymous Runnable object as part of the UI thread
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage("FirebasePlugin", "OnFcmRegisterError", ex.getMessage() != null ? ex.getMessage() : ex.toString());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Deletes the sender's token on a new thread. Unity gets OnFcmUnregistered with an empty
     * string, or OnFcmUnregisterError with the exception message (its class name when it has none).
     */
    public static void fcmUnregister() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String senderId = FirebaseApp.getInstance().getOptions().getGcmSenderId();
                    FirebaseInstanceId.getInstance().deleteToken(senderId, "FCM");
                    Log.d(TAG, "[FirebasePlugin] deleted fcm device token.");

                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() { //executes the nested anonymous Runnable object as part of the UI thread
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage("FirebasePlugin", "OnFcmUnregistered", "");
                        }
                    });
                } catch (IOException | NullPointerException ex) {
                    Log.e(TAG, "[FirebasePlugin] cannot delete fcm device token!", ex);
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() { //executes the nested anonymous Runnable object as part of the UI thread
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage("FirebasePlugin", "OnFcmUnregisterError", ex.getMessage() != null ? ex.getMessage() : ex.toString());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread and returns the cached token, or null if none has been generated
     * yet.
     */
    public static String getDeviceToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

}
