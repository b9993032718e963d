// Stand-in for the Xiaomi game booster's device check (migame.booster.core.DeviceSupport): the
// device supports boosting when the booster core is up (GameBoosterCore.init has run).
package migame.booster.core;

public class DeviceSupport {
    public static boolean isSupported() {
        return GameBoosterCore.sCore != null;
    }
}
