/*
 * Drives the RTC voice module, the microphone permission flow, the secure service and the
 * game-protect HTTP helpers end to end against a started SDK and a local stub server. Bridge calls
 * go in through call(), which wraps a call name and parameters into the JSON envelope
 * GBridgeManager expects. Events the SDK pushes back to the engine are caught by the sender
 * installed before each test and looked up later by name with event(). Asynchronous results are
 * waited for with await(), which keeps idling the main looper so posted callbacks can run.
 */
package com.bytedance.ttgame.module.rtc;

import testsupport.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;

import com.bytedance.gameprotect.HttpNetworkUtils;
import com.bytedance.gameprotect.NetworkResultDispatcher;
import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.core.init.SdkEngineCallback;
import com.bytedance.ttgame.framework.gbridge.GBridgeManager;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.cache.ICacheService;
import com.bytedance.ttgame.module.rtc.impl.R;
import com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback;
import com.bytedance.ttgame.module.secure.api.ISecureFrameCaptureCallBack;
import com.bytedance.ttgame.module.secure.api.ISecureService;
import com.bytedance.ttgame.module.secure.api.common.SecureErrorCode;
import com.bytedance.ttgame.module.secure.impl.Proxy__SecureService;
import com.ss.bytertc.engine.GameRTCEngine;
import com.ss.bytertc.engine.game.GameRTCEngineConfig;
import com.ss.bytertc.engine.game.GameRTCPositionInfo;
import com.ss.bytertc.engine.game.GameRTCRoomConfig;
import com.ss.bytertc.engine.handler.IGameRTCEventHandler;

import gsdk.impl.main.DEFAULT.SdkApplication;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubGameServer;

/**
 * The RTC voice rooms as the game engine calls them over GBridge, the microphone permission, the
 * secure service and the game-protect SDK's HTTP requests, each from the SDK's start.
 */
@RunWith(RobolectricTestRunner.class)
public class RtcSecureTest {
    /**
     * One stub server is shared by every test in the class; it is opened before the first test and
     * closed after the last.
     */
    private static StubGameServer server;
    /**
     * Every message the SDK sends to the engine, in order. JUnit makes a new instance per test, so
     * each test starts with an empty list; copy-on-write means event() scans a snapshot even if a
     * message is appended during the scan.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private Application app;

    @BeforeClass
    public static void startServer() {
        server = StubGameServer.startForSdk();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void awaitStart() throws Exception {
        // Each test starts only once Sdk.awaitStart returns, so every service it fetches already
        // exists.
        Sdk.awaitStart();
        app = RuntimeEnvironment.getApplication();
        // The sender is replaced before every test so that bridge events land in this instance's
        // list and not in an earlier test's.
        GBridgeManager.setSender((tunnel, message) -> sent.add(message));
    }

    /**
     * Polls the condition for up to 20 seconds, failing with "timed out" once the deadline passes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling the main looper between checks runs callbacks the SDK posted to it; without
            // this a condition that waits on a main-thread callback could never become true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * The reply from the bridge is a JSON string; the tests read its "result" field, where 0 means
     * accepted and -1 refused.
     */
    private static JSONObject call(String callName, JSONObject params) throws Exception {
        return new JSONObject(GBridgeManager.call(GBridgeManager.DEFAULT_TUNNEL,
                new JSONObject().put("callName", callName).put("params", params).toString()));
    }

    /** The data of the last event of that name sent to the engine, or null. */
    private JSONObject event(String name) throws Exception {
        // The loop does not stop at the first match, so a later event of the same name replaces an
        // earlier one and the most recent wins.
        JSONObject found = null;
        for (String message : sent) {
            JSONObject json = new JSONObject(message);
            if (name.equals(json.optString("event"))) found = json.getJSONObject("data");
        }
        return found;
    }

