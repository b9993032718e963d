/*
 * Translates the SelviLio game lifecycle into one-field JSON payloads sent through a
 * PerfSdkMonitor, which is created and started at construction. gameStart, gameLoading and
 * gameBurst restart the monitor if gameEnd has cleared started, then queue a payload whose key "2"
 * carries an action code. The code "0" is used for start and for leaving loading or burst. gameEnd
 * closes the socket and clears started.
 */
package selvilio.perfsdk;

import android.content.Context;
import android.os.Message;

import com.bytedance.frameworks.gpm.selvilio.SelviLioInstance;

import java.io.IOException;

import org.json.JSONObject;

public class PerfSdkTurboInstance extends SelviLioInstance {
    public PerfSdkMonitor monitor;

    public PerfSdkTurboInstance(Context context) {
        super(context);
        this.monitor = new PerfSdkMonitor();
        this.monitor.start();
    }

    public void gameBurst(boolean burst) {
        if(!this.monitor.started) {
            this.monitor.start();
        }

        String action = "7";
        if(!burst) {
            action = "0";
        }

        this.sendPayload(action);
    }

    public void gameEnd() {
        try {
            this.monitor.socketHolder.socket.close();
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        this.monitor.started = false;
    }

    public void gameLoading(boolean loading) {
        if(!this.monitor.started) {
            this.monitor.start();
        }

        String action = "5";
        if(!loading) {
            action = "0";
        }

        this.sendPayload(action);
    }

    public void gameStart() {
        if(!this.monitor.started) {
            this.monitor.start();
        }

        this.sendPayload("0");
    }

    /**
     * Always reports support, unlike the vendor-specific instances.
     */
    public boolean isSupported() {
        return true;
    }

    /**
     * Payloads built while the monitor is not started are dropped, and JSON errors are printed and
     * swallowed.
     */
    public final void sendPayload(String action) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("2", action);
            if(this.monitor.started) {
                Message message = this.monitor.handler.obtainMessage(1, ((Object)payload));
                this.monitor.handler.sendMessage(message);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
