/*
 * Builds three kinds of highlight task on the shared setup from HighlightTests: one from
 * screenshots, one from activity data and one client-side edit. For the pictures, the server picks
 * which screenshots to use, they are uploaded, and a video is made whose type is 1. The activity
 * task sends only its data and comes back as type 2. The client edit finds its one key moment, but
 * processing it fails with -129999, extra code -1011.
 */
package com.bytedance.ttgame.module.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.screenrecord.api.CutMode;
import com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService;
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult;
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.VideoUploadEndpoints;

/**
 * The other kinds of highlight: the game's screenshots, picked by the server and made into a video;
 * an activity's video made from the activity data; and the client-side edit, which needs the video
 * editor's licence that the game's server does not hand out.
 */
public class HighlightModesTest extends HighlightTests {

    @Test
    public void picturesAndActivityBecomeVideosAndTheClientEditIsRefused() throws Exception {
        // The base class's start is given "open_3" for this test.
        start("open_3");
        IRecordProcessService process = ModuleManager.INSTANCE.getService(IRecordProcessService.class);
        List<Float> progress = new CopyOnWriteArrayList<>();

        // pictures: the server picks three of the four offered, they are uploaded, the video made
        Map<String, String> shots = new HashMap<>();
        for (String name : Arrays.asList("p1", "p2", "p3", "p4")) {
            shots.put(name, screenshot(name).getAbsolutePath());
        }
        // The screenshots are offered in the order p3, p1, p4, p2.
        ProcessConfig pictures = new ProcessConfig(new JSONObject().put("pictures", new JSONArray(Arrays.asList("p3", "p1", "p4", "p2"))).toString(),
                CutMode.PICTURE, shots.get("p1"), null, SERVER_ID, ROLE_ID, 0, 0, 0, shots, "{}");
        String pictureTask = service.generateHighlightTask(pictures);
        CompletableFuture<List<String>> picked = new CompletableFuture<>();
        process.hasPictureList(pictureTask, (error, has, aliasId, names) -> picked.complete(has ? names : null));
        // The server picks the first three in the order they were offered and leaves out p2.
        assertEquals(Arrays.asList("p3", "p1", "p4"), await(picked));
        // Taken before processing, so the growth of exactly 3 shows only the picked screenshots
        // were uploaded.
        int images = imageCount();
        PostProcessResult pictureVideo = process(pictureTask, progress);
        assertTrue(pictureVideo.getGsdkError().toString(), pictureVideo.getGsdkError().isSuccess());
        assertEquals(images + 3, imageCount());
        assertEquals(1, pictureVideo.getVideos()[0].getType());

        // an activity: its data goes to the server, which makes the video
        ProcessConfig activity = new ProcessConfig("{}", CutMode.ACTIVITY, shots.get("p1"), null,
                SERVER_ID, ROLE_ID, 0, 0, 0, null, "{\"activity\":\"cup\"}");
        PostProcessResult activityVideo = process(service.generateHighlightTask(activity), progress);
        assertTrue(activityVideo.getGsdkError().toString(), activityVideo.getGsdkError().isSuccess());
        assertEquals(2, activityVideo.getVideos()[0].getType());

        // the client edit: its key moments are found, but no editor licence is handed out
        String client = service.generateHighlightTask(request(CutMode.CLIENT, shots.get("p1"), "win", 0.0, 1.0));
        CompletableFuture<Boolean> moments = new CompletableFuture<>();
        // The future is true only if a key moment exists and there is exactly one range.
        service.hasKeyMoment(client, (error, has, extras, ranges) -> moments.complete(has && ranges.size() == 1));
        assertTrue(await(moments));
        PostProcessResult refused = process(client, progress);
        assertError(-129999, refused.getGsdkError());
        assertEquals(-1011, refused.getGsdkError().getExtraErrorCode());
    }

    private File screenshot(String name) throws Exception {
        // Writes a 16 by 9 PNG into the app's files folder, named after the screenshot.
        File file = new File(app.getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    private static int imageCount() {
        // The stub server's image map exists only after a first upload, so a missing map counts as
        // zero images.
        Map<String, byte[]> images = (Map<String, byte[]>) server.getState().get(VideoUploadEndpoints.IMAGES);
        return images == null ? 0 : images.size();
    }
}
