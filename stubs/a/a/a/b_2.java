// Stand-in for the Xiaomi game SDK's thermal manager (class a.a.a.b, which callers spell b_2): keeps
// the listeners registered for each kind; the device's thermal changes reach them through
// Listener.onChanged.
package a.a.a;

import a.a.a.a.Listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class b_2 {
    private static b_2 sInstance;

    /** Registered listeners, in order. */
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized b_2 getInstance() {
        if (sInstance == null) {
            sInstance = new b_2();
        }
        return sInstance;
    }

    public boolean a(int kind, Listener listener) {
        return listener != null && listeners.add(listener);
    }

    public boolean b(int kind, Listener listener) {
        return listeners.remove(listener);
    }
}
