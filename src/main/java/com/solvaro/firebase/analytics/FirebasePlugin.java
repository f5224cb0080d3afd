/*
 * Wraps Firebase Analytics for Unity: configure creates one shared instance from the current Unity
 * activity's application context, and later calls that set user properties, set the user id or log
 * events go to it. The field stays null until configure runs, so those calls need configure first.
 */
package com.solvaro.firebase.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

/** FirebasePlugin Android bridge. */
public class FirebasePlugin
{
    private static final String TAG = FirebasePlugin.class.getSimpleName();

    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void configure() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(UnityPlayer.currentActivity.getApplicationContext());
        }
    }

    public static void setUserProperty(String name, String value) {
        mFirebaseAnalytics.setUserProperty(name, value);
    }

    public static void setUserId(String userId) {
        mFirebaseAnalytics.setUserId(userId);
    }

    public static void logEvent(String name, Bundle parameters) {
        mFirebaseAnalytics.logEvent(name, parameters);
    }

}
