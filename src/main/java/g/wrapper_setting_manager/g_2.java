/*
 * Called by b on each delivery, on whatever thread the request answers from.
 */
package g.wrapper_setting_manager;

/** Hears a settings update. */
public interface g_2 {
    void a(m eventData);
}
