// Stand-in for the Xiaomi game SDK's system-property reader (class a.a.a.b.a, which callers spell
// a_2). C, D and F are the three properties whose presence marks a Xiaomi system; they are the
// keys selvilio/miui/MiuiSelviLio reads for the same check.
package a.a.a.b;

import android.os.SystemProperties;

public class a_2 {
    public static final String C = "ro.miui.ui.version.code";
    public static final String D = "ro.miui.ui.version.name";
    public static final String F = "ro.miui.internal.storage";

    /** The property's value, or def when it is not set. */
    public static String get(String key, String def) {
        String value = SystemProperties.get(key);
        return value.isEmpty() ? def : value;
    }
}
