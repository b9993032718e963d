/*
 * Runs cloud highlight recording end to end against a stub server seeded with frames for two
 * battles. One test goes in order: it checks a logged-out request, creates three tasks, asks
 * whether each battle has a highlight, starts two renders, pauses the polling while the pending
 * list is fetched, resumes it until both finish, then checks the videos and deletes one. All
 * callbacks record into a shared event list as short strings, and each step waits on that list's
 * size or contents before asserting.
 */
package com.bytedance.ttgame.module.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudRecordResult;
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback;
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.GMReplayHighLightCloudConfig;
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable;
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.CloudRecordEndpoints;
import stubserver.StubGameServer;

/**
 * The game server records battles itself: the game asks whether a battle has a highlight, has two
 * of them rendered, pauses and resumes the polling around the pending list a restart asks for,
 * and deletes the videos.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRecordTest {
    /**
     * Shared by the class and opened before the first test; battle-1 and battle-2 are seeded here,
     * while battle-9 never is.
     */
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubGameServer.startForSdk();
        CloudRecordEndpoints.INSTANCE.battles(server).put("battle-1", "frames of battle 1".getBytes());
        CloudRecordEndpoints.INSTANCE.battles(server).put("battle-2", "frames of battle 2, longer".getBytes());
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * Callbacks may arrive on other threads; copy-on-write lists let the waiting loop and the
     * assertions read them while they are appended to.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<CloudRecordResult> videos = new CopyOnWriteArrayList<>();

    private final ICloudProgressable progress = (taskId, p) -> events.add("progress " + taskId + " " + p);
    /**
     * Records the task id and the error code, then keeps every returned video for the checks after
     * both renders end.
     */
    private final CloudVideoResultCallback results = (error, taskId, list) -> {
        events.add("result " + taskId + " " + error.getCode());
        videos.addAll(list);
    };

    /**
     * Every task belongs to role-7 on server 9 and differs only in its battle id.
     */
    private static GMReplayHighLightCloudConfig battle(String id) {
        return new GMReplayHighLightCloudConfig("role-7", 9, id, "{\"kills\":[12,40]}", "1.2.0", "{\"map\":\"desert\"}", "");
    }

    /**
     * Counts recorded events that begin with the given prefix, such as "progress" or "result".
     */
    private long count(String prefix) {
        return events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    @Test
    public void rendersTwoBattlesPollsThemAcrossAPauseAndDeletes() throws Exception {
        ScreenRecordTests.awaitStart();
        IGameSdkConfigService user = ModuleManager.INSTANCE.getService(IGameSdkConfigService.class);
        ICloudRecordService cloud = ModuleManager.INSTANCE.getService(ICloudRecordService.class);
        // The role and server given here match those in battle(), so the videos are named after
        // role-7.
        cloud.init("role-7", 9);
        cloud.setTokenInvalidCallback((code, msg) -> events.add("invalid " + code));

        // logged out, the server refuses and the game hears its token is no longer valid
        String lost = cloud.generateHighlightTask(battle("battle-1"));
        // Before a unique id is set the player counts as logged out: the answer is false and the
        // token-invalid callback receives -122004.
        cloud.existHighlightCloudVideo(lost, (match, name, extra) -> events.add("exist " + match));
        ScreenRecordTests.await(() -> events.size() == 2);
        assertEquals(Arrays.asList("exist false", "invalid -122004"), events);
        events.clear();

        user.setUniqueId("player-1");
        // a task id is the time it was made: one task a millisecond
        String task1 = cloud.generateHighlightTask(battle("battle-1"));
        // Sleeping 2 ms between tasks keeps their time-based ids distinct.
        Thread.sleep(2);
        String task2 = cloud.generateHighlightTask(battle("battle-2"));
        Thread.sleep(2);
        String task9 = cloud.generateHighlightTask(battle("battle-9"));
        for (String task : Arrays.asList(task1, task2, task9)) {
            cloud.existHighlightCloudVideo(task, (match, name, extra) -> events.add("exist " + match + " " + name));
        }
        // The three answers may come in any order, so they are checked with containsAll. The
        // battle the server does not know answers false with an empty name.
        ScreenRecordTests.await(() -> events.size() == 3);
        assertTrue(events.toString(), events.containsAll(Arrays.asList(
                "exist true battle-1_role-7", "exist true battle-2_role-7", "exist false ")));
        events.clear();

        // both renders start; the polling is paused before the server is asked again
        cloud.startHighlightTask(task1, progress, results);
        cloud.startHighlightTask(task2, progress, results);
        ScreenRecordTests.await(() -> count("progress") == 2);
        // The first pause succeeds and a second one reports false, since the polling is already
        // paused.
        assertTrue(cloud.pause());
        assertFalse(cloud.pause());
        // Both running renders are listed as pending; the order is not fixed, so the list is
        // sorted before comparing.
        List<String> pending = cloud.fetchCloudPendingHighlightVideos(progress, results);
        assertEquals(new ArrayList<>(Arrays.asList(task1, task2)), sorted(pending));
        // After 300 ms the two first progress events are still the only ones, which shows nothing
        // was polled while paused.
        Thread.sleep(300);
        assertEquals(2, events.size());

        // resumed, the renders are polled while they run and until both are done
        assertTrue(cloud.resume());
        ScreenRecordTests.await(() -> count("result") == 2);
        // At least one progress report for task1 is above 0.0, so the polling reported the render
        // as it ran.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("progress " + task1 + " ") && !e.endsWith(" 0.0")));
        assertTrue(events.toString(), events.containsAll(Arrays.asList("result " + task1 + " 0", "result " + task2 + " 0")));
        assertEquals(2, videos.size());
        for (CloudRecordResult video : videos) {
            assertEquals("1807", video.getAid());
            String battleId = video.getBattleId();
            assertEquals(battleId + "_role-7", video.getVideo_name());
            // The play URL is the stub server's download path for the video's alias id, and the
            // size equals the seeded frame bytes for that battle.
            assertEquals(server.getBaseUrl() + "/download/" + video.getAliasId() + ".mp4", video.getPlayUrl());
            assertEquals(CloudRecordEndpoints.INSTANCE.battles(server).get(battleId).length, video.getSize());
            assertEquals("{\"map\":\"desert\"}", video.getExtra());
        }
        // Once both renders are done nothing is pending.
        assertTrue(cloud.fetchCloudPendingHighlightVideos(progress, results).isEmpty());

        // one video deleted; an alias id the server does not know is refused
        events.clear();
        cloud.deleteCloudRecordWithAliasIds(Collections.singletonList(videos.get(0).getAliasId()), e -> events.add("deleted " + e.getCode()));
        ScreenRecordTests.await(() -> events.size() == 1);
        // An alias id the server does not know is refused with -122001.
        cloud.deleteCloudRecordWithAliasIds(Collections.singletonList("cloud_404"), e -> events.add("deleted " + e.getCode()));
        ScreenRecordTests.await(() -> events.size() == 2);
        assertEquals(Arrays.asList("deleted 0", "deleted -122001"), events);
        // The deleted video's download is also removed from the server's state.
        assertFalse(server.getState().containsKey("download:" + videos.get(0).getAliasId() + ".mp4"));
    }

    /**
     * Sorts a copy, so the list it was given is left unchanged.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
