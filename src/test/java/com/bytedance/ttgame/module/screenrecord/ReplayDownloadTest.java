package com.bytedance.ttgame.module.screenrecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.library.luffy.Luffy;
import com.bytedance.ttgame.module.screenrecord.api.CutMode;
import com.bytedance.ttgame.module.screenrecord.api.IDownloadCallback;
import com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler;
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult;
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig;
import com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo;
import com.bytedance.ttgame.module.screenrecord.api.VideoStatusInfo;
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.CoreEndpoints;
import stubserver.DownloadEndpoints;

/**
 * The player downloads processed videos of the cloud by their alias id: through the download module
 * (the default), then through the module's own downloader once the settings ask for it; each
 * download is queried and deleted, and each delete is heard once, a failed download's and one
 * found in place's too.
 */
public class ReplayDownloadTest extends HighlightTests {

    @Test
    public void processedVideosAreDownloadedQueriedAndDeletedOnce() throws Exception {
        start("open_4");
        File recording = new File(app.getFilesDir(), "activity.mp4");
        Files.write(recording.toPath(), new byte[]{1, 2, 3});

        // the download module
        String video = activityVideo(recording, "cup");
        assertEquals(Arrays.asList("success 2", "deleted 4"), downloadAndDelete(video, null));

        // the settings turn to the module's own downloader
        server.getState().put(CoreEndpoints.SETTINGS, new JSONObject().put("gsdk_screenrecord",
                new JSONObject().put("server_process_polling_interval", 1).put("is_use_gsdk_downloader", 0)));
        Luffy.Companion.getInstance().update();
        await(() -> !ScreenRecordSettings.INSTANCE.isUseGSDKDownloader());
        assertEquals(Arrays.asList("success 2", "deleted 4"), downloadAndDelete(activityVideo(recording, "final"), null));

        // into a folder under a file, which cannot be made: the download fails, its delete is heard once
        assertEquals(Arrays.asList("failed 3 -121004 1036", "deleted 4"),
                downloadAndDelete(activityVideo(recording, "semi"), new File(recording, "videos").getPath()));

        // a file already in place counts as downloaded at once, and its delete is heard too
        String kept = activityVideo(recording, "mvp");
        File folder = new File(app.getFilesDir(), "kept");
        assertTrue(folder.mkdirs());
        Files.write(new File(folder, kept + ".mp4").toPath(), (byte[]) server.getState().get(DownloadEndpoints.FILE_PREFIX + kept + ".mp4"));
        assertEquals(Arrays.asList("success 2", "deleted 4"), downloadAndDelete(kept, folder.getPath()));
    }

    /** An activity's highlight video made by the server: its alias id. */
    private String activityVideo(File video, String activity) throws Exception {
        ProcessConfig config = new ProcessConfig("{}", CutMode.ACTIVITY, video.getPath(), null,
                SERVER_ID, ROLE_ID, 0, 0, 0, null, new JSONObject().put("activity", activity).toString());
        PostProcessResult result = process(service.generateHighlightTask(config), new CopyOnWriteArrayList<>());
        assertTrue(result.getGsdkError().toString(), result.getGsdkError().isSuccess());
        return result.getVideos()[0].getAid();
    }

    /**
     * Downloads an alias id's video into a folder (null: the SDK's own) and deletes it: what the
     * game heard. A downloaded file holds the served video until the delete.
     */
    private List<String> downloadAndDelete(String aliasId, String folder) throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        IVideoDownloadHandler handler = service.obtainDownloadHandler(app, new VideoFileInfo(aliasId, 0, folder, null));
        handler.subscribe(new IDownloadCallback() {
            @Override
            public void onProgress(VideoStatusInfo info) {
            }

            @Override
            public void onSuccess(VideoStatusInfo info) {
                events.add("success " + info.getStatus());
            }

            @Override
            public void onDeleted(VideoStatusInfo info) {
                events.add("deleted " + info.getStatus());
            }

            @Override
            public void onFailed(VideoStatusInfo info) {
                events.add("failed " + info.getStatus() + " " + info.getGsdkError().getCode() + " " + info.getGsdkError().getExtraErrorCode());
            }
        });
        handler.start();
        await(() -> !events.isEmpty());
        VideoStatusInfo info = handler.queryDownloadInfo();
        File file = new File(info.getFilePath());
        assertEquals(aliasId + ".mp4", file.getName());
        if (info.getStatus() == 2) {
            byte[] served = (byte[]) server.getState().get(DownloadEndpoints.FILE_PREFIX + aliasId + ".mp4");
            assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        }
        handler.delete();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        return events;
    }
}
