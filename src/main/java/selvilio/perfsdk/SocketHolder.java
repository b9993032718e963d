/*
 * Shares one mutable LocalSocket between PerfSdkMonitor and PerfSdkTurboInstance.
 */
package selvilio.perfsdk;

import android.net.LocalSocket;

public class SocketHolder {
    public LocalSocket socket;

    public SocketHolder() {
        super();
        this.socket = new LocalSocket();
    }
}
