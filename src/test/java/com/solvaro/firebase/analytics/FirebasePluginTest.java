/*
 * Checks that analytics calls made after the game starts are recorded by Firebase Analytics. It
 * reads Analytics' local SQLite store directly until the event, the user ID and the user property
 * all appear, or about ten seconds pass.
 */
package com.solvaro.firebase.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.solvaro.onelink.OneLinkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FirebasePluginTest {

    @Test
    public void callsAfterTheGameStartsAreRecordedByFirebaseAnalytics() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Granted at install on a device.
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
        FirebaseApp.initializeApp(application);
        // OneLinkActivity configures Analytics.
        Robolectric.buildActivity(OneLinkActivity.class).setup();

        FirebasePlugin.setUserId("player-1");
        FirebasePlugin.setUserProperty("favorite_mode", "arena");
        Bundle parameters = new Bundle();
        parameters.putLong("level", 3);
        FirebasePlugin.logEvent("level_up", parameters);

        // Without Play services, Analytics keeps what it records in its local store, on a thread of its own.
        File store = application.getDatabasePath("google_app_measurement_local.db");
        String recorded = "";
        // At most 100 rounds of 100 ms; each round drains the main looper and rereads every stored
        // entry, because Analytics writes from its own thread.
        for (int i = 0; i < 100 && !(recorded.contains("level_up") && recorded.contains("player-1") && recorded.contains("arena")); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (store.exists()) {
                // Reset on each read, so the text holds only what the store has now and never
                // repeats earlier reads.
                recorded = "";
                SQLiteDatabase db = SQLiteDatabase.openDatabase(store.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                try (Cursor messages = db.rawQuery("SELECT entry FROM messages", null)) {
                    while (messages.moveToNext()) {
                        // Entries are binary; ISO-8859-1 maps each byte to one char, so ASCII
                        // names inside them survive for contains to find.
                        recorded += new String(messages.getBlob(0), StandardCharsets.ISO_8859_1);
                    }
                }
                db.close();
            }
        }
        assertTrue(recorded.contains("level_up"));
        assertTrue(recorded.contains("player-1"));
        // The property must be there by both its name and its value.
        assertTrue(recorded.contains("favorite_mode") && recorded.contains("arena"));
    }
}
