/*
 * Stand-in for the Unity engine's UnityPlayer, which the game's build supplies. It keeps the current
 * activity as the engine does and reports each message sent to the game as a log line, so that a run
 * shows what the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Logs only; Unity instead calls that object's method.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
