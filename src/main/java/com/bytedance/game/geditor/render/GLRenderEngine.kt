/*
 * Renders frames offscreen on a dedicated GL thread until every layer reports it is finished.
 * configure stores the encode setting and derives the per-frame time step, and it must run before
 * start because the thread dereferences encodeSetting with !!. start spawns the thread, which sets
 * up EGL on the output surface and builds a RenderPipeline of effect-wrapped video and sticker
 * layers. The thread then loops, advancing a timestamp by a fixed step on each pass. The stopped
 * flag is shared by the thread, release() and the layer visitor, and renderers the visitor reports
 * are queued and removed from the pipeline on the next pass.
 */
package com.bytedance.game.geditor.render

import android.annotation.SuppressLint
import android.view.Surface

import com.bytedance.game.geditor.EditorEngine
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.api.source.visual.GImageSticker
import com.bytedance.game.geditor.api.source.visual.GTextSticker
import com.bytedance.game.geditor.config.GMediaEditorConfig
import com.bytedance.game.geditor.egl.EGLHelper
import com.bytedance.game.geditor.egl.EglConfigAttributes
import com.bytedance.game.geditor.egl.EglContextAttributes
import com.bytedance.game.geditor.model.ControlCallback
import com.bytedance.game.geditor.model.MarkerImpl
import com.bytedance.game.geditor.model.RenderVisitor
import com.bytedance.game.geditor.model.inner.EditableVideoClip
import com.bytedance.game.geditor.model.inner.StickerWrapper
import com.bytedance.game.geditor.render.asset.sticker.GifStickerLayer
import com.bytedance.game.geditor.render.asset.sticker.ImageStickerLayer
import com.bytedance.game.geditor.render.asset.sticker.TextStickerLayer
import com.bytedance.game.geditor.render.asset.video.VideoLayer
import com.bytedance.game.geditor.render.base.RenderPipeline
import com.bytedance.game.geditor.render.base.Renderer
import com.bytedance.game.geditor.render.layer.EffectLayer
import com.bytedance.game.geditor.render.layer.LayerConfig
import com.bytedance.game.geditor.util.EditorUtil
import com.bytedance.game.geditor.util.EditorUtil.logDebug
import com.bytedance.game.geditor.util.EditorUtil.logInfo

