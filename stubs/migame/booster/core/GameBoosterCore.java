// Stand-in for the Xiaomi game booster core (migame.booster.core.GameBoosterCore), a vendor
// service on Xiaomi devices: the binder callback that the booster service calls. The events it
// hands on are kept as "event:bundle-keys" in a list.
package migame.booster.core;

import android.os.Bundle;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import xiaomi.boost.ipc.MiGameBoosterCallback;

public class GameBoosterCore extends MiGameBoosterCallback.Stub {
    public static GameBoosterCore sCore;

    /** Callbacks handled, in order. */
    public final List<String> handled = new CopyOnWriteArrayList<>();

    public static synchronized void init() {
        if (sCore == null) {
            sCore = new GameBoosterCore();
        }
    }

    public void handleCallback(int event, Bundle data) {
        handled.add(event + ":" + (data == null ? "null" : new TreeSet<>(data.keySet()).toString()));
    }
}
