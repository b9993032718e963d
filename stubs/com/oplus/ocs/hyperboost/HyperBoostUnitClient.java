// Stand-in for OPPO's HyperBoost client (com.oplus.ocs.hyperboost.HyperBoostUnitClient), a vendor
// service on OPPO devices. No OCS service runs here, so the connection fails (its authentication
// is never passed); the requests the app makes are kept as text, e.g. "gameActionBurst 1000 3".
package com.oplus.ocs.hyperboost;

import com.oplus.ocs.base.common.ConnectionResult;
import com.oplus.ocs.base.common.api.OnConnectionFailedListener;
import com.oplus.ocs.base.common.api.OnConnectionSucceedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HyperBoostUnitClient {
    /** Error code given to failed-connection listeners: no service to connect to. */
    public static final int SERVICE_MISSING = 1;

    /** Requests made through this client, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public void addOnConnectionSucceedListener(OnConnectionSucceedListener listener) {
    }

    public void addOnConnectionFailedListener(OnConnectionFailedListener listener) {
        listener.onConnectionFailed(new ConnectionResult(SERVICE_MISSING));
    }

    public void registerClient() {
        requests.add("registerClient");
    }

    public void gameSceneStart() {
        requests.add("gameSceneStart");
    }

    public void gameSceneEnd() {
        requests.add("gameSceneEnd");
    }

    public void gameActionBurst(int timeout, int level) {
        requests.add("gameActionBurst " + timeout + " " + level);
    }

    public void gameActionLoading(int timeout, int level) {
        requests.add("gameActionLoading " + timeout + " " + level);
    }

    public void gameActionDdr(int timeout, int level) {
        requests.add("gameActionDdr " + timeout + " " + level);
    }

    public void gameActionGpu(int timeout, int level) {
        requests.add("gameActionGpu " + timeout + " " + level);
    }

    public void gameActionEnd() {
        requests.add("gameActionEnd");
    }
}
