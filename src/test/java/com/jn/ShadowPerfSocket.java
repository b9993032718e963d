/*
 * A Robolectric shadow that makes LocalSocket connect over TCP loopback. listen binds a server on
 * a free port and records the port under a name. connect on a shadowed socket looks the name up
 * and opens a plain Socket to that port. The stream getters and close forward to that Socket.
 */
package com.jn;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Local sockets reach the test's peer: a socket named N connects to the loopback server that the
 * test opened with {@link #listen(String)}; with no such peer, connect fails as on a device
 * without the service.
 */
@Implements(LocalSocket.class)
public class ShadowPerfSocket {
    /**
     * Static and concurrent so that a listen on the test thread is visible to a connect on another
     * thread; entries are never removed, so a name keeps pointing at its last port.
     */
    private static final Map<String, Integer> sPorts = new ConcurrentHashMap<>();
    private Socket mSocket;

    public static ServerSocket listen(String name) throws IOException {
        // Port 0 lets the system pick a free port; the backlog is 1 and the server binds to
        // loopback only.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // accept throws after 5 s instead of blocking the test forever.
        server.setSoTimeout(5000);
        sPorts.put(name, server.getLocalPort());
        return server;
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        Integer port = sPorts.get(endpoint.getName());
        if (port == null) {
            throw new IOException("no peer for " + endpoint.getName());
        }
        // Each shadowed LocalSocket owns its own TCP socket, created here.
        mSocket = new Socket(InetAddress.getLoopbackAddress(), port);
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        return socket().getInputStream();
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        return socket().getOutputStream();
    }

    /**
     * Closing before connect does nothing.
     */
    @Implementation
    protected void close() throws IOException {
        if (mSocket != null) {
            mSocket.close();
        }
    }

    /**
     * Reading or writing before a successful connect fails with an IOException, as a real
     * unconnected socket would.
     */
    private Socket socket() throws IOException {
        if (mSocket == null) {
            throw new IOException("not connected");
        }
        return mSocket;
    }
}
