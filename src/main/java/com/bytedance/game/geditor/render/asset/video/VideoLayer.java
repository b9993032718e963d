/*
 * Plays one video clip as a renderer layer. init reads the clip's format through the extractor.
 * The first draw inside the clip's time range starts a decoder that writes into a SurfaceTexture.
 * Each later draw maps timeline time through the clip's pause and speed effects to choose which
 * decoded frame to show. Frames are pulled from the SyncPoint until one matches, then latched and
 * drawn with the projection set in onSizeChanged. Once the timeline passes the clip's end, the
 * layer destroys itself one time, stopping the decoder and freeing the extractor and surface.
 */
package com.bytedance.game.geditor.render.asset.video;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.Surface;

import com.bytedance.game.geditor.EditorEngine.EditorHandler;
import com.bytedance.game.geditor.api.ProcessorErrorCode;
import com.bytedance.game.geditor.api.effect.GTimePauseEffect;
import com.bytedance.game.geditor.api.effect.GTimeSpeedEffect;
import com.bytedance.game.geditor.decoder.DecodeSession;
import com.bytedance.game.geditor.egl.GlGeometry;
import com.bytedance.game.geditor.egl.GlTextureHelper;
import com.bytedance.game.geditor.egl.TransformMatrix;
import com.bytedance.game.geditor.extractor.ExtractorEngine;
import com.bytedance.game.geditor.model.MediaStream;
import com.bytedance.game.geditor.model.ProcessorException;
import com.bytedance.game.geditor.model.SyncPoint;
import com.bytedance.game.geditor.model.inner.EditableVideoClip;
import com.bytedance.game.geditor.render.base.BaseRenderer;
import com.bytedance.game.geditor.render.base.FrameMode;
import com.bytedance.game.geditor.render.base.OesRenderer;
import com.bytedance.game.geditor.util.EditorUtil;

public class VideoLayer extends BaseRenderer {
    public static final String TAG = "VideoLayer";

    private final EditableVideoClip clip;
    private SyncPoint frameSource;

    private ExtractorEngine extractor;
    private DecodeSession decoder;
    private final OesRenderer videoRenderer;
    private final EditorHandler editorHandler;

    private MediaStream mediaInfo;
    /**
     * Set before the decoder is started, so the decoder is started at most once.
     */
    private boolean decoderStarted = false;

    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Created only by startDecoder, so it stays null until the first visible draw.
     */
    private SurfaceTexture surfaceTexture = null;

    public VideoLayer(EditableVideoClip clip, EditorHandler editorHandler) {
        this.clip = clip;
        videoRenderer = new OesRenderer();
        this.editorHandler = editorHandler;
    }

