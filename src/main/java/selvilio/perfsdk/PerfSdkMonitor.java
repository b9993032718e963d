/*
 * Feeds JSON messages to the local socket named perfsdkmon. start posts a single connect request,
 * guarded by the started flag, and callers then post write requests carrying a JSONObject. Both
 * requests go through handleMessage, which uses the socket in the shared SocketHolder.
 * PerfSdkTurboInstance closes that socket and clears started on game end, so the next start
 * reconnects.
 */
package selvilio.perfsdk;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * All socket work runs on the SelviLio handler thread, so connects and writes happen one at a
 * time in the order they were sent.
 */
public class PerfSdkMonitor {
    public Handler handler;
    public boolean started;
    public SocketHolder socketHolder;
    public HandlerThread thread;

    public PerfSdkMonitor() {
        super();
        this.socketHolder = new SocketHolder();
        this.started = false;
        this.thread = new HandlerThread("SelviLio");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper()) {
            public void handleMessage(@NonNull Message msg) {
                PerfSdkMonitor.this.handleMessage(msg);
            }
        };
    }

    // what == 0 connects a fresh socket, what == 1 writes the JSON payload to it
    private void handleMessage(Message msg) {
        switch(msg.what) {
            case 0: {
                try {
                    // Each connect replaces the holder's previous socket with a new one, so a
                    // socket closed by gameEnd is never reused.
                    this.socketHolder.socket = new LocalSocket();
                    this.socketHolder.socket.connect(new LocalSocketAddress("perfsdkmon"));
                }
                catch(IOException e) {
                    e.printStackTrace();
                }

                break;
            }
            case 1: {
                try {
                    JSONObject payload = (JSONObject)msg.obj;
                    OutputStream outputStream = this.socketHolder.socket.getOutputStream();
                    outputStream.write(payload.toString().getBytes());
                    outputStream.flush();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }

                break;
            }
        }
    }

    public void start() {
        // started is set on the caller's thread right after posting. Repeated calls made before
        // the connect runs therefore still post only one connect.
        if(!this.started) {
            this.handler.sendEmptyMessage(0);
            this.started = true;
        }
    }
}
