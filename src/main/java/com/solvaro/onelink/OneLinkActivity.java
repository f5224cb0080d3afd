package com.solvaro.onelink;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solvaro.firebase.analytics.FirebasePlugin;
import com.solvaro.notifications.ILocalNotificationActivity;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Supplies the foreground flag that NotificationJobIntentService reads to skip notifications while
 * the game is visible.
 */
public class OneLinkActivity extends UnityPlayerActivity implements ILocalNotificationActivity {

    /**
     * Request code handed to the Play services error dialog. It comes back in onActivityResult.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * True only between onResume and onPause.
     */
    private boolean _isForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check that the device supports Google Play services.
        checkPlayServices();

        FirebasePlugin.configure();
    }

    @Override
    protected void onPause(){
        super.onPause();
        _isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        _isForeground = true;
        // Checked again on every resume, so the dialog reappears if the user returns without
        // resolving the problem.
        checkPlayServices();
    }

    @Override
    public boolean isForeground(){
        return _isForeground;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability  googleAPI = GoogleApiAvailability.getInstance();

        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        } else {
            return true;
        }
    }
}
