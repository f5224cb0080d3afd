/*
 * One query that notification work uses to learn whether the game is in front.
 */
package com.solvaro.notifications;

/**
 * Implemented by the game's main activity so that NotificationJobIntentService can skip
 * notifications while the game is visible.
 */
public interface ILocalNotificationActivity {

    boolean isForeground();
}
