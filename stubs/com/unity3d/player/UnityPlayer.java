// Stand-in for Unity's UnityPlayer, the engine that hosts this plug-in; Unity is not rebuilt here.
// It holds only the two members the project's code uses.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The game's activity, set by whoever plays Unity's part. */
    public static Activity currentActivity;

    /** Logs the message that Unity would hand to the named game object's method. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", "UnitySendMessage " + gameObject + "." + methodName + " " + message);
    }
}
