/*
 * Captures the frames an app draws with OpenGL ES 3 by blitting its framebuffer into a texture it
 * owns and handing that texture to one or two renderers. start runs with the EGL context current:
 * it checks the GL version, allocates the texture and a framebuffer around it, and starts the
 * renderers with that context. resize does the per-frame work: it reallocates the texture when the
 * surface size changes and, when the FPS gate admits the frame, blits and delivers it. stop and
 * releaseEncoder set flags or free renderers; releaseResources frees GL objects, at most once.
 */
package com.bytedance.ttgame.record.video.gl;

import android.content.Context;
import android.graphics.Point;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.opengl.GLES30;

import com.bytedance.gamerecord.ulien.utils.EventTracker;
import com.bytedance.gamerecord.ulien.utils.UlienReporter;
import com.bytedance.ttgame.record.video.RecordConfig2;
import com.bytedance.ttgame.record.video.UlienError;
import com.bytedance.ttgame.record.video.UlienEvent;
import com.bytedance.ttgame.record.video.base.SurfaceEncoder;
import com.bytedance.ttgame.record.video.grafika.GlUtils;
import com.bytedance.ttgame.record.video.utils.DeviceInfoUtils;
import com.bytedance.ttgame.record.video.utils.FpsMonitor;
import com.bytedance.ttgame.record.video.utils.VideoLogger;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlesCapture implements SurfaceEncoder {
    private static final String TAG = "GLESCapture";

    /**
     * These reason codes are logged as the "from" value of the releaseCapture step and record
     * which path released the capture.
     */
    private static final int REASON_STOPPED = 0;  // Don't report stopped error.
    private static final int REASON_DRAW_ERROR = -1;
    private static final int REASON_INIT_ERROR = -2;
    private static final int REASON_REQUEST_STOP = -3;

    /**
     * Min OpenGL ES version.
     */
    private static final int MIN_GL_VERSION = 3;

    /**
     * Regular match OpenGL ES Version
     *
     * Example: "OpenGL ES 3.1"
     */
    private static final String GL_VERSION_PATTERN = "[1-4](\\.[0-9]{1,2})";

    /**
     * Matches the first major.minor pair from 1 to 4 in the version string. "OpenGL ES 3.1" gives
     * 3.1, while "OpenGL ES 2.0" gives 2.0 and fails the minimum. A string with no such pair
     * leaves the version at -1, which also fails.
     */
    private final Pattern versionPattern = Pattern.compile(GL_VERSION_PATTERN);

    private Context context;

    // Default textureId.
    private int textureId = -1;
    // Default frameBuffer.
    private int frameBufferId = -1;
    // Draw framebuffer bound before capturing, bound back after blitting.
    private int blitFrameBufferId = -1;

    /**
     * Set only when the framebuffer is complete in start; resize and releaseEncoder do nothing
     * while it is false.
     */
    private final AtomicBoolean ready = new AtomicBoolean(false);

    /**
     * Set by stop or releaseEncoder; the next resize call then releases GL resources instead of
     * capturing.
     */
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);

    /**
     * Makes releaseResources run at most once.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);

    /**
     * Whether use glFinish or not
     */
    private boolean useGlFinish;
    /**
     * Whether support SRGB color space or not
     */
    private boolean srgbEnabled;

    // Used for get gl state.
    private final IntBuffer intBuffer = IntBuffer.allocate(1);

    /**
     * Raw surface size.
     */
    private int rawWidth;
    private int rawHeight;

    /**
     * The raw size is the app's surface size and the source rectangle of the blit. The texture
     * size is that size scaled by the configured encode quality and is the blit destination.
     */
    private int textureWidth;
    private int textureHeight;

    private long lastTimestamp = 0;

    private RecordConfig2 config;

    private BaseGlRenderer primaryRenderer;
    private BaseGlRenderer secondaryRenderer;

    /**
     * Decides on each call whether the current frame is captured, and reports its statistics on
     * release.
     */
    private FpsMonitor frameGate;

    private String outputPath;

    /**
     * The secondary renderer exists only when a preview renderer is configured; the primary always
     * exists until released.
     */
    public GlesCapture(RecordConfig2 config, String outputPath) {
        this.config = config;
        this.outputPath = outputPath;
        this.primaryRenderer = new GLRecordRenderer(this.config);
        if (this.config.getPreviewRenderer() != null) {
            this.secondaryRenderer = new SecondaryRenderer(this.config.getPreviewRenderer());
        }
        this.frameGate = new FpsMonitor(config.getRenderMode(), config.getStatisticsIntervalMs());
    }

    /**
     * Returns true only when the version check passes, the texture framebuffer is complete and no
     * exception occurs. On failure after GL objects exist, releaseResources frees them with
     * REASON_INIT_ERROR.
     */
    @Override
    public boolean start(Context context, int surfaceWidth, int surfaceHeight) {

        boolean failed = false;

        this.context = context;

        this.rawWidth = surfaceWidth;
        this.rawHeight = surfaceHeight;

        try {
            String glVersion = GLES10.glGetString(GLES10.GL_VERSION);
            String glRenderer = GLES10.glGetString(GLES10.GL_RENDERER);
            String glVendor = GLES10.glGetString(GLES10.GL_VENDOR);

            float glVersionFloat = -1;

            Matcher matcher = versionPattern.matcher(glVersion);
            if (matcher.find()) {
                MatchResult r = matcher.toMatchResult();
                glVersionFloat = Float.parseFloat(r.group(0));
            }

            VideoLogger.info(TAG, "Thread: " + Thread.currentThread().toString());
            VideoLogger.info(TAG, "GL VERSION: " + glVersion + ",regular match: " + glVersionFloat);
            VideoLogger.info(TAG, "GPU VERSION: " + glRenderer);
            VideoLogger.info(TAG, "GPU VENDOR: " + glVendor);

            int contextVersion = GlUtils.getGlContextVersion();
            VideoLogger.info(TAG, "EGL Context Client Version: " + contextVersion);

            // glBlitFramebuffer and the other GLES30 calls used here need OpenGL ES 3.0, so a
            // lower version ends start with error 103, which carries the parsed version.
            if (glVersionFloat < MIN_GL_VERSION) {
                this.ready.set(false);

                EventTracker.startStep("glCaptureInit")
                        .put("gl_version", glVersion)
                        .put("gl_renderer", glRenderer)
                        .put("gl_vendor", glVendor)
                        .put("egl_client_version", contextVersion)
                        .finishStep();

                UlienError error = UlienError.withMessage(103,
                        UlienError.describeCode(103) +
                                ", version=" + glVersionFloat);
                UlienReporter.instance().report(error);
                return false;
            }

            // glFinish is chosen for whitelisted GPUs; it stays true if an earlier start already
            // set it.
            this.useGlFinish = this.useGlFinish || DeviceInfoUtils.isGpuWhitelisted(glRenderer);
            VideoLogger.info(TAG, "glFinish: " + this.useGlFinish);

            int framebufferAttachmentParam = GlUtils.getFramebufferAttachmentParameter(intBuffer);
            // When the app's framebuffer attachment reports sRGB encoding, the texture uses
            // GL_SRGB8_ALPHA8, so the blit copies into storage with the same colour encoding.
            this.srgbEnabled = framebufferAttachmentParam == GLES30.GL_SRGB;

            EventTracker.startStep("glCaptureInit")
                    .put("gl_version", glVersion)
                    .put("gl_renderer", glRenderer)
                    .put("gl_vendor", glVendor)
                    .put("gl_sRGB", this.srgbEnabled)
                    .put("gl_finish", this.useGlFinish)
                    .put("egl_client_version", contextVersion)
                    .finishStep();

            // Create the texture the frames are blitted into.
            this.textureId = GlUtils.createTexture2D(intBuffer);

            // Blit texture need bind framebuffer
            this.frameBufferId = GlUtils.createFramebuffer(intBuffer);

            int internalFormat = GLES30.GL_RGBA;
            if (this.srgbEnabled) {
                internalFormat = GLES30.GL_SRGB8_ALPHA8;
            }

            // The texture size comes from the encode quality, so the blit can scale the frame down
            // from the surface size.
            Point textureSize = config.getEncodeQuality().computeSize(surfaceWidth, surfaceHeight);
            this.textureWidth = textureSize.x;
            this.textureHeight = textureSize.y;

            VideoLogger.info(TAG, "==> rawW: " + surfaceWidth + ", rawH: " + surfaceHeight +
                    ", ==> textureW:" + textureWidth + ", textureH:" + textureHeight);
            VideoLogger.info(TAG, "==> generateTexture:" + this.textureId +
                    ", frameBuffer: " +  this.frameBufferId +", " +
                    "format:" + (srgbEnabled ? "sRGB" : "RGBA"));


            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.textureId);
            GlUtils.checkGlError("glBindTexture");

            // Allocates storage with no initial data; the framebuffer below attaches this texture,
            // so the blit writes straight into it.
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, internalFormat, this.textureWidth,
                    this.textureHeight, 0, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);
            GlUtils.checkGlError("glTexImage2D");

            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, this.frameBufferId);
            GlUtils.checkGlError("glBindFramebuffer");

            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                    GLES30.GL_TEXTURE_2D, this.textureId, 0);

            GlUtils.checkGlError("glFramebufferTexture2D");

            int status = GlUtils.checkFramebufferStatus(GLES30.GL_FRAMEBUFFER);

            // Unbinding both leaves the texture and framebuffer out of the GL state seen by later
            // draw calls.
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);

            if (status == GLES30.GL_FRAMEBUFFER_COMPLETE) {
                this.ready.set(true);
            } else {
                UlienError error = UlienError.fromCode(101);
                UlienReporter.instance().report(error);
                failed = true;
                this.releaseResources(REASON_INIT_ERROR);
            }

        } catch (Exception e) {
            failed = true;
            UlienError error = UlienError.withMessage(101,
                    UlienError.describeCode(101) + ":" + e.getMessage());
            UlienReporter.instance().report(error);
            this.releaseResources(REASON_INIT_ERROR);
        }

        if (!failed) {
            if (this.primaryRenderer != null) {
                // Renderers are started with the current EGL context, the sRGB flag and the
                // texture size.
                this.primaryRenderer.start(EGL14.eglGetCurrentContext(), srgbEnabled,
                        textureWidth, textureHeight);
            }

            if (this.secondaryRenderer != null) {
                this.secondaryRenderer.start(EGL14.eglGetCurrentContext(), srgbEnabled,
                        textureWidth, textureHeight);
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean isPrepared() {
        return ready.get();
    }

    /**
     * Despite its name, this method also does per-frame capture. A size change reallocates the
     * texture at the new scaled size. The framebuffer attachment still refers to the same texture
     * id, so it needs no rebinding. Any GL exception reports error 105 and releases everything
     * with REASON_DRAW_ERROR.
     */
    @Override
    public void resize(int width, int height) {
        if (!ready.get()) {
            return;
        }

        // A pending stop is completed here, on the path that makes GL calls, rather than in stop.
        if (stopRequested.get()) {
            this.releaseResources(REASON_STOPPED);
            return;
        }

        boolean failed = true;

        boolean dirty = false;

        try {

            int filter = GLES30.GL_NEAREST;

            if (width != rawWidth || height != rawHeight) {

                VideoLogger.info(TAG, "surface size changed: " +
                        "old=(" + rawWidth + ", " + rawHeight + ")" +
                        ", new=(" + width + ", " + height + ")");
                EventTracker.startStep("textureSizeChange")
                        .put("old_size_wh", "(" + rawWidth + ", " + rawHeight + ")")
                        .put("new_size_wh", "(" + width + ", " + height + ")")
                        .finishStep();

                rawWidth = width;
                rawHeight = height;

                Point textureSize = config.getEncodeQuality().computeSize(width, height);
                this.textureWidth = textureSize.x;
                this.textureHeight = textureSize.y;

                int internalFormat = GLES30.GL_RGBA;
                if (this.srgbEnabled) {
                    internalFormat = GLES30.GL_SRGB8_ALPHA8;
                }

                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.textureId);
                GlUtils.checkGlError("glBindTexture");

                GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, internalFormat, this.textureWidth,
                        this.textureHeight, 0, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);

                // Unbind texture
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
            }

            // Only frames admitted by the FPS gate are blitted and delivered; other frames leave
            // the GL state untouched.
            if (this.frameGate.recordFrame()) {
                dirty = true;

                // Query the draw framebuffer only once.
                if (blitFrameBufferId == -1) {
                    // The app's draw framebuffer is read once and cached, then rebound after every
                    // blit so the app keeps drawing into it.
                    this.blitFrameBufferId =  GlUtils.getInteger
                            (GLES30.GL_DRAW_FRAMEBUFFER_BINDING, intBuffer);
                }

                GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, this.frameBufferId);

                // Copies the full surface rectangle of the bound read framebuffer into the whole
                // texture. For example, it scales 1920 by 1080 down to 1280 by 720 when the
                // quality computes that size.
                GLES30.glBlitFramebuffer(0, 0, rawWidth, rawHeight, 0, 0,
                        textureWidth, textureHeight,  GLES30.GL_COLOR_BUFFER_BIT, filter);

                // glFinish waits for the blit to complete before the renderers read the texture;
                // glFlush only submits the commands.
                if (this.useGlFinish) {
                    GLES30.glFinish();
                } else {
                    GLES30.glFlush();
                }

                GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, this.blitFrameBufferId);
            }

            failed = false;

        } catch (Exception e) {
            UlienError error = UlienError.withMessage(105,
                    UlienError.describeCode(105) + ":" + e.getMessage());
            UlienReporter.instance().report(error);
            this.releaseResources(REASON_DRAW_ERROR);
        }

        // The frame is delivered outside the try block, and only when the blit ran and nothing
        // failed.
        if (!failed && dirty) {
            this.deliverFrame(this.textureId, textureWidth, textureHeight);
        }
    }

    @Override
    public void stop() {
        // Only flags the stop and frees the renderers; the texture and framebuffer are deleted
        // later by resize, which makes the GL calls.
        EventTracker.startStep("requestStop")
                .finishStep();
        this.stopRequested.set(true);
        this.releaseRenderers();
    }

    @Override
    public void releaseEncoder() {
        // Does nothing before start succeeds or after release, since ready is false then.
        if (ready.get()) {
            this.stopRequested.set(true);
            this.releaseResources(REASON_REQUEST_STOP);
        }
    }

    /**
     * Returns true if this handler is released.
     */
    public boolean isReleased() {
        return released.get();
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Detaches the texture before deleting the framebuffer, then deletes the texture and resets
     * both ids so nothing refers to deleted names. Event 1 with the thread name is reported only
     * if capture had been ready, so a failed start is not reported as a stop.
     */
    private void releaseResources(int from) {
        // Can release only once time.
        if (released.get()) {
            return;
        }

        released.set(true);
        EventTracker.startStep("releaseCapture")
                .put("from", from)
                .finishStep();

        this.frameGate.reportSummary();

        // Delete frameBuffer and release texture.
        if (this.frameBufferId != -1) {

            // Detach textureId from frameBuffer
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, this.frameBufferId);

            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                    GLES30.GL_TEXTURE_2D, 0, 0);

            // Unbind frameBuffer
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
            // Delete frameBufferId
            intBuffer.put(0, this.frameBufferId);
            GLES30.glDeleteFramebuffers(1, intBuffer);
            VideoLogger.info(TAG, "==> releaseTexture: frameBuffer=" + this.frameBufferId);
        }

        if (textureId != -1) {
            intBuffer.put(0, this.textureId);
            GLES30.glDeleteTextures(1, intBuffer);
            VideoLogger.info(TAG, "==> releaseTexture: Texture=" + this.textureId);
        }

        this.textureId = -1;
        this.frameBufferId = -1;

        this.releaseRenderers();

        if (ready.get()) {
            UlienEvent event = UlienEvent.fromCode(1);
            event.data = Thread.currentThread().getName();
            UlienReporter.instance().report(event);
        }
        ready.set(false);
    }

    /**
     * The renderers are checked again under the lock shared with deliverFrame, so a renderer is
     * not released while a frame is being delivered to it. Both are nulled together in this block,
     * so the outer check on the primary covers the pair.
     */
    private void releaseRenderers() {
        if (this.primaryRenderer != null) {
            synchronized (this) {
                if (this.primaryRenderer != null) {
                    this.primaryRenderer.release();
                    this.primaryRenderer = null;
                }

                if (this.secondaryRenderer != null) {
                    this.secondaryRenderer.release();
                    this.secondaryRenderer = null;
                }
            }
        }
    }

    /**
     * Passes the same texture and size to each renderer under the lock; after releaseRenderers, it
     * does nothing.
     */
    private void deliverFrame(int currentTexture, int width, int height) {
        if (this.primaryRenderer != null) {
            synchronized (this) {
                if (this.primaryRenderer != null) {
                    this.primaryRenderer.onFrame(currentTexture, width, height);
                }

                if (this.secondaryRenderer != null) {
                    this.secondaryRenderer.onFrame(currentTexture, width, height);
                }
            }
        }
    }

}
