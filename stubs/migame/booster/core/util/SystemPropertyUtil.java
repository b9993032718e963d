// Stand-in for the Xiaomi game booster's system-property reader
// (migame.booster.core.util.SystemPropertyUtil).
package migame.booster.core.util;

import android.os.SystemProperties;

public class SystemPropertyUtil {
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
