/*
 * Exposes Firebase Remote Config to Unity through static methods over one shared instance. The
 * expected order is configure, then addDefaults for each key and applyDefaults, then fetch, then
 * activateFetched so fetched values become visible to the typed getters. Fetch results reach the
 * Unity object FirebaseRemoteConfigPlugin through a private listener as OnFetchCompleted or
 * OnFetchFailed. Every other method dereferences the instance, so configure must come first.
 */
package com.solvaro.firebase.remoteConfig;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Set;

public final class FirebasePlugin
{
    private static final String TAG = FirebasePlugin.class.getSimpleName();

    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Defaults collected by addDefaults; the map is never cleared, so each applyDefaults passes
     * every key added so far, and adding a key again replaces its earlier value.
     */
    private static final HashMap<String, Object> mDefaultsValues = new HashMap<>();

    /**
     * Calling configure again keeps the existing instance but replaces its settings with the new
     * developer-mode flag.
     */
    public static void configure(boolean debugMode) {
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        }

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(debugMode)
                .build();

        mFirebaseRemoteConfig.setConfigSettings(configSettings);


    }

    public static void addDefaults(String key, Object val) {
        Log.v(TAG,"add value tu defaults " + key + " : " + val);
        mDefaultsValues.put(key, val);
    }

    public static void applyDefaults()
    {
        Log.v(TAG,"setDefaults");
        mFirebaseRemoteConfig.setDefaults(mDefaultsValues);
    }

    public static void fetch(long cacheExpirationSeconds) {
        Log.v(TAG,"fetch");
        mFirebaseRemoteConfig.fetch(cacheExpirationSeconds)
                .addOnCompleteListener(new FetchCompleteListener());

    }

    public static void fetch() {
        Log.v(TAG,"fetch");
        // Zero seconds of cache expiration makes any cached values count as expired, so the fetch
        // asks the server again.
        fetch(0);
    }

    /**
     * Logs every key and value before and after activation (a null prefix lists all keys), and
     * returns what activateFetched returns.
     */
    public static boolean activateFetched() {

        Log.v(TAG,"old values");
        Set<String> parameterSet = mFirebaseRemoteConfig.getKeysByPrefix(null);
        for (String s : parameterSet) {
            Log.v(TAG, s + ":" + mFirebaseRemoteConfig.getValue(s));
        }

        Log.v(TAG,"activate fetched values");
        boolean activated = mFirebaseRemoteConfig.activateFetched();
        Log.v(TAG,"new values");
        Set<String> parameterSet2 = mFirebaseRemoteConfig.getKeysByPrefix(null);
        for (String s : parameterSet2) {
            Log.v(TAG, s + ":" + mFirebaseRemoteConfig.getValue(s));
        }

        return activated;
    }

    public static boolean getBoolean(String key){
        return mFirebaseRemoteConfig.getBoolean(key);
    }

    public static byte[] getByteArray(String key){
        return mFirebaseRemoteConfig.getByteArray(key);
    }

    public static double getDouble(String key){
        return mFirebaseRemoteConfig.getDouble(key);
    }

    public static long getLong(String key){
        return mFirebaseRemoteConfig.getLong(key);
    }

    public static String getString(String key){
        Log.v(TAG,"getString " + key + " " + mFirebaseRemoteConfig.getString(key));
        return mFirebaseRemoteConfig.getString(key);
    }


    private static class FetchCompleteListener implements OnCompleteListener<Void> {
        @Override
        public void onComplete(@NonNull Task<Void> task) {
            Log.v(TAG,"fetched " + task.isSuccessful());
            if (task.isSuccessful())
            {
                UnityPlayer.UnitySendMessage("FirebaseRemoteConfigPlugin", "OnFetchCompleted", "");
            }
            else
            {
                Exception ex = task.getException();
                // Falls back to "Unknown" when the task has no exception or the exception has no
                // message, so Unity always gets a non-null string.
                String errorMessage = "Unknown";
                if (ex != null && ex.getMessage() != null)
                {
                    errorMessage = ex.getMessage();
                }
                Log.v(TAG, "fetched failed " + errorMessage);
                UnityPlayer.UnitySendMessage("FirebaseRemoteConfigPlugin", "OnFetchFailed", errorMessage);
            }
        }
    }

}
