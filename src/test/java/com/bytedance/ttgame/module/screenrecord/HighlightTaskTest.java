/*
 * Drives one AI highlight task through pause, recovery, resume and delete against the stub server,
 * checking what the SDK reports at each step. One callback collects every result of the first
 * postRecordProcess run, so results grows by one per state change: index 0 after the pause, 1
 * after the resume, 2 after the delete. The HOLD flag in the server state keeps the server job
 * unfinished while the task is paused, and removing it lets recovery find the job done. The
 * pending query ids are read from the SDK's preferences to know when a job is waiting and when it
 * is settled.
 */
package com.bytedance.ttgame.module.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.screenrecord.api.CutMode;
import com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService;
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ScreenRecordEndpoints;

/**
 * A highlight task the player pauses while the server makes its video: the server's job stays
 * pending, is found again as after a restart (with its progress and share info), and the task
 * resumes to its end; then it is deleted.
 */
public class HighlightTaskTest extends HighlightTests {

    @Test
    public void pausedTaskIsFoundPendingThenResumedAndDeleted() throws Exception {
        start("open_2");
        String video = record();
        // One key moment, named goal, from 0.0 s to 0.2 s of the recording; the returned task id
        // is used for every later call.
        String task = service.generateHighlightTask(request(CutMode.AI, video, "goal", 0.0, 0.2));
        // Callbacks land on SDK threads, so the lists are copy-on-write and can be read by the
        // polling test thread while they are appended to.
        List<PostProcessResult> results = new CopyOnWriteArrayList<>();
        List<Float> progress = new CopyOnWriteArrayList<>();

        // 3. paused while the server works on the uploaded clip
        server.getState().put(ScreenRecordEndpoints.HOLD, true);
        // HOLD is set before the run starts, so the server keeps the job unfinished and the task
        // is still waiting when it is paused.
        service.postRecordProcess(task, callback(results::add, progress));
        // Waiting for a stored query id makes the pause hit the task while its server job is
        // outstanding.
        await(() -> !pending().isEmpty());
        assertTrue(service.pauseTaskWithId(task));
        // Pausing answers true at once; the run's callback then delivers its result
        // asynchronously, and that result must carry -120002.
        await(() -> results.size() == 1);
        assertError(-120002, results.get(0).getGsdkError());

        // 5. its job is found again, done now; then its progress and share info
        server.getState().remove(ScreenRecordEndpoints.HOLD);
        CompletableFuture<PostProcessResult> found = new CompletableFuture<>();
        // The call answers the ids it goes looking for straight away, and the result comes later
        // through the callback; only this task is pending, so the list holds just it.
        assertEquals(Collections.singletonList(task),
                service.fetchLastPendingHighlightVideos(app, callback(found::complete, progress)));
        PostProcessResult pendingResult = await(found);
        assertEquals(task, pendingResult.getId());
        // The alias id of the first video is the handle for the progress, share-info and resume
        // checks.
        String aliasId = pendingResult.getVideos()[0].getAid();
        // Once the recovered job's result is delivered, its query id leaves the preferences, so
        // nothing is pending any more.
        await(() -> pending().isEmpty());
        CompletableFuture<Float> done = new CompletableFuture<>();
        // An error maps to -1, which fails the check below, so only a successful query reporting
        // 1.0 passes.
        service.queryVideoProgress(aliasId, (error, alias, p) -> done.complete(error.isSuccess() ? p : -1f));
        assertEquals(1f, await(done), 0f);
        CompletableFuture<String> share = new CompletableFuture<>();
        // On success the future gets the share id, a space, then the info JSON; on failure it gets
        // the error text, which then shows as the assertion message.
        ModuleManager.INSTANCE.getService(IRecordProcessService.class).queryShareInfo(ROLE_ID, SERVER_ID, aliasId,
                new JSONObject().put("title", "goal"),
                (error, info, shareId) -> share.complete(error.isSuccess() ? shareId + " " + info : error.toString()));
        String shareInfo = await(share);
        assertTrue(shareInfo, shareInfo.startsWith("share_") && shareInfo.contains("\"title\":\"goal\""));
        // org.json escapes each / inside strings, so the video URL is searched for in that escaped
        // form.
        assertTrue(shareInfo, shareInfo.contains(pendingResult.getVideos()[0].getUrl().replace("/", "\\/")));

        // 3. resumed: the task goes on from its last step and ends with the same video
        assertTrue(service.resumeTaskWithId(task));
        await(() -> results.size() == 2);
        assertTrue(results.get(1).getGsdkError().toString(), results.get(1).getGsdkError().isSuccess());
        // The same alias id as the recovered job shows the resumed task ended on that video.
        assertEquals(aliasId, results.get(1).getVideos()[0].getAid());

        // deleted, the task is gone
        assertTrue(service.deleteTaskWithId(task));
        await(() -> results.size() == 3);
        assertError(-120003, results.get(2).getGsdkError());
        // A fresh run for the deleted id ends with -120004, so nothing of the task remains.
        assertError(-120004, process(task, progress).getGsdkError());
    }

    /** The query ids of jobs whose result the SDK still waits for, kept in its preferences. */
    private String pending() {
        // The ids are stored as text whose empty form is {}; removing {} turns that empty form
        // into an empty string, so isEmpty means no pending job, while any stored id keeps the
        // string non-empty.
        return app.getSharedPreferences("screenrecord", Context.MODE_PRIVATE).getString("pending-query-ids", "{}")
                .replace("{}", "");
    }
}
