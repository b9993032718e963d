// Stand-in for the Xiaomi game booster's system-property reader
// (migame.booster.core.util.SystemPropertyUtil).
package migame.booster.core.util;

import android.os.SystemProperties;

public class SystemPropertyUtil {
    /** The property's value, or def when it is not set. */
    public static String get(String key, String def) {
        String value = SystemProperties.get(key);
        return value.isEmpty() ? def : value;
    }
}
