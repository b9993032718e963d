// Stand-in for the game-protect SDK (a native device-security library, not here): the device
// checks, risk reports and packets the secure module asks of it. The emulator check reads the
// build properties; a frame capture draws the activity's window into a PNG file; the packets for
// the game's server and those from it are queues in memory.
package com.bytedance.gameprotect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GameProtectSdk {
    public static final int PACKET_OK = 0;
    public static final int PACKET_WRITE_FAILED = 1;
    public static final int PACKET_TOO_LARGE = 2;
    /** The longest packet the SDK takes. */
    public static final int MAX_PACKET = 64 * 1024;
    /** How long an emulator check may take, in milliseconds. */
    public static final long JUDGMENT_WAIT_MS = 3000;

    private static GameProtectSdk instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ArrayDeque<byte[]> outgoing = new ArrayDeque<>();
    /** The packets the game handed in from its server, oldest first. */
    public final List<byte[]> received = new ArrayList<>();
    private final Map<String, String> params = new HashMap<>();
    private int priority;
    private int uidType;
    private String uid;
    private String openId;
    private int emulatorResult = -1;
    private String emulatorType = "";

    private GameProtectSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GameProtectSdk getInstance(Context context) {
        if (instance == null) {
            instance = new GameProtectSdk(context);
        }
        return instance;
    }

    /** Checks the device; returns 1 on an emulator, 0 on a device (getEmulatorType says why). */
    public synchronized int checkEmulator() {
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase();
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT.toLowerCase();
        String product = Build.PRODUCT == null ? "" : Build.PRODUCT.toLowerCase();
        if (hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.startsWith("vbox")) {
            emulatorType = hardware;
        } else if (fingerprint.startsWith("generic") || fingerprint.contains("emulator")) {
            emulatorType = "generic";
        } else if (product.startsWith("sdk_") || product.contains("_sdk") || product.equals("sdk")) {
            emulatorType = product;
        } else {
            emulatorType = "";
        }
        emulatorResult = emulatorType.isEmpty() ? 0 : 1;
        return emulatorResult;
    }

    public synchronized int getEmulatorResult() {
        return emulatorResult;
    }

    public synchronized String getEmulatorType() {
        return emulatorType;
    }

    /** The guest login is not offered on an emulator. */
    public synchronized boolean canShowVisitor() {
        return emulatorResult != 1;
    }

    public synchronized String getPayEnv() {
        try {
            return new JSONObject().put("is_emulator", emulatorResult).put("emulator_type", emulatorType)
                    .put("uid", uid).put("open_id", openId).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * Draws the activity's window into a PNG in the cache dir, on the main thread; onFailure when
     * there is no window to draw or it is not done within timeoutMs.
     */
    public void captureFrame(Activity activity, long timeoutMs, IFrameCaptureCallBack callBack) {
        AtomicBoolean done = new AtomicBoolean();
        main.postDelayed(() -> {
            if (done.compareAndSet(false, true)) {
                callBack.onFailure("frame capture timed out after " + timeoutMs + " ms");
            }
        }, timeoutMs);
        main.post(() -> {
            if (done.get()) {
                return;
            }
            String error;
            File file = null;
            View view = activity == null ? null : activity.getWindow().getDecorView();
            if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
                error = "no window to capture";
            } else {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                file = new File(context.getCacheDir(), "gp_frame_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    error = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? null : "frame not encoded";
                } catch (IOException e) {
                    error = e.toString();
                }
            }
            if (done.compareAndSet(false, true)) {
                if (error == null) {
                    callBack.onSuccess(true, file.getAbsolutePath());
                } else {
                    callBack.onFailure(error);
                }
            }
        });
    }

    /** Takes a packet from the game's server: PACKET_OK, PACKET_WRITE_FAILED (empty) or PACKET_TOO_LARGE. */
    public synchronized int writePacket(byte[] packet) {
        if (packet == null || packet.length == 0) {
            return PACKET_WRITE_FAILED;
        }
        if (packet.length > MAX_PACKET) {
            return PACKET_TOO_LARGE;
        }
        received.add(packet.clone());
        return PACKET_OK;
    }

    /** The next packet for the game's server, or an empty array. */
    public synchronized byte[] readPacket() {
        byte[] packet = outgoing.poll();
        return packet == null ? new byte[0] : packet;
    }

    public byte[] readPacketText() {
        return Base64.encode(readPacket(), Base64.NO_WRAP);
    }

    /** Queues a risk report for the game's server, with the player and the last check. */
    public synchronized void reportRisk(String riskInfo) {
        try {
            JSONObject report = new JSONObject().put("type", "risk").put("info", riskInfo)
                    .put("uid_type", uidType).put("uid", uid).put("open_id", openId)
                    .put("priority", priority).put("is_emulator", emulatorResult)
                    .put("params", new JSONObject(params));
            outgoing.add(report.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void setParam(String key, String value) {
        params.put(key, value);
    }

    public synchronized void setPriority(int priority) {
        this.priority = priority;
    }

    public synchronized void setUserInfo(int uidType, String uid, String openId) {
        this.uidType = uidType;
        this.uid = uid;
        this.openId = openId;
    }
}
