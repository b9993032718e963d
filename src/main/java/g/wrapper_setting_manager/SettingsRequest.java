/*
 * Implemented by k, which answers through the cache service's update listener.
 */
package g.wrapper_setting_manager;

/** Where a settings config gets its settings: handed to the receiver now or when they arrive. */
public interface SettingsRequest {
    void a(g_2 receiver);
}