    /**
     * Builds a second engine standing for another device; it is a separate instance from the one
     * the bridge initialises.
     */
    private static GameRTCEngine peer(int areaCode, List<String> events) {
        GameRTCEngineConfig config = new GameRTCEngineConfig();
        config.appId = "app-1";
        config.areaCode = areaCode;
        // A dynamic proxy implements every handler callback at once by recording the method name
        // plus its first argument, for example "onUserJoined r1", or the bare name when there are
        // no arguments.
        IGameRTCEventHandler handler = (IGameRTCEventHandler) Proxy.newProxyInstance(
                RtcSecureTest.class.getClassLoader(), new Class<?>[]{IGameRTCEventHandler.class},
                (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : " " + args[0])));
        return new GameRTCEngine(RuntimeEnvironment.getApplication(), config, handler);
    }

    @Test
    public void twoUsersMeetInARoomAndOneLeaves() throws Exception {
        JSONObject aliceJoin = new JSONObject().put("roomID", "r1").put("userID", "alice").put("token", "t-a")
                .put("roomConfig", "{\"RoomType\":0,\"AudioVolumeIndicationInterval\":500,\"EnableRangeAudio\":true}");
        // Joining before InitGameRTCEngine is refused with -1.
        assertEquals(-1, call("JoinRoom", aliceJoin).getInt("result"));

        // Area code 2 here is the one Bob's peer uses below, which puts the two of them in the
        // same area.
        call("InitGameRTCEngine", new JSONObject().put("config", "{\"AppID\":\"app-1\",\"AreaCode\":2}"));
        assertEquals(0, call("JoinRoom", aliceJoin).getInt("result"));
        JSONObject joined = event("OnJoinRoomResultEventHandler");
        assertEquals("alice", joined.getString("userID"));
        assertEquals(0, joined.getInt("errorCode"));
        assertEquals(0, joined.getInt("isRejoined"));

        // Bob joins from another device in the same area; Carol's device is in another area.
        List<String> bobEvents = new ArrayList<>();
        GameRTCEngine bob = peer(2, bobEvents);
        GameRTCRoomConfig team = new GameRTCRoomConfig();
        team.roomType = GameRTCRoomConfig.RoomType.RTC_ROOM_TEAM;
        assertEquals(0, bob.joinRoom("r1", "bob", "t-b", team));
        assertEquals("bob", event("OnUserJoinedEventHandler").getString("userID"));
        assertTrue(bobEvents.contains("onUserJoined r1"));
        // Carol's peer uses area 0, so Alice is not told about her: the latest OnUserJoined event
        // still names Bob.
        assertEquals(0, peer(0, new ArrayList<>()).joinRoom("r1", "carol", "t-c", team));
        assertEquals("bob", event("OnUserJoinedEventHandler").getString("userID"));

        // Bob speaks 60 away; Alice hears in full within 10 and nothing beyond 110.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone is turned on only after RECORD_AUDIO has been granted to the application
        // above.
        assertEquals(0, bob.enableMicrophone("r1", true));
        JSONObject sending = event("OnAudioSendEnabledEventHandler");
        assertEquals("bob", sending.getString("userID"));
        assertEquals(1, sending.getInt("enable"));
        // Alice hears at full volume up to a distance of 10 and hears nothing beyond 110.
        assertEquals(0, call("UpdateReceiveRange", new JSONObject().put("roomID", "r1")
                .put("range", "{\"Min\":10,\"Max\":110}")).getInt("result"));
        assertEquals(0, call("UpdatePosition", new JSONObject().put("roomID", "r1")
                .put("pos", "{\"X\":0,\"Y\":0,\"Z\":0}")).getInt("result"));
        // Alice sits at the origin, so Bob at (60, 0, 0) is 60 away, inside the band between 10
        // and 110, and the test expects a volume of 128 for him.
        bob.updatePosition("r1", new GameRTCPositionInfo(60, 0, 0));
        // Advancing the main looper by 500 ms matches the AudioVolumeIndicationInterval in Alice's
        // room config, giving the volume indication time to fire.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        JSONObject volumes = event("OnAudioVolumeIndicationEventHandler");
        assertEquals("bob", volumes.getJSONArray("speakers").getJSONObject(0).getString("userID"));
        assertEquals(128, volumes.getJSONArray("speakers").getJSONObject(0).getInt("Volume"));
        assertEquals(128, volumes.getInt("totalVolume"));

        // A reason of 0 is what the test expects when a user leaves of their own accord.
        assertEquals(0, bob.leaveRoom("r1"));
        JSONObject left = event("OnUserLeaveEventHandler");
        assertEquals("bob", left.getString("userID"));
        assertEquals(0, left.getInt("reason"));
        assertEquals(0, call("LeaveRoom", new JSONObject().put("roomID", "r1")).getInt("result"));
        assertEquals("r1", event("OnLeaveRoomEventHandler").getString("roomID"));

        // After Release the engine is gone, so a new JoinRoom is refused with -1 just as it was
        // before initialisation.
        call("Release", new JSONObject());
        assertEquals(-1, call("JoinRoom", aliceJoin).getInt("result"));
    }

    @Test
    public void microphoneRefusedForGoodIsNotAskedAgain() {
        RtcService rtc = ModuleManager.INSTANCE.getService(RtcService.class);
        List<Integer> results = new ArrayList<>();
        ICallback<Integer> callback = new ICallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                results.add(result);
            }

            @Override
            public void onFailed(Integer result) {
                results.add(result);
            }
        };
        // The request does not prompt directly; it starts ProxyPermissionActivity, and the test
        // picks up that intent and builds the activity from it.
        rtc.requestMicrophonePermission(app, callback);
        Intent asked = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ProxyPermissionActivity.class, asked).create().get();
        // The player refuses with "don't ask again": the system shows no rationale any more.
        activity.onRequestPermissionsResult(10011, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The callback fires exactly once, with -2.
        assertEquals(Collections.singletonList(-2), results);
        // This static flag is what lets a later request skip asking again.
        assertTrue(RtcService.mPermissionDenyWithoutPrompt);
        assertEquals(app.getString(R.string.gsdk_voice_refused_permanent), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The started-activity queue is cleared so the check below sees only activities started by
        // the second request.
        shadowOf(app).clearNextStartedActivities();

        // With the flag set, no activity is started and the callback gets -2 straight away.
        rtc.requestMicrophonePermission(app, callback);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(-2, (int) results.get(1));
    }

    @Test
    public void secureChecksTheDeviceAndPassesPackets() throws Exception {
        ISecureService secure = ModuleManager.INSTANCE.getService(ISecureService.class);
        // The registry hands back Proxy__SecureService for this interface.
        assertTrue(secure instanceof Proxy__SecureService);
        // The hardware name set here is what both emulator checks report back as the emulator
        // type, each with a flag of 1.
        ShadowBuild.setHardware("ranchu");
        List<String> answers = new ArrayList<>();
        ISecureEmulatorCallback emulator = new ISecureEmulatorCallback() {
            @Override
            public void onSuccess(int isEmulator, String emulatorType) {
                answers.add(isEmulator + " " + emulatorType);
            }

            @Override
            public void onFailure(GSDKError error) {
                answers.add(String.valueOf(error.getCode()));
            }
        };
        secure.isEmulator(emulator);
        secure.isEmulatorBackUp(emulator);
        assertEquals(List.of("1 ranchu", "1 ranchu"), answers);
        // The emulator answer is also written to the cache as "1"; the default "-1" would show up
        // only if nothing had been stored.
        assertEquals("1", ModuleManager.INSTANCE.getService(ICacheService.class)
                .getString("gsdk_cache_repo", "is_emulator", "-1"));
        assertFalse(secure.canShowVisitor());

        secure.setUserInfo(1, "u-9", "open-9");
        secure.reportRiskInfo("speed_hack");
        // The packet text is Base64 of a JSON object carrying the last risk info and the user id
        // given to setUserInfo.
        JSONObject packet = new JSONObject(new String(Base64.decode(secure.getGPPacketText(), Base64.DEFAULT)));
        assertEquals("speed_hack", packet.getString("info"));
        assertEquals("u-9", packet.getString("uid"));
        // Packet data, unlike packet text, comes back empty here.
        assertEquals(0, secure.getGPPacketData().length);

        // Well-formed Base64 is accepted with code 0. A single character cannot be valid Base64,
        // so the next call gets DECODE_BASE64_ERROR; an empty byte array for packet data gets
        // WRITE_PACKET_ERROR.
        assertEquals(0, secure.uploadPacketText(Base64.encode("hello".getBytes(), Base64.NO_WRAP)).getCode());
        assertEquals(SecureErrorCode.DECODE_BASE64_ERROR, secure.uploadPacketText("A".getBytes()).getCode());
        assertEquals(SecureErrorCode.WRITE_PACKET_ERROR, secure.uploadPacketData(new byte[0]).getCode());

        // A started activity is set up first so the frame capture has a screen to capture.
        Robolectric.buildActivity(Activity.class).setup();
        List<String> frames = new ArrayList<>();
        secure.isFrameCapture(new ISecureFrameCaptureCallBack() {
            @Override
            public void onSuccess(boolean suc, String ret) {
                frames.add(suc + " " + ret);
            }

            @Override
            public void onFailure(String error) {
                frames.add(error);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frames.toString(), frames.get(0).startsWith("true "));
        // A success reads "true " followed by a file path; the 5 characters of "true " are cut off
        // and the file at that path must be non-empty.
        assertTrue(new File(frames.get(0).substring(5)).length() > 0);
    }

    @Test
    public void gameProtectRequestsReachTheDispatcher() throws Exception {
        String base = server.getBaseUrl();
        // An asynchronous request with id 7 returns 0 at once, and its outcome is later stored in
        // NetworkResultDispatcher.results under the key 7L.
        assertEquals(0, HttpNetworkUtils.requestPost(7, base + "/gameprotect/report", "r1".getBytes(),
                Collections.singletonMap("did", "d-1"), null));
        await(() -> NetworkResultDispatcher.results.containsKey(7L));
        assertEquals("200", NetworkResultDispatcher.results.get(7L).code);

        // Id -1 makes the call synchronous: the body comes back as the return value, here as raw
        // bytes.
        byte[] body = (byte[]) HttpNetworkUtils.requestGet(-1, base + "/gameprotect/reports?did=d-1", null, null);
        JSONObject reports = new JSONObject(new String(body)).getJSONObject("data");
        assertEquals(1, reports.getInt("count"));
        // The stub server keeps the posted body Base64-encoded, so decoding it gives back "r1".
        assertEquals("r1", new String(Base64.decode(reports.getJSONArray("reports").getString(0), Base64.DEFAULT)));

        // A refused status: the sync call gives the failure text, the async one the status and body.
        assertEquals("Exception occurred", HttpNetworkUtils.requestGet(-1, base + "/gameprotect/reports", null, null));
        // An empty body is refused by the server with status 400, which the dispatcher records as
        // the code.
        HttpNetworkUtils.requestPost(8, base + "/gameprotect/report", new byte[0], null, null);
        await(() -> NetworkResultDispatcher.results.containsKey(8L));
        assertEquals("400", NetworkResultDispatcher.results.get(8L).code);
        // No server at all: the async call ends in a failure.
        int closed;
        // Binding to port 0 takes a free loopback port and then closes it, leaving a port nothing
        // listens on.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        HttpNetworkUtils.requestGet(9, "http://127.0.0.1:" + closed + "/gameprotect/reports", null, null);
        await(() -> NetworkResultDispatcher.results.containsKey(9L));
        // With no server answering, the stored result is flagged as failed and carries no status.
        assertTrue(NetworkResultDispatcher.results.get(9L).failed);
    }
}
