/*
 * Plays an animated GIF file as a sticker layer by decoding its frames into a single GL texture.
 * The constructor makes sure the native GIF decoder library is loaded once per process.
 * loadContent opens the file, sets the size, texture coordinates and projection, and then creates
 * the texture. The base class calls onDrawFrame before each draw; it moves through the frames by
 * comparing timeline time with the summed durations of the frames already passed. A frame is
 * uploaded only when the chosen index changes, and destroy frees the decoder.
 */
package com.bytedance.game.geditor.render.asset.sticker;

import android.opengl.GLES20;

import com.bytedance.game.geditor.api.source.visual.GImageSticker;
import com.bytedance.game.geditor.config.GMediaEditorConfig;
import com.bytedance.game.geditor.config.StringFilter;
import com.bytedance.game.geditor.egl.GlGeometry;
import com.bytedance.game.geditor.egl.GlTextureHelper;
import com.bytedance.game.geditor.egl.TransformMatrix;
import com.bytedance.game.geditor.model.inner.StickerWrapper;
import com.bytedance.game.geditor.render.base.FrameMode;
import com.bytedance.game.geditor.util.EditorUtil;

import pl.droidsonroids.gif.GifOptions;
import pl.droidsonroids.gif.GifTexImage2D;
import pl.droidsonroids.gif.InputSource;

public class GifStickerLayer extends StickerLayer {
    public static final String TAG2 = "GIFStickerLayer";

    private GifTexImage2D gifImage;
    /**
     * -1 means nothing has been uploaded yet, so the first draw always uploads a frame.
     */
    private int frameIndex = -1;
    /**
     * Microseconds of timeline covered by frames already skipped. It is never reset, so the count
     * keeps growing as the animation loops.
     */
    private long frameTimeAccum = 0;
    /**
     * Shared by all instances and set true after the first attempt whether or not loading worked,
     * so later layers never retry.
     */
    private static boolean gifLibLoaded = false;
    private final GImageSticker sticker;

    public GifStickerLayer(StickerWrapper model) {
        super(model);
        if (!gifLibLoaded) {
            loadGifLibrary();
            gifLibLoaded = true;
        }
        sticker = (GImageSticker) model.getSource();
    }

    private void loadGifLibrary() {
        // Loading the decoder class lets the library do its own native load. If that throws, the
        // configured loader, when present, is called with the library name as a fallback, and any
        // failure there is only logged.
        try {
            Class.forName("pl.droidsonroids.gif.GifInfoHandle");
            EditorUtil.INSTANCE.logInfo("gifSoLoader: default loadLibrary success !");
        } catch (Throwable e) {
            e.printStackTrace();
            EditorUtil.INSTANCE.logError("gifSoLoader: default loadLibrary failed !" + e.getMessage());
            StringFilter loader = GMediaEditorConfig.INSTANCE.getLibLoader();
            if (loader != null) {
                try {
                    loader.isValid("pl_droidsonroids_gif");
                    EditorUtil.INSTANCE.logInfo("gifSoLoader: inject ILibraryLoader loadLibrary success !");
                } catch (Throwable te) {
                    te.printStackTrace();
                    EditorUtil.INSTANCE.logError("gifSoLoader: inject ILibraryLoader loadLibrary failed: " + te.getMessage());
                }
            }
        }
    }

    @Override
    public boolean loadContent() {
        try {
            gifImage = new GifTexImage2D(new InputSource.FileSource(sticker.getFilePath()), new GifOptions());
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        // applyLayout reads the gifImage dimensions, so it must run after the decoder has been
        // opened.
        applyLayout();
        textureId = GlTextureHelper.createTexture(false);
        renderer.setTextureId(textureId);
        return true;
    }

    @Override
    protected void onDrawFrame(long timeUs) {
        super.onDrawFrame(timeUs);
        int index = frameIndex < 0 ? 0 : frameIndex;
        // Steps forward while the current frame has fully passed. Example with 100 ms frames at
        // timeUs 250000 and an accumulator of 0: the offsets 250000 and 150000 both exceed half a
        // frame (50000) and give DROP, which brings the accumulator to 200000. The offset 50000
        // then gives CURRENT, so frame 2 is shown.
        while (true) {
            // Frame durations come back in milliseconds and are scaled to microseconds to match
            // timeUs.
            long duration = 1000L * gifImage.getFrameDuration(index);
            FrameMode frameMode = frameState(timeUs, frameTimeAccum, duration);
            if (frameMode == FrameMode.DROP) {
                index++;
                // Wraps to the first frame so the animation loops.
                if (index >= gifImage.getNumberOfFrames()) {
                    index = 0;
                }
                frameTimeAccum += duration;
                continue;
            }
            break;
        }
        if (index != frameIndex) {
            frameIndex = index;
            // Binds first so the decoded frame is written into this layer's texture.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            gifImage.seekToFrame(frameIndex);
            gifImage.glTexImage2D(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    private void applyLayout() {
        width2 = sticker.getImageWidth();
        height2 = sticker.getImageHeight();
        // A non-positive size on the sticker means the GIF's own dimensions are used.
        if (width2 <= 0 || height2 <= 0) {
            width2 = gifImage.getWidth();
            height2 = gifImage.getHeight();
        }
        displaySize.setWidth(width2);
        displaySize.setHeight(height2);
        renderer.onSizeChanged(width2, height2);
        renderer.setTextureCoords(GlGeometry.getFlippedTextureCoords());
        TransformMatrix transformMatrix = new TransformMatrix();
        // Maps the GIF's native size into the display size according to the sticker's scale type.
        float[] projectionMatrix = GlGeometry.getProjectionMatrix(
                sticker.getScaleType(),
                gifImage.getWidth(),
                gifImage.getHeight(),
                width2,
                height2);
        transformMatrix.setMatrix(projectionMatrix);
        renderer.setVertexMatrix(transformMatrix.getMatrix());
    }

    @Override
    public void destroy() {
        super.destroy();
        if (gifImage != null) {
            gifImage.recycle();
        }
    }

    /**
     * An offset within half a duration of the frame start is CURRENT, an earlier one is LAST, and
     * a later one is DROP, meaning the frame is already over.
     */
    public FrameMode frameState(long time, long frameTime, long duration) {
        long starTime = time - frameTime;
        if (Math.abs(starTime) <= duration / 2) {
            return FrameMode.CURRENT;
        }
        if (starTime < 0) {
            return FrameMode.LAST;
        }
        return FrameMode.DROP;
    }
}
