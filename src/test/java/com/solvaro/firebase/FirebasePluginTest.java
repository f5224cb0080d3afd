/*
 * Robolectric tests of the push plug-in: token register and unregister requests, and incoming push
 * messages, must each answer the game, and those answers show up as log entries tagged Unity that
 * the tests read back through ShadowLog. Each test first builds a fresh FirebaseApp and a set-up
 * OneLinkActivity, so the plug-in has an application and an activity to answer through. Token
 * requests finish on worker threads and post their answers to the main looper, so the tests poll
 * and drain that looper. Push messages also post there and need one idle.
 */
package com.solvaro.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.solvaro.onelink.OneLinkActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebasePluginTest {

    @Before
    public void startTheGame() {
        // Drops FirebaseApp instances left from an earlier test, so initializeApp below starts
        // with no default app whatever ran before in this JVM.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // setup() runs create, start and resume, so the game activity is up and resumed before any
        // plug-in call.
        Robolectric.buildActivity(OneLinkActivity.class).setup();
    }

    /**
     * Gathers, in logging order, the text of every entry tagged Unity; each answer the plug-in
     * gives the game appears here as one entry.
     */
    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Each request runs on a thread of its own and answers through the main thread. */
    private static void requestAndUnregisterTheToken() throws InterruptedException {
        FirebasePlugin.fcmRegister();
        FirebasePlugin.fcmUnregister();
        // Polls at most 100 rounds of 50 ms, about five seconds, and stops once both answers (one
        // per request) are in; each round drains the main looper so the posted answers run.
        for (int i = 0; i < 100 && unityMessages().size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tokenRequestsWithoutPlayServicesAnswerTheGame() throws Exception {
        requestAndUnregisterTheToken();
        // Without Play services, registering fails with the error's name as its message, while
        // unregistering still answers with an empty body.
        assertTrue(unityMessages().contains("FirebasePlugin.OnFcmRegisterError: MISSING_INSTANCEID_SERVICE"));
        assertTrue(unityMessages().contains("FirebasePlugin.OnFcmUnregistered: "));
        // The failed request stored no token.
        assertNull(FirebasePlugin.getDeviceToken());
    }

    /**
     * Replaces FirebaseInstanceId's token calls with ones that throw an exception that has no
     * message, to see what the plug-in reports then.
     */
    @Implements(FirebaseInstanceId.class)
    public static class ShadowFirebaseInstanceIdFailingWithoutMessage {
        @Implementation
        protected String getToken(String senderId, String scope) {
            throw new NullPointerException();
        }

        @Implementation
        protected void deleteToken(String senderId, String scope) {
            throw new NullPointerException();
        }
    }

    /**
     * instrumentedPackages makes Robolectric instrument the Firebase iid classes, which it must do
     * before the shadow above can take their place.
     */
    @Test
    @Config(shadows = ShadowFirebaseInstanceIdFailingWithoutMessage.class, instrumentedPackages = "com.google.firebase.iid")
    public void tokenErrorsWithoutAMessageAnswerTheGameWithTheirName() throws Exception {
        requestAndUnregisterTheToken();
        // With no message, the plug-in reports the exception's class name instead, for register
        // and unregister alike.
        assertTrue(unityMessages().contains("FirebasePlugin.OnFcmRegisterError: java.lang.NullPointerException"));
        assertTrue(unityMessages().contains("FirebasePlugin.OnFcmUnregisterError: java.lang.NullPointerException"));
    }

    @Test
    public void pushMessagesReachTheGameAsJson() throws Exception {
        // A data-only message: from and google.message_id become from and messageId in the JSON,
        // and the other keys go under data.
        MessagingService service = Robolectric.setupService(MessagingService.class);
        Bundle data = new Bundle();
        data.putString("from", "000000000000");
        data.putString("google.message_id", "0:1");
        data.putString("reward", "gems");
        service.onMessageReceived(new RemoteMessage(data));

        Bundle notification = new Bundle();
        notification.putString("from", "000000000000");
        // gcm.n.e marks the bundle as carrying a notification, whose gcm.n.* fields fill the
        // JSON's notification object.
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.title", "A gift");
        notification.putString("gcm.n.body", "Collect it");
        // Localization arguments arrive as a JSON array in a string and come back out as a JSON
        // array, so index 1 is "3".
        notification.putString("gcm.n.title_loc_args", "[\"gems\",\"3\"]");
        service.onMessageReceived(new RemoteMessage(notification));
        // Both answers wait on the main looper; one idle delivers them in order.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> messages = unityMessages();
        assertEquals(2, messages.size());
        String prefix = "FirebasePlugin.OnMessageReceived: ";
        JSONObject json = new JSONObject(messages.get(0).substring(prefix.length()));
        assertEquals("000000000000", json.getString("from"));
        assertEquals("0:1", json.getString("messageId"));
        assertEquals("gems", json.getJSONObject("data").getString("reward"));
        // A data-only message gets no notification key at all, not an empty object.
        assertFalse(json.has("notification"));

        JSONObject fields = new JSONObject(messages.get(1).substring(prefix.length())).getJSONObject("notification");
        assertEquals("A gift", fields.getString("title"));
        assertEquals("Collect it", fields.getString("body"));
        assertEquals("3", fields.getJSONArray("titleLocalizationArgs").getString(1));
        // A field the message lacks is left out rather than written as null.
        assertFalse(fields.has("bodyLocalizationArgs"));
    }

    @Test
    public void pushMessageWithoutAGameActivityIsDropped() {
        // Clearing the current activity makes it look as though no game is running.
        UnityPlayer.currentActivity = null;
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(new Bundle()));
        shadowOf(Looper.getMainLooper()).idle();
        // With no activity, nothing reaches the game, even after the looper is drained.
        assertTrue(unityMessages().isEmpty());
    }
}
