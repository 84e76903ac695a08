/*
 * Stand-in for Unity's UnityPlayer (the game engine is not rebuilt here): UnitySendMessage only
 * logs each message that would reach a Unity object, as "gameObject.method: message" under tag Unity.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
