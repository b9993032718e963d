/*
 * Turns two recordings of a logged-in player into cloud highlight videos on the stub server, using
 * the shared setup from HighlightTests. The AI task and the collection task are checked for key
 * moments, processed (upload, server-side making, polling to completion) and compared against what
 * the stub server stored. The same videos are then read back through the player's list, a lookup
 * by alias id and another role's list, and one of them is deleted twice. The steps build on each
 * other in order: later steps reuse the task ids, aliases and URLs found earlier.
 */
package com.bytedance.ttgame.module.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.screenrecord.api.ConvertResult;
import com.bytedance.ttgame.module.screenrecord.api.CutMode;
import com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback;
import com.bytedance.ttgame.module.screenrecord.api.FuncType;
import com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService;
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult;
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo;
import com.bytedance.ttgame.module.screenrecord.api.ReplayVideoInfo;
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerResult;
import com.bytedance.ttgame.module.screenrecord.api.VideoInfo;
import com.bytedance.ttgame.module.screenrecord.api.VideoInfoData;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.VideoUploadEndpoints;

/**
 * Two recordings of a logged-in player become highlight videos on the game's server: an AI cut and
 * a collection, each cut by ffmpeg, uploaded, made by the server and polled to the end; then the
 * player's video lists, and a delete.
 */
public class HighlightProcessTest extends HighlightTests {

