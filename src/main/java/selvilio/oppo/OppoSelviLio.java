/*
 * Drives a HyperBoostUnitClient from the SelviLio game lifecycle calls on OPPO devices. The
 * constructor obtains the client and adds two listeners: a successful connection marks this
 * instance authenticated and registers the client, while a failure only logs the error code.
 * isSupported reports that flag, so it stays false until the success callback has run. The game
 * calls are forwarded to the client whether or not authentication succeeded.
 */
package selvilio.oppo;

import android.content.Context;
import android.util.Log;

import com.bytedance.frameworks.gpm.selvilio.SelviLioInstance;
import com.oplus.ocs.base.common.ConnectionResult;
import com.oplus.ocs.base.common.api.OnConnectionFailedListener;
import com.oplus.ocs.base.common.api.OnConnectionSucceedListener;
import com.oplus.ocs.hyperboost.HyperBoostUnit;
import com.oplus.ocs.hyperboost.HyperBoostUnitClient;

public class OppoSelviLio extends SelviLioInstance {
    public boolean authenticated;
    public HyperBoostUnitClient client;

    public OppoSelviLio(Context context) {
        super(context);
        this.authenticated = false;
        this.client = HyperBoostUnit.getHyperBoostClient(context);
        this.client.addOnConnectionSucceedListener(new OnConnectionSucceedListener() {
            public void onConnectionSucceed() {
                setAuthenticated(OppoSelviLio.this, true);
                HyperBoostUnit.getHyperBoostClient(context).registerClient();
            }
        });
        this.client.addOnConnectionFailedListener(new OnConnectionFailedListener() {
            public void onConnectionFailed(ConnectionResult result) {
                StringBuilder message = new StringBuilder();
                message.append("oppo authentication failed:");
                message.append(result.getErrorCode());
                Log.d("selvilio", message.toString());
            }
        });
    }

    /**
     * Static setter used by the anonymous success listener; it returns the value it stored.
     */
    public static boolean setAuthenticated(OppoSelviLio turbo, boolean authenticated) {
        turbo.authenticated = authenticated;
        return authenticated;
    }

    public void gameBurst(boolean burst) {
        if(burst) {
            this.client.gameActionBurst(1000, 3);
        }
        else {
            this.client.gameActionEnd();
        }
    }

    public void gameEnd() {
        this.client.gameSceneEnd();
    }

    /**
     * Entering loading issues three client actions, each with its own pair of arguments. Leaving
     * loading, like leaving a burst, ends the current action through gameActionEnd.
     */
    public void gameLoading(boolean loading) {
        if(loading) {
            this.client.gameActionLoading(30000, 3);
            this.client.gameActionDdr(1000, 1);
            this.client.gameActionGpu(1000, 3);
        }
        else {
            this.client.gameActionEnd();
        }
    }

    public void gameStart() {
        this.client.gameSceneStart();
    }

    public boolean isSupported() {
        return this.authenticated;
    }
}
