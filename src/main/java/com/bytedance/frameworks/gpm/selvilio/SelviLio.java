/*
 * Chooses a brand-specific SelviLioInstance from Build.BRAND and caches one instance per brand in
 * public static fields. getInstance is synchronized, so concurrent first calls build a single
 * object, and unmatched brands get the default no-op instance.
 */
package com.bytedance.frameworks.gpm.selvilio;

import selvilio.miui.MiuiSelviLio;
import selvilio.oppo.OppoSelviLio;
import selvilio.perfsdk.PerfSdkTurboInstance;

import android.content.Context;
import android.os.Build;

public class SelviLio {
    public static PerfSdkTurboInstance vivoInstance;
    public static SelviLioInstance defaultInstance;
    public static OppoSelviLio oppoInstance;
    public static MiuiSelviLio xiaomiInstance;

    /**
     * The context is used only when a brand's instance is first built. Later calls with another
     * context get the cached object.
     */
    public static synchronized SelviLioInstance getInstance(Context context) {
        // Normalize Build.BRAND: strip spaces and lowercase
        String manufacturer = Build.BRAND;
        // Spaces are removed and the result is lowercased before matching, so a brand reported as
        // "Ab Cd" is compared as "abcd".
        manufacturer = manufacturer.replace(" ", "");
        manufacturer = manufacturer.toLowerCase();
        switch (manufacturer) {
            case "oppo":
                if (SelviLio.oppoInstance == null) {
                    SelviLio.oppoInstance = new OppoSelviLio(context);
                }
                return SelviLio.oppoInstance;
            case "vivo":
                if (SelviLio.vivoInstance == null){
                    SelviLio.vivoInstance = new PerfSdkTurboInstance(context);
                }
                return SelviLio.vivoInstance;
            case "xiaomi":
                if (SelviLio.xiaomiInstance == null) {
                    SelviLio.xiaomiInstance = new MiuiSelviLio(context);
                }
                return SelviLio.xiaomiInstance;
            default:
                if (SelviLio.defaultInstance == null) {
                    SelviLio.defaultInstance = new SelviLioInstance(context);
                }
                return SelviLio.defaultInstance;
        }
    }
}
