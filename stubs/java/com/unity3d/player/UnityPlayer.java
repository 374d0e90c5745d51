// Stand-in for the Unity host's player class (com.unity3d.player.UnityPlayer): the Unity engine is
// not rebuilt. UnitySendMessage hands each message on to the receivers that listen, in place of
// the game objects of a running scene.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    public interface MessageReceiver {
        void onMessage(String gameObject, String method, String message);
    }

    private static final List<MessageReceiver> receivers = new CopyOnWriteArrayList<MessageReceiver>();

    public static void addMessageReceiver(MessageReceiver receiver) {
        receivers.add(receiver);
    }

    public static void removeMessageReceiver(MessageReceiver receiver) {
        receivers.remove(receiver);
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        for (MessageReceiver receiver : receivers) {
            receiver.onMessage(obj, method, msg);
        }
    }
}
