package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayer, the host engine, which is not rebuilt here: it prints each
 * message as Unity would deliver it, one line of "gameObject.method message".
 */
public class UnityPlayer {
    // Set by Unity's activity (here by the example or a test).
    public static Activity currentActivity;

    /**
     * Prints instead of delivering to a Unity GameObject.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println(gameObject + "." + methodName + " " + message);
    }
}
