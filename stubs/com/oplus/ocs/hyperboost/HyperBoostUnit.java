// Stand-in for OPPO's HyperBoost entry point (com.oplus.ocs.hyperboost.HyperBoostUnit), a vendor
// service on OPPO devices: hands out the one client of this process.
package com.oplus.ocs.hyperboost;

import android.content.Context;

public class HyperBoostUnit {
    private static HyperBoostUnitClient sClient;

    public static synchronized HyperBoostUnitClient getHyperBoostClient(Context context) {
        if (sClient == null) {
            sClient = new HyperBoostUnitClient();
        }
        return sClient;
    }
}
