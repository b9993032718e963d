// Stand-in for Unity's com.unity3d.player.UnityPlayer (the game engine's host, from Unity's own
// classes.jar): only the members the plug-ins use. The engine's messages are kept in a list
// instead of going to a C# object.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Nothing here assigns currentActivity, unlike Unity's player, which sets it when created.
 */
public class UnityPlayer {
    /** The activity the engine runs in; the engine sets it before it calls a plug-in. */
    public static Activity currentActivity;

    /** Each message sent to the engine: {gameObject, method, message}. */
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
    }
}