    @Test
    public void twoRecordingsBecomeCloudVideosThatAreListedAndOneDeleted() throws Exception {
        // The base class's start is given "open_1" for this test; the two calls to record()
        // provide the source videos for the two tasks.
        start("open_1");
        String video1 = record();
        String video2 = record();
        List<Float> progress = new CopyOnWriteArrayList<>();

        // 1. tasks for the recordings; a task id that names none is refused
        String ai = service.generateHighlightTask(request(CutMode.AI, video1,
                "kill", 0.0, 0.2, "escape", 0.1, 0.3));
        String collection = service.generateHighlightTask(request(CutMode.COLLECTION, video2,
                "combo", 0.0, 0.25));
        // Task ids are all digits, and the two tasks get different ids.
        assertTrue(ai, ai.matches("\\d+"));
        assertTrue(collection, !collection.isEmpty() && !collection.equals(ai));
        // An id that no generated task carries is refused with -120004.
        assertError(-120004, process("12345", progress).getGsdkError());

        // 2. what the recordings hold, as the server found it in the key moments
        CompletableFuture<List<ReplayRangeInfo>> moments = new CompletableFuture<>();
        // A missing key moment fails the future with the error text, so the test stops there and
        // does not wait.
        service.hasKeyMoment(ai, (error, has, extras, ranges) -> { if (has) moments.complete(ranges); else moments.completeExceptionally(new AssertionError(error.toString())); });
        List<ReplayRangeInfo> ranges = await(moments);
        assertEquals(2, ranges.size());
        assertEquals("kill", ranges.get(0).getUniqueName());
        // The second range keeps the end time given in the request, 0.3.
        assertEquals(0.3f, ranges.get(1).getEndTime(), 0.001f);
        CompletableFuture<String> parts = new CompletableFuture<>();
        ModuleManager.INSTANCE.getService(IRecordProcessService.class).hasCollection(collection,
                (error, has, aliasId, list) -> parts.complete(has && list.size() == 1 ? aliasId : null));
        String collectionAlias = await(parts);
        assertTrue(collectionAlias, collectionAlias.startsWith("sr_"));

        // 3. the highlight videos: cut, uploaded, made by the server
        int uploads = VideoUploadEndpoints.INSTANCE.videos(server).size();
        PostProcessResult made = process(ai, progress);
        assertTrue(made.getGsdkError().toString(), made.getGsdkError().isSuccess());
        assertEquals(ai, made.getId());
        ConvertResult highlight = made.getVideos()[0];
        assertEquals(uploads + 2, VideoUploadEndpoints.INSTANCE.videos(server).size());
        // The made video is downloaded from its URL and is 2 × 128 = 256 bytes long.
        assertEquals(2 * 128, download(highlight.getUrl()).length);
        // The last progress value reported is 1.
        assertEquals(1f, progress.get(progress.size() - 1), 0.001f);
        PostProcessResult collected = process(collection, progress);
        assertEquals(collectionAlias, collected.getVideos()[0].getAid());
        CompletableFuture<Float> traffic = new CompletableFuture<>();
        service.getWebTraffic(ai, FuncType.PROCESS, (spent, mb) -> traffic.complete(spent ? mb : -1f));
        // The traffic is reported in megabytes: 256 / (1024 × 1024) ≈ 0.000244.
        assertEquals(2 * 128 / (1024f * 1024f), await(traffic), 1e-7f);
        // A positive upload speed is accepted and a negative one refused.
        assertTrue(service.setUploadMaxSpeed(512, ai));
        assertFalse(service.setUploadMaxSpeed(-1, ai));

        // 4. the player keeps the AI video on the cloud
        CompletableFuture<SaveToServerResult> saved = new CompletableFuture<>();
        service.saveToServer(ai, saved::complete);
        assertTrue(await(saved).getGsdkError().isSuccess());

        // 6. the lists: the player's own, by alias ids, another role's view; then a delete
        assertEquals(Arrays.asList(collectionAlias, highlight.getAid()), ownList());
        // A page size of 1 with two videos means more pages are left.
        assertEquals(true, ownPage(1).get("has_more"));
        CompletableFuture<List<ReplayVideoInfo>> byAlias = new CompletableFuture<>();
        ModuleManager.INSTANCE.getService(IRecordProcessService.class).fetchVideoListWithAliasIds(
                SERVER_ID, ROLE_ID, Arrays.asList(highlight.getAid(), "sr_0"),
                (error, list) -> byAlias.complete(list));
        List<ReplayVideoInfo> found = await(byAlias);
        assertEquals(1, found.size());
        assertEquals(highlight.getUrl(), found.get(0).getPlayUrl());
        CompletableFuture<VideoInfoData> others = new CompletableFuture<>();
        ModuleManager.INSTANCE.getService(IRecordProcessService.class).fetchOtherVideoList(
                8, "role_2", SERVER_ID, ROLE_ID, "", 1, (error, data) -> others.complete(data));
        VideoInfoData page = await(others);
        assertEquals(1, page.getVideoInfoList().size());
        assertTrue(page.getHasMore());
        // The other role's page has one video, more to come, and a page token of "1".
        assertEquals("1", page.getPageToken());
        Map<String, Object> delete = new HashMap<>();
        delete.put("alias_ids", highlight.getAid());
        CompletableFuture<GSDKError> deleted = new CompletableFuture<>();
        service.deleteVideoRecord(app, delete, deleted::complete);
        assertTrue(await(deleted).isSuccess());
        // After the delete only the collection is left in the player's list.
        assertEquals(Arrays.asList(collectionAlias), ownList());
        CompletableFuture<GSDKError> again = new CompletableFuture<>();
        service.deleteVideoRecord(app, delete, again::complete);
        // Deleting the same alias a second time is refused with -122001.
        assertError(-122001, await(again));
    }

    private List<String> ownList() throws Exception {
        List<String> aliases = new ArrayList<>();
        for (Object video : (List<?>) ownPage(10).get("video_list")) {
            // Each entry in "video_list" is cast to VideoInfo and contributes its alias id.
            aliases.add(((VideoInfo) video).getAID());
        }
        return aliases;
    }

    /** The first page of the player's own videos. */
    private HashMap<String, Object> ownPage(int pageSize) throws Exception {
        CompletableFuture<HashMap<String, Object>> list = new CompletableFuture<>();
        Map<String, Object> params = new HashMap<>();
        // Always asks for page 1; only the page size varies between callers.
        params.put("page", 1);
        params.put("page_size", pageSize);
        service.fetchUserVideoList(app, params, new FetchMarketingCallback() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                list.complete(result);
            }

            @Override
            public void onFail(GSDKError gsdkError) {
                // A failure completes the future exceptionally, so the error text comes out when
                // the result is read and no timeout is needed.
                list.completeExceptionally(new AssertionError(gsdkError.toString()));
            }
        });
        return await(list);
    }

    private static byte[] download(String url) throws Exception {
        // Reads the whole body from the URL, here the stub server's download address.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
