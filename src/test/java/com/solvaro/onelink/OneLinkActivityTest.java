/*
 * Checks the game activity without Play services: starting it shows Google's unsupported dialog
 * naming the app, and isForeground is true only between resume and pause.
 */
package com.solvaro.onelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OneLinkActivityTest {

    @Test
    public void startWithoutPlayServicesShowsTheirDialogAndTracksTheForeground() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // Created and started but not yet resumed, so the activity is not in front.
        ActivityController<OneLinkActivity> game = Robolectric.buildActivity(OneLinkActivity.class).create().start();
        assertFalse(game.get().isForeground());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message is the Play services string with OneLink filled in as the app name.
        assertEquals(RuntimeEnvironment.getApplication().getString(
                com.google.android.gms.common.R.string.common_google_play_services_unsupported_text, "OneLink"),
                shadowOf(dialog).getMessage().toString());

        game.resume();
        assertTrue(game.get().isForeground());
        // Checked again on every resume.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        game.pause();
        assertFalse(game.get().isForeground());
    }
}
