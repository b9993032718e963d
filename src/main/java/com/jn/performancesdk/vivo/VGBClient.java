/*
 * Keeps one client for the local socket named perfsdkmon, which the private constructor connects
 * once. The constructor also starts a HandlerThread that runs every outgoing write, and a separate
 * reader thread. send() only queues a string; SendHandler writes it on send_thread. The reader
 * thread parses incoming data as JSON and forwards temperature (key "1") and scene (key "2")
 * values to the engine callback. The socket, its streams and the handler are shared across these
 * threads, and close() closes the streams and the socket.
 */
package com.jn.performancesdk.vivo;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jn.performancesdk.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class VGBClient {
    private static VGBClient sVGBClient;
    private static final int MSG_HANDLE_SEND = 1000;
    private HandlerThread mHandlerThread;
    private SendHandler mHandler;

    Context mContext;
    /**
     * Created when the field is initialised, so the single instance owns exactly one socket for
     * its lifetime.
     */
    LocalSocket send = new LocalSocket();
    OutputStream outputStream;
    InputStream inputStream;

    private static final String VIVO_SERVER = "perfsdkmon";

    // 连接服务端并启动发送线程与接收线程
    private VGBClient() {
        try {
            // If connect throws, the handler and threads are never created and mHandler stays
            // null, so every later send() returns without doing anything. The failed instance is
            // still cached by getInstance and is not retried.
            send.connect(new LocalSocketAddress(VIVO_SERVER));
            mHandlerThread = new HandlerThread("send_thread");
            mHandlerThread.start();
            mHandler = new SendHandler(mHandlerThread.getLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    accept();
                }
            }).start();


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //保证初始化的线程安全
    public static synchronized VGBClient getInstance() {
        // synchronized makes concurrent first calls build only one client, so only one connection
        // is made.
        if (sVGBClient == null) {
            sVGBClient = new VGBClient();
        }

        return sVGBClient;
    }

    public void send(JSONObject jsonObject) {
        // Guards against a constructor whose connect failed.
        if (mHandler == null) {
            return;
        }
        Message message = mHandler.obtainMessage(MSG_HANDLE_SEND);
        // The JSON is turned into text on the caller's thread, so later changes to the object do
        // not affect the queued message.
        message.obj = jsonObject.toString();
        mHandler.sendMessage(message);
    }

    public void send(String msg) {
        if (mHandler == null) {
            return;
        }
        Message message = mHandler.obtainMessage(MSG_HANDLE_SEND);
        message.obj = msg;
        Log.d("VivoGamesdk", "handleAcceptMessage: " + msg);
        mHandler.sendMessage(message);
    }

    private void handleSend(String msg) {
        try {
            // Stored in the field so close() can close it; no delimiter is added, so consecutive
            // messages reach the server back to back.
            outputStream = send.getOutputStream();
            if (outputStream != null) {
                // getBytes() uses the platform default charset.
                outputStream.write(msg.getBytes());
                outputStream.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private final class SendHandler extends Handler {
        SendHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored.
            if (msg.what == MSG_HANDLE_SEND) {
                String message = (String) msg.obj;
                handleSend(message);
            }
        }

    }

    private void accept() {
        try {
            inputStream = send.getInputStream();
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int numBytesRead;
            byte[] data = new byte[502]; //512-7-3
            // read blocks until data arrives and returns -1 at end of stream, which ends the loop.
            while ((numBytesRead = inputStream.read(data )) != -1) {
                byteBuffer.write(data, 0, numBytesRead);
                // byteBuffer is reset after every read and never holds data across reads, so each
                // read must carry one complete JSON object of at most 502 bytes. A parse failure
                // throws to the outer catch and ends the reader thread.
                String receiveStr = new String(byteBuffer.toByteArray());
                byteBuffer.reset();
                JSONObject jsonObject = new JSONObject(receiveStr);
                handleAcceptMessage(jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleAcceptMessage(JSONObject message) throws JSONException {
        Log.d("VivoGamesdk", "handleAcceptMessage: " + message.toString());
        // One message may carry both keys and then produces two callbacks. eventType is sent as
        // the string "1" or "2", the same value as the key.
        if (message.has(PerfSdkConstant.TEMP_KEY)) {
            // The value must be a JSON string; any other type throws ClassCastException, which
            // also ends the reader thread.
            String temp = (String) message.get(PerfSdkConstant.TEMP_KEY);
            SystemUtil.CommonSendUnityMessage("PerformanceSDKAdapterCallBack",
                    "NativeFunctionCall",
                    new org.json.JSONObject()
                            .put("eventType", PerfSdkConstant.TEMP_KEY)
                            .put("strParam", temp).toString());
        }

        if (message.has(PerfSdkConstant.SCENE_KEY)) {
            String sceneStatus = (String) message.get(PerfSdkConstant.SCENE_KEY);
            SystemUtil.CommonSendUnityMessage("PerformanceSDKAdapterCallBack",
                    "NativeFunctionCall",
                    new org.json.JSONObject()
                            .put("eventType", PerfSdkConstant.SCENE_KEY)
                            .put("strParam", sceneStatus).toString());
        }
    }

    public void close() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (send != null) {
                send.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