import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("Recycle", "NewApi")
class GLRenderEngine(private val mEncodeContext: ControlCallback,
                     private val mEventHandler: EditorEngine.EditorHandler) {
    private lateinit var glThread: Thread
    private lateinit var eglHelper: EGLHelper
    private lateinit var renderOwner: RenderPipeline
    private var listener: ErrorListener? = null
    /**
     * Microseconds between frames. For example, fps 30 gives 1E6f / 30 = 33333.33, which truncates
     * to 33333.
     */
    private var frameIntervalUs: Long = 0
    private var encodeSetting: GVideoEncodeSetting? = null
    private var presentationTimeUs: Long = 0
    /**
     * Shared across threads. Setting it makes the render loop tear down at the top of its next
     * pass.
     */
    private var stopped = AtomicBoolean(false)
    /**
     * configure returns this same instance on every call.
     */
    private var result: MarkerImpl = MarkerImpl()
    /**
     * True only for the first renderFrame call, then cleared for the rest of the run.
     */
    private var firstFrame = true
    /**
     * Renderers reported by the visitor wait here until the loop drains them. Each one is removed
     * from the pipeline once, then the queue is cleared.
     */
    private var renderQueue = LinkedList<Renderer>()

    fun configure(encodeSetting: GVideoEncodeSetting): MarkerImpl {
        this.encodeSetting = encodeSetting
        // A zero fps gives an infinite Float, which toLong turns into Long.MAX_VALUE.
        frameIntervalUs = (1E6f / encodeSetting.fps).toLong()
        return result
    }

    fun start(
            outputSurface: Surface,
            videoClipList: List<EditableVideoClip>,
            stickerList: List<StickerWrapper>,
            listener: ErrorListener) {
        this.listener = listener
        // EGL setup, pipeline creation, rendering and teardown all run on this one thread.
        glThread = Thread(Runnable {
            eglHelper = EGLHelper()
            eglHelper.start(EglConfigAttributes(), EglContextAttributes(), outputSurface)
            // The pipeline takes the same stopped flag, so it can see a stop as well.
            renderOwner = RenderPipeline(buildRenderList(stickerList, videoClipList), stopped, eglHelper)
            renderOwner.init()
            renderOwner.onSizeChanged(encodeSetting!!.width, encodeSetting!!.height)
            logDebug("GEGLRenderEngine mGLThread start")
            while (true) {
                if (GMediaEditorConfig.FRAME_DEBUG)
                    logDebug("GEGLRenderEngine execute render start")
                // Checked before each frame. The pipeline is destroyed before EGL is released, so
                // its teardown runs while the EGL setup is still live.
                if (stopped.get()) {
                    mEncodeContext.onStart()
                    renderOwner.destroy()
                    eglHelper.release()
                    logDebug("GEGLRenderEngine release() mGLThread end")
                    return@Runnable
                }

                // Finished renderers leave the pipeline before the next frame is drawn.
                if (!renderQueue.isEmpty()) {
                    renderOwner.removeRenderers(renderQueue)
                    renderQueue.clear()
                }
                renderFrame()
                if (GMediaEditorConfig.FRAME_DEBUG)
                    logDebug("GEGLRenderEngine execute render end\n")
            }
        }, "GLRender-Thread")

        // Any throwable that escapes the thread is printed, logged and handed to the listener. The
        // thread then ends without running the teardown branch.
        glThread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
            e.printStackTrace()
            logDebug("GEGLRenderEngine - ${t.name} error: ", e)
            this.listener?.onError(e)
        }
        glThread.start()
    }

    /**
     * getAndSet lets only the first call invoke onStart. The render thread notices the flag on its
     * next pass. Anything thrown by onStart is printed, not rethrown.
     */
    fun release() {
        try {
            if (!stopped.getAndSet(true)) {
                mEncodeContext.onStart()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun buildRenderList(
            stickerList: List<StickerWrapper>,
            videoClipList: List<EditableVideoClip>): List<Renderer> {
        val renderList = ArrayList<Renderer>()
        var doneCount = 0
        // Counts the visible renderers it is told about and queues every reported renderer for
        // removal. For example, with two clips the second visible report sets stopped. With no
        // clips, the first report of an invisible renderer already matches 0 == 0.
        val visitor = object : RenderVisitor {
            override fun visit(render: Renderer) {
                if (render.isVisible()) ++doneCount
                logInfo("$render render done!")
                renderQueue.add(render)
                // Stop rendering once every video layer has finished
                if (doneCount == videoClipList.size) {
                    stopped.set(true)
                }
            }
        }

        // Video layers go into the list first and are forced visible.
        videoClipList.forEach { clip ->
            val layer = EffectLayer(VideoLayer(clip, mEventHandler), LayerConfig.fromEffectGroup(clip), visitor)
            layer.visible = true
            renderList.add(layer)
        }

        // An image sticker whose file is detected as GIF gets a GIF layer, and other images get a
        // plain image layer. Text stickers get a text layer. Any other source yields null and is
        // skipped.
        stickerList.forEach { sticker ->
            val renderer = if (sticker.source is GImageSticker)
                if (EditorUtil.isGifFile((sticker.source as GImageSticker).filePath)) {
                    GifStickerLayer(sticker)
                } else {
                    ImageStickerLayer(sticker)
                }
            else if (sticker.source is GTextSticker)
                TextStickerLayer(sticker)
            else null

            renderer?.let {
                val stickerLayer = EffectLayer(it, LayerConfig.fromEffectConfig(sticker), visitor)
                renderList.add(stickerLayer)
            }
        }
        return renderList
    }

    /**
     * Timestamps advance by a fixed step, not by wall-clock time. At 30 fps the frames get 0,
     * 33333 and 66666.
     */
    private fun renderFrame() {
        if (GMediaEditorConfig.FRAME_DEBUG)
            logDebug("GEGLRenderEngine execute render pts = $presentationTimeUs")
        renderOwner.renderFrame(presentationTimeUs, firstFrame)
        firstFrame = false
        presentationTimeUs += frameIntervalUs
    }

    interface ErrorListener {
        fun onError(e: Throwable)
    }

    companion object {
        private const val TAG = "GEGLRenderEngine"
    }
}
