/*
 * Keeps one instance per settings id in a static map for the life of the process. a(LazyConfig)
 * must be set before a(boolean) can fetch; each delivery is stored in held and sent to every
 * listener, and a listener added later can get held at once.
 */
package g.wrapper_setting_manager;

import com.bytedance.news.common.settings.LazyConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The settings of one id: fetched through its config's request and handed to its listeners, on
 * the thread that delivers them.
 */
public final class b {
    private static final Map<String, b> managers = new ConcurrentHashMap<>();

    private final List<g_2> listeners = new CopyOnWriteArrayList<>();
    private volatile LazyConfig config;
    private volatile m held;

    private b() {
    }

    public static b a(String settingsId) {
        // computeIfAbsent makes concurrent first calls for one id share one instance.
        return managers.computeIfAbsent(settingsId, id -> new b());
    }

    public void a(LazyConfig config) {
        this.config = config;
    }

    /** Adds a listener; with deliverHeld it also hears at once the settings fetched before. */
    public void a(g_2 listener, boolean deliverHeld) {
        listeners.add(listener);
        m settings = held;
        if (deliverHeld && settings != null) {
            listener.a(settings);
        }
    }

    public void a(g_2 listener) {
        listeners.remove(listener);
    }

    /** Asks for the settings; without force, only when none have come yet. */
    public void a(boolean force) {
        LazyConfig lazy = config;
        // Example: a(false) after a delivery returns at once, while a(true) asks again.
        if (lazy == null || (!force && held != null)) {
            return;
        }
        SettingsRequest request = lazy.get().b();
        if (request == null) {
            return;
        }
        request.a(settings -> {
            // held is set before the listeners run, so a listener added during delivery with
            // deliverHeld still gets these settings.
            held = settings;
            for (g_2 listener : listeners) {
                listener.a(settings);
            }
        });
    }
}
