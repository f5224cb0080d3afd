/*
 * Receives Firebase Cloud Messaging messages as a service, turns each one into a JSON string and
 * hands it to the Unity object FirebasePlugin through its OnMessageReceived method. Only
 * onMessageReceived does work: it logs the sender and body, builds the JSON, then posts the send
 * to the Unity activity's UI thread. onDeletedMessages does nothing.
 */
package com.solvaro.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/** FirebaseMessaging service. */
public final class MessagingService extends FirebaseMessagingService {

    private static final String TAG = MessagingService.class.getSimpleName();

    /**
     * Any exception while building or posting the JSON is caught and logged, so a bad message is
     * dropped without reaching Unity.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "[FirebasePlugin] notification received from: " + remoteMessage.getFrom());
        // A message with only a data payload has no notification, so the body log falls back to
        // "(empty)" instead of dereferencing null.
        Log.d(TAG, "[FirebasePlugin] notification message body: " + (remoteMessage.getNotification() == null ? "(empty)" : remoteMessage.getNotification().getBody()));

        try {

            // putOpt skips null values, so absent fields such as a missing collapse key or a
            // missing notification are left out of the JSON rather than written as null, while
            // sentTime and ttl are primitives and always appear. The data map becomes a nested
            // object, and the localization argument arrays become JSON arrays.
            JSONObject jsonObj = new JSONObject()
                .putOpt("from", remoteMessage.getFrom())
                .putOpt("to", remoteMessage.getTo())
                .putOpt("collapseKey", remoteMessage.getCollapseKey())
                .putOpt("messageId", remoteMessage.getMessageId())
                .putOpt("messageType", remoteMessage.getMessageType())
                .putOpt("sentTime", remoteMessage.getSentTime())
                .putOpt("ttl", remoteMessage.getTtl())
                .putOpt("data", remoteMessage.getData() == null ? null : new JSONObject(remoteMessage.getData()))
                .putOpt("notification", remoteMessage.getNotification() == null ? null : new JSONObject()
                        .putOpt("title", remoteMessage.getNotification().getTitle())
                        .putOpt("titleLocalizationKey", remoteMessage.getNotification().getTitleLocalizationKey())
                        .putOpt("titleLocalizationArgs", remoteMessage.getNotification().getTitleLocalizationArgs() == null ? null : new JSONArray(Arrays.asList(remoteMessage.getNotification().getTitleLocalizationArgs())))
                        .putOpt("body", remoteMessage.getNotification().getBody())
                        .putOpt("bodyLocalizationKey", remoteMessage.getNotification().getBodyLocalizationKey())
                        .putOpt("bodyLocalizationArgs", remoteMessage.getNotification().getBodyLocalizationArgs() == null ? null : new JSONArray(Arrays.asList(remoteMessage.getNotification().getBodyLocalizationArgs())))
                        .putOpt("icon", remoteMessage.getNotification().getIcon())
                        .putOpt("sound", remoteMessage.getNotification().getSound())
                        .putOpt("tag", remoteMessage.getNotification().getTag())
                        .putOpt("color", remoteMessage.getNotification().getColor())
                        .putOpt("clickAction", remoteMessage.getNotification().getClickAction())
                );

            final String jsonStr = jsonObj.toString();

            // With no current Unity activity the message is built but not delivered, and nothing
            // is logged.
            if (UnityPlayer.currentActivity != null) {
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() { //executes the nested anonymous Runnable object as part of the UI thread
                    @Override
                    public void run() {
                        UnityPlayer.UnitySendMessage("FirebasePlugin", "OnMessageReceived", jsonStr);
                    }
                });
            }

        } catch (Exception ex) {
            Log.e(TAG, "[FirebasePlugin] error handling notification: " + ex.getMessage(), ex);
        }

    }

    @Override
    public void onDeletedMessages() {
        // Nothing to do when pending messages are deleted.
    }
}
