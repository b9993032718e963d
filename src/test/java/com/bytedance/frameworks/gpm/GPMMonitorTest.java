/*
 * Drives GPMMonitor under Robolectric with its native entry points recorded as strings, and checks
 * three things in order. First, what init and logSceneReport send to the native side. Second, the
 * device and memory figures the monitor answers when asked. Third, its synchronous HTTP helper
 * against a loopback server. The recorded calls sit in a static list, so the exact expected
 * sequence assumes nothing else in the process called into the monitor first.
 */
package com.bytedance.frameworks.gpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.jn.ShadowProcessMemory;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The Java side of the native monitor. libgpm can't be had here: with the package instrumented,
 * loading it does nothing, and the shadow below takes the native calls in its place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bytedance.frameworks.gpm",
        shadows = {GPMMonitorTest.NativeGpm.class, ShadowProcessMemory.class})
public class GPMMonitorTest {
    @Implements(GPMMonitor.class)
    public static class NativeGpm {
        /**
         * Static and shared by every NativeGpm method, and never cleared, so the test's equality
         * check covers every native call made since the class loaded.
         */
        static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static void cxxSetAPP(int aid, int region) {
            // Records both numbers exactly as GPMMonitor passes them, so the expected entry shows
            // the AID and the region value it hands to the native side.
            calls.add("app " + aid + " " + region);
        }

        @Implementation
        protected static void cxxInit(String path) {
            calls.add("init " + path);
        }

        @Implementation
        protected static void cxxLogGlobalInfoInt(String module, String key, int value) {
            calls.add(module + " " + key + "=" + value);
        }

        @Implementation
        protected static void cxxLogSceneReport(String module, String scene, String value) {
            calls.add(module + " " + scene + " " + value);
        }
    }

    // A host config with fixed switches and intervals: thread monitoring is off, and it returns
    // null for the uploader and the scene notifier.
    static class HostConfig implements GPMConfig {
        final List<String> logs = new ArrayList<>();

        public boolean getFPSSwitch() { return true; }
        public boolean getCPUSwitch() { return true; }
        public boolean getMemorySwitch() { return true; }
        public boolean getThreadSwitch() { return false; }
        public int getCpuInterval() { return 1000; }
        public int getMemoryInterval() { return 5000; }
        public int getThreadInterval() { return 10000; }
        public int getAID() { return 1128; }
        public Region getRegion() { return Region.SG; }
        /**
         * Returning true here is what the expected is_test=1 entries reflect.
         */
        public boolean isTest() { return true; }
        public Uploader getUploader() { return null; }
        public SceneNotifier getSceneNotifier() { return null; }

        /**
         * Each call builds a new Logger, but all of them write into the one logs list with a level
         * letter first, so one string checks both level and text.
         */
        public Logger getLogger() {
            return new Logger() {
                public void d(String tag, String msg) { logs.add("d " + msg); }
                public void e(String tag, String msg) { logs.add("e " + msg); }
                public void w(String tag, String msg) { logs.add("w " + msg); }
            };
        }
    }

    @Test
    public void hostInitsThenNativeSideLogsAndAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostConfig config = new HostConfig();
        GPMMonitor.init(app, config);
        // The map is expected to reach the native side as the JSON text {"fps":58}; the null map
        // instead of reaching native code is expected to log an error through the host Logger.
        GPMMonitor.logSceneReport("battle", Collections.singletonMap("fps", 58));
        GPMMonitor.logSceneReport("battle", null);

        assertSame(config, GPMMonitor.getConfig());
        // Order is checked: AID and region first, then init with the app's cache dir, then the two
        // is_test flags, and only the one scene report that had a map.
        assertEquals(List.of("app 1128 1", "init " + app.getCacheDir().getAbsolutePath(),
                "sdk_scene is_test=1", "sdk_scene_report is_test=1",
                "sdk_scene_report battle {\"fps\":58}"), NativeGpm.calls);
        assertTrue(config.logs.get(0).startsWith("e scene report error:"));

        // hardware and app figures the native side asks for
        ShadowBuild.setBrand("OPPO");
        // Registers 4096 total blocks, 0 free and 1024 available for the data directory; the
        // expected ROM size uses the total count times BLOCK_SIZE, in MiB, not the available
        // count.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4096, 0, 1024);
        ShadowProcessMemory.info = ShadowProcessMemory.sample();
        assertEquals("OPPO", GPMMonitor.getDeviceBrand());
        assertEquals(4096 * ShadowStatFs.BLOCK_SIZE / (1024 * 1024), GPMMonitor.getROMSize());
        // The memory answer is JSON in which each figure is a string, so the PSS from the sample
        // is expected quoted as "9000".
        assertTrue(GPMMonitor.getMemoryUsage().contains("\"summary.total-pss\":\"9000\""));

        // HTTP for the native side, against a server on this machine
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/monitor", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The answer echoes method, X-Aid header and body, so one response string shows
            // whether GPMMonitor sent each of them.
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Aid")
                    + " " + body).getBytes(StandardCharsets.UTF_8);
            // Any path ending in missing answers 404 with the same echo body, which lets the test
            // see how GPMMonitor treats a failing status.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        InetSocketAddress at = server.getAddress();
        String base = "http://" + at.getAddress().getHostAddress() + ":" + at.getPort() + "/monitor";
        try {
            assertEquals("POST 1128 {\"fps\":58}",
                    GPMMonitor.syncHttpRequest("post", base, "{\"X-Aid\":\"1128\"}", "{\"fps\":58}"));
            // A 404 is expected to give "" rather than the echoed body or an exception.
            assertEquals("", GPMMonitor.syncHttpRequest("GET", base + "/missing", "", null));
        } finally {
            // Stopped in finally so that a failed assertion doesn't leave the server's threads
            // running.
            server.stop(0);
        }
    }
}
