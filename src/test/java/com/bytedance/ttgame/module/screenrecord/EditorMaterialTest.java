/*
 * Covers the video editor's material cycle against a stub server that holds one zip under the key
 * 1700. The test asks whether an update is needed, downloads the material, checks its unzipped
 * files and the removed archive, measures the cache, clears it and asks again. Each asynchronous
 * call is turned into a CompletableFuture and read through await(), which waits until the future
 * is done.
 */
package com.bytedance.ttgame.module.screenrecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback;
import com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback;
import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.ScreenRecordEndpoints;
import stubserver.StubGameServer;

/**
 * The video editor's material: the game asks whether the server has newer material, downloads it
 * (unzipped into the editor's folder), asks again, measures the cache and clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorMaterialTest {
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubGameServer.startForSdk();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void materialIsDownloadedUnzippedMeasuredAndCleared() throws Exception {
        ScreenRecordTests.awaitStart();
        // A unique id is set first so the requests are made as a logged-in player.
        ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).setUniqueId("player-1");
        IScreenRecordService service = ModuleManager.INSTANCE.getService(IScreenRecordService.class);
        byte[] bgm = "the winner's music".getBytes();
        byte[] font = "a font".getBytes();
        // The zip holds two entries in nested folders, so unzipping has to recreate those folders.
        byte[] zip = zip("bgm/win.mp3", bgm, "text/font/title.ttf", font);
        ScreenRecordEndpoints.INSTANCE.materials(server).put(1700L, zip);

        // The answer reads "<needUpdate> <size>"; the size is the zip's byte length.
        assertEquals("true " + zip.length, needUpdate(service));
        CompletableFuture<String> download = new CompletableFuture<>();
        service.downloadMaterial(new IDownloadMaterialCallback() {
            @Override
            public void onSuccess() {
                download.complete("done");
            }

            @Override
            public void onError(GSDKError error) {
                download.complete(error.toString());
            }
        });
        assertEquals("done", await(download));
        File root = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "ve_res_dir");
        assertArrayEquals(bgm, Files.readAllBytes(new File(root, "bgm/win.mp3").toPath()));
        assertArrayEquals(font, Files.readAllBytes(new File(root, "text/font/title.ttf").toPath()));
        // Only the extracted files remain; the downloaded archive is not kept.
        assertFalse(new File(root, "res.zip").exists());
        // Once the material is present no update is needed, yet the same size is still reported.
        assertEquals("false " + zip.length, needUpdate(service));

        CompletableFuture<Long> size = new CompletableFuture<>();
        service.calculateCacheSize(size::complete);
        // The expected size is the two files plus as many bytes as the text "1700" has: 18 + 6 + 4
        // = 28.
        assertEquals(bgm.length + font.length + "1700".length(), (long) await(size));

        service.clearCache();
        // Clearing runs asynchronously; it removes files but leaves the folders, so text/font is
        // still a directory afterwards.
        ScreenRecordTests.await(() -> !new File(root, "bgm/win.mp3").exists() && new File(root, "text/font").isDirectory());
        // With the files cleared an update is needed again.
        assertEquals("true " + zip.length, needUpdate(service));
    }

    private static String needUpdate(IScreenRecordService service) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        service.requestNeedUpdate(new INeedUpdateCallback() {
            @Override
            public void onResult(boolean needUpdate, long size) {
                // Success and error both complete the future, so a failure appears as the error's
                // text in the comparison and never as a hang.
                result.complete(needUpdate + " " + size);
            }

            @Override
            public void onError(GSDKError error) {
                result.complete(error.toString());
            }
        });
        return await(result);
    }

    private static <T> T await(CompletableFuture<T> result) throws Exception {
        // Waits until the future is done before get(), so get() never blocks.
        ScreenRecordTests.await(result::isDone);
        return result.get();
    }

    /** A zip of the named entries: name, bytes, name, bytes... */
    private static byte[] zip(Object... entries) throws Exception {
        // Arguments come in name/bytes pairs; an odd count fails on the missing bytes, and a wrong
        // type fails its cast.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
