/*
 * Backs a SelviLio instance on MIUI systems, where the game lifecycle calls do nothing and only
 * the support check has effect. Fetching the shared GameSdk at construction initializes
 * GameBoosterCore. isSupported then checks MIUI system properties and stores its result in
 * GameSdk's static flags.
 */
package selvilio.miui;

import android.content.Context;
import android.util.Log;

import com.bytedance.frameworks.gpm.selvilio.SelviLioInstance;

import game.sdk.GameSdk;
import migame.booster.core.DeviceSupport;
import migame.booster.core.util.SystemPropertyUtil;

public class MiuiSelviLio extends SelviLioInstance {
    public GameSdk gameSdk;

    public MiuiSelviLio(Context context) {
        super(context);
        this.gameSdk = GameSdk.getInstance();
    }

    public void gameBurst(boolean burst) {
    }

    public void gameEnd() {
    }

    public void gameLoading(boolean loading) {
    }

    public void gameStart() {
    }

    public boolean isSupported() {
        boolean enabled = GameSdk.gameEnabled;
        boolean supported = true;
        // Once gameEnabled is true, later calls skip the property lookups entirely.
        if(!enabled) {
            // any of these properties marks a MIUI system
            if(SystemPropertyUtil.get("ro.miui.ui.version.code", null) == null
                    && SystemPropertyUtil.get("ro.miui.ui.version.name", null) == null
                    && SystemPropertyUtil.get("ro.miui.internal.storage", null) == null) {
                Log.e("GameHelper", "the system dont support the game sdk");
            }
            else {
                GameSdk.gameEnabled = true;
            }

            supported = GameSdk.gameEnabled;
        }

        // Detecting MIUI is not enough: DeviceSupport.isSupported must also pass, and the combined
        // answer is stored in GameSdk.supported for other readers.
        GameSdk.supported = !supported ? false : DeviceSupport.isSupported();
        return GameSdk.supported;
    }
}