    @Override
    public void init() {
        super.init();
        videoRenderer.init();
        extractor = new ExtractorEngine(editorHandler);
        try {
            mediaInfo = extractor.extractVideo(clip);
            final MediaFormat mediaFormat = mediaInfo.getVideoFormat();
            // A missing format is treated as a parse failure and reported, since width and height
            // cannot be read without it.
            if (mediaFormat == null) {
                throw new Exception("video file parse mediaFormat error: " + clip.getFilePath());
            } else if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                int rate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                // Only a positive rate from the file overrides the clip's frame rate.
                if (rate > 0) {
                    clip.setFrameRate(rate);
                }
            }

            videoWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            videoHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (throwable instanceof ProcessorException) {
                editorHandler.postError((ProcessorException) throwable);
            } else {
                editorHandler.postError(ProcessorErrorCode.ERROR_EXTRA, 0,
                        EditorUtil.INSTANCE.getStackTraceText(throwable));
            }
            return;
        }
    }

    @Override
    public long getLatency() {
        return clip.getSourceStart();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        videoRenderer.onSizeChanged(width, height);
        TransformMatrix transformMatrix = new TransformMatrix();
        // Maps the video's native size into the output size using the clip's scale type. It
        // depends on init having read videoWidth and videoHeight.
        float[] projectionMatrix = GlGeometry.getProjectionMatrix(
                clip.getScaleType(),
                videoWidth,
                videoHeight,
                width,
                height);
        transformMatrix.setMatrix(projectionMatrix);
        videoRenderer.setVertexMatrix(transformMatrix.getMatrix());
        displaySize.setWidth(width);
        displaySize.setHeight(height);
    }

    @Override
    public void draw(long timeUs) {
        super.draw(timeUs);
        if (shouldDraw(timeUs)) {
            // The decoder starts on the first draw inside the clip's range. The wait blocks until
            // a first frame is ready, so updateTexImage below has content.
            if (!decoderStarted) {
                EditorUtil.INSTANCE.logDebug("VideoLayer startDecoder videoName: " + clip.getLabel());
                decoderStarted = true;
                startDecoder();
                //wait for first frame
                frameSource.waitForFrame();
            }

            // The visitor runs only when skipPausedFrames returns false, which happens once the
            // frame source reports it is finished.
            if (!skipPausedFrames(timeUs) && config != null) {
                config.visit(this);
            }

            // Latches the newest decoded frame into the texture. Its transform is copied into the
            // renderer so the image is sampled the right way up.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(videoRenderer.getTextureMatrix());
            videoRenderer.draw(timeUs);
        } else if (!released && timeUs > clip.getSourceEnd()) {
            EditorUtil.INSTANCE.logDebug("VideoLayer releaseDecoder videoName: " + clip.getLabel());
            released = true;
            destroy();
        }
    }

    private void startDecoder() {
        decoder = new DecodeSession(mediaInfo, editorHandler, clip);
        // The frame source comes from the decode context before decoding starts, so draw can wait
        // on it.
        frameSource = decoder.prepareDecodeContext();
        // One texture id backs both the renderer and the SurfaceTexture that the decoder writes
        // into.
        final int textureId = GlTextureHelper.createTexture(true);
        videoRenderer.setTextureId(textureId);
        surfaceTexture = new SurfaceTexture(textureId);
        try {
            decoder.startDecoding(new Surface(surfaceTexture));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (throwable instanceof ProcessorException) {
                editorHandler.postError((ProcessorException) throwable);
            } else {
                editorHandler.postError(ProcessorErrorCode.ERROR_DECODE, 0,
                        EditorUtil.INSTANCE.getStackTraceText(throwable));
            }
        }
    }

    private void releaseDecoder() {
        // Nulling each handle makes a repeat call skip the work already done.
        if (extractor != null) {
            extractor.release();
            extractor = null;

            // the surface only exists once the decoder has been started
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
        }

        if (decoder != null) {
            decoder.stopDecoding();
            decoder = null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        videoRenderer.destroy();
        releaseDecoder();
    }

    @Override
    public boolean shouldDraw(long timeUs) {
        return timeUs >= clip.getSourceStart() && timeUs <= clip.getSourceEnd();
    }

    /**
     * Returns true once the current decoded frame fits the adjusted time, waiting for newer frames
     * while the current one is behind. It returns false if the source finishes first.
     */
    private boolean skipPausedFrames(long timeUs) {
        //skip paused frame
        while (!frameSource.isFinished()) {
            long clipTime = timeUs;

            long effectTimeSum = 0;
            //correct video time when has pause effect
            for (GTimePauseEffect timePauseEffect : clip.getPauseEffects()) {
                // Effect times are seconds from the clip start, converted to microseconds. Example
                // with start 0 and a 1 s pause at 2 s: time 2.5 s freezes at 2 s, and time 4 s
                // subtracts the whole pause, giving 3 s.
                final long pauseStart = (long) (clip.getSourceStart() + timePauseEffect.getStartTime() * 1000 * 1000);
                final long pauseEnd = (long) (pauseStart + timePauseEffect.getDuration() * 1000 * 1000);

                if (clipTime > pauseStart && clipTime <= pauseEnd) {
                    clipTime = pauseStart;
                    // Inside a pause the time is pinned to the pause start, and later pauses are
                    // not counted.
                    break;
                } else if (clipTime > pauseEnd) {
                    effectTimeSum += timePauseEffect.getDuration() * 1000 * 1000;
                }
            }

            clipTime -= effectTimeSum;

            for (GTimeSpeedEffect timeSpeedEffect : clip.getSpeedEffects()) {
                final long timeSpeedStart = (long) (clip.getSourceStart() + timeSpeedEffect.getStartTime() * 1000 * 1000);
                // On the timeline a speed section lasts its source duration divided by its speed.
                final long timeSpeedEnd = (long) (timeSpeedStart + (timeSpeedEffect.getDuration() / timeSpeedEffect.getSpeedScale()) * 1000.0 * 1000.0);
                if (clipTime > timeSpeedStart && clipTime <= timeSpeedEnd) {
                    // Example with a 2 s section at 1 s and speed 2: it spans 1 s to 2 s on the
                    // timeline. 1.5 s maps to 1 s + 0.5 s × 2 = 2 s, while 3 s lies past the end
                    // and maps to 3 s − (1 s − 2 s) = 4 s in the next branch.
                    clipTime = timeSpeedStart + (long) ((clipTime - timeSpeedStart) * timeSpeedEffect.getSpeedScale());
                } else if (clipTime > timeSpeedEnd) {
                    clipTime = (long) (clipTime - (timeSpeedEffect.getDuration() / timeSpeedEffect.getSpeedScale() - timeSpeedEffect.getDuration()) * 1000.0 * 1000.0);
                }
            }

            // DROP means the decoded frame lies behind the target time, so the next frame is
            // awaited; any other state is accepted.
            FrameMode frameMode = frameState(clipTime, frameSource.getStartUs(), frameSource.getEndUs());
            if (frameMode != FrameMode.DROP) {
                return true;
            } else {
                frameSource.waitForFrame();
            }
        }

        return false;
    }

    public FrameMode frameState(long time, long frameTime, long duration) {
        // Takes the target time's offset from the frame time shifted by the clip's source start.
        // An offset within half the third argument is CURRENT, an earlier one is LAST, and a later
        // one is DROP.
        long starTime = time - (frameTime + clip.getSourceStart());
        if (Math.abs(starTime) <= duration / 2) {
            return FrameMode.CURRENT;
        }
        if (starTime < 0) {
            return FrameMode.LAST;
        }
        return FrameMode.DROP;
    }
}
