/*
 * Drives one recording session through a small integer state machine shared by the public API, the
 * render thread and event-bus callbacks. start moves IDLE to RECORDING, rebuilds the encoder and
 * starts the native side through Bridge, and the first frame seen on a render thread during
 * recording creates the surface capture and moves to READY. Stops and errors go through
 * stopCaptureInternal, which either ends at once when no capture was started or enters STOPPING
 * and waits for the result, backed by a timeout task. Bus events and errors update the state and
 * the CaptureResult, then are forwarded to the config's listener. Shared fields are copied into
 * locals before use because render and bus threads touch them.
 */
package com.bytedance.ttgame.record.video;

import android.content.Context;

import com.bytedance.gamerecord.ulien.utils.EventBus;
import com.bytedance.gamerecord.ulien.utils.EventTracker;
import com.bytedance.gamerecord.ulien.utils.SdkMonitor;
import com.bytedance.gamerecord.ulien.utils.TrackEntry;
import com.bytedance.ttgame.record.video.base.PreviewRender;
import com.bytedance.ttgame.record.video.base.SurfaceEncoder;
import com.bytedance.ttgame.record.video.codec.AvEncoder;
import com.bytedance.ttgame.record.video.gl.GlesCapture;
import com.bytedance.ttgame.record.video.utils.VideoLogger;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class GameCapture2 extends GameCapture implements EventBus.Subscriber, BaseUlienRecord {

  private static final String TAG5 = "GameCaptureImpl";
  /**
   * Delay used when the first-frame timeout is configured as 0.
   */
  private static final long DEFAULT_DELAY_MS = 500;
  /**
   * Floor for a positive first-frame timeout: 50 becomes 100.
   */
  private static final long MIN_DELAY_MS = 100;
  /**
   * Result wait used when a stop is given no positive timeout.
   */
  private static final long STOP_TIMEOUT_MS = 5000;

  /**
   * Values are ordered and compared with >= and <=: 2, 3 and 4 count as an active session, 0 and 1
   * as none, and STATE_ERROR is set when encoding starts.
   */
  public static final int STATE_IDLE = 0;
  public static final int STATE_STOPPING = 1;
  public static final int STATE_RECORDING = 2;
  public static final int STATE_READY = 3;
  public static final int STATE_ERROR = 4;
  /**
   * Atomic because onFrameUpdate and onEvent read and write it without always holding lock.
   */
  private final AtomicInteger state = new AtomicInteger(STATE_IDLE);

  /**
   * Set by start and cleared by release; onFrameUpdate and the notify methods copy it to a local
   * first.
   */
  private RecordConfig2 captureConfig;

  /**
   * Created lazily on the render thread in onFrameUpdate; captureThreadName records that thread so
   * resizing and EVENT_STOP_CAPTURE act only on it.
   */
  private SurfaceEncoder capture = null;
  private String captureThreadName = null;

  /**
   * Must be reentrant: stopCapture and the first-frame check hold it while calling
   * stopCaptureInternal, which locks again.
   */
  private final Lock lock = new ReentrantLock();

  private Context context;
  /**
   * Collects errors and stream completion for the current session and is replaced on each start.
   */
  private CaptureResult resultHandler;
  private PreviewRender listener;
  private AvEncoder encoder;

  public GameCapture2(Context context, String appID, JSONObject common) {
    // The application context is kept rather than the caller's, so the instance does not pin an
    // activity.
    this.context = context.getApplicationContext();
    EventBus.getInstance().register(this, UlienEvent.class);
    EventBus.getInstance().register(this, UlienError.class);
    SdkMonitor.getInstance().init(this.context, appID, String.valueOf(1000037), "1.0.0-alpha.17-gsdk", common);
  }

  @Override
  public boolean isCapturing() {
    return state.get() >= STATE_RECORDING; // recording, ready or encoding: a session is active
  }

  @Override
  public void start(RecordConfig2 config) {
    // Tracking is reset and logged even when config is null or a session is already active; only
    // after that is the call ignored.
    EventTracker.resetSession();
    EventTracker.startCaptureTime = EventTracker.timestamp();
    TrackEntry extJson = EventTracker.api("startCapture")
        .put("state", state);
    if (config != null) {
      extJson.put("api_params", config.toJson());
    }
    extJson.log();
    if (config == null) {
      return;
    }
    // Calls made while a session is active or stopping are ignored.
    if (state.get() == STATE_IDLE) {
      engineType += 1;
      // Set before Bridge.start so frames already arriving on the render thread can create the
      // capture in onFrameUpdate.
      state.set(STATE_RECORDING);
      //prepare record
      captureConfig = config;
      resultHandler = new CaptureResult(captureConfig.getMediaType());
      EventBus.getInstance().clearTimingTasks();
      // recreateEncoder reads captureConfig, so it must follow the assignment above.
      recreateEncoder();
      boolean ret = Bridge.start(captureConfig);
      if (ret) {
        scheduleCaptureCheck(config);
        UlienEvent captureStartEvent = UlienEvent.fromCode(UlienEvent.EVENT_START_CAPTURE_OK);
        EventBus.getInstance().post(captureStartEvent);
      } else {
        // A failed native start returns to IDLE so a later start can retry; no check is scheduled
        // and no start event is posted.
        state.set(STATE_IDLE);
      }
    }
  }

  /**
   * Schedules a one-shot check that fails the session if no capture surface became ready in time,
   * only for ALL or VIDEO. A negative timeout disables it, 0 means 500 ms, and others are raised
   * to at least 100 ms, so 50 gives 100 and 2000 stays 2000.
   */
  private void scheduleCaptureCheck(RecordConfig2 config) {
    RecordType type = config.getMediaType();
    // check for video capture timeout
    if (!(type == RecordType.ALL || type == RecordType.VIDEO)) {
      return;
    }

    long timeOut = config.getFirstFrameTimeoutMs();
    if (timeOut < 0) {
      return;
    }

    // schedule capture check
    Runnable captureTimeoutTask = new Runnable() {
      @Override
      public void run() {
        try {
          lock.lock();
          int stateNow = state.get();
          // Still RECORDING means onFrameUpdate never reached READY.
          if (stateNow == STATE_RECORDING) {
            //stop if capture failed
            int errno = Bridge.checkVideoCaptureStatus();
            UlienError error = UlienError
                .fromCode(errno == 0 ? UlienError.ERROR_FIRST_FRAME_TIMEOUT : errno);
            if (resultHandler != null) {
              resultHandler.addError(error);
            }
            EventBus.getInstance().post(error);
            stopCaptureInternal(true, -1);
          }
        } finally {
          lock.unlock();
        }
      }
    };
    long delay =
        0 == timeOut ? DEFAULT_DELAY_MS
            : Math.max(timeOut, MIN_DELAY_MS);
    EventBus.getInstance().addTimingTask(captureTimeoutTask, delay);
  }

  /**
   * Posts ERROR_RESULT_TIMEOUT after the wait if the result is still unfinished; a non-positive
   * wait becomes 5000 ms, so -1 gives 5000.
   */
  private void scheduleStopTimeout(long timeoutMs) {
    if (timeoutMs <= 0) {
      timeoutMs = STOP_TIMEOUT_MS;
    }
    Runnable task = new Runnable() {
      @Override
      public void run() {
        if (resultHandler != null && !resultHandler.isFinished()) {
          UlienError error = UlienError.fromCode(UlienError.ERROR_RESULT_TIMEOUT);
          EventBus.getInstance().post(error);
        }
      }
    };
    VideoLogger.debug(TAG5, "setStopCaptureTimeOutTask: addTimingTask: " + timeoutMs);
    EventBus.getInstance().addTimingTask(task, timeoutMs);
  }

  @Override
  public void stopCapture() {
    try {
      lock.lock();
      // The logged state is the one before stopping.
      int stateNow = state.get();
      EventTracker.stopCaptureTime = EventTracker.timestamp();
      EventTracker
          .api("stopCapture")
          .put("state", stateNow)
          .log();
      stopCaptureInternal(false, -1);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void setStatisticsIntervalMs(long timeoutMs) {
    try {
      lock.lock();
      int stateNow = state.get();
      EventTracker.stopCaptureTime = EventTracker.timestamp();
      EventTracker
          .api("stopCaptureWithTimeoutMs")
          .put("state", stateNow)
          .put("time_out", timeoutMs)
          .log();
      stopCaptureInternal(false, timeoutMs);
    } finally {
      lock.unlock();
    }
  }

  /**
   * Ends an active session (state 2 to 4); any other state does nothing. Callers may already hold
   * lock.
   */
  private void stopCaptureInternal(boolean immediate, long waitTimeoutMs) {
    try {
      lock.lock();
      int stateNow = state.get();
      if (stateNow >= STATE_RECORDING) {
        // RECORDING means no capture surface was started, so there is nothing to drain: the
        // session ends at once and the result is forced to finish.
        if (stateNow == STATE_RECORDING) {
          //reset capture state
          state.set(STATE_IDLE);
          stopNative(true, true);
          if (resultHandler != null && !resultHandler.isFinished()) {
            resultHandler.tryFinish(true);
          }
        } else {
          // READY or STATE_ERROR: streams may still be writing, so the result finishes only when
          // it can, and otherwise a timeout task is scheduled with waitTimeoutMs.
          state.set(STATE_STOPPING);
          if (resultHandler != null && !resultHandler.isFinished()) {
            //Async wait onto all resources closed event
            if (!resultHandler.tryFinish(false)) {
              scheduleStopTimeout(waitTimeoutMs);
            }
          }
        }
        // Stopped in both branches; the field itself is cleared later when the matching
        // EVENT_STOP_CAPTURE arrives.
        if (capture != null) {
          capture.stop();
        }
      }
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void release() {
    EventTracker.api("release").put("state", state).log();
    // An active session is stopped first so its result wait and timeout are set up.
    if (state.get() >= STATE_RECORDING) {
      stopCapture();
    }
    // Runs even when idle, with both flags, value 3.
    stopNative(true, true);
    capture = null;
    captureThreadName = null;
    captureConfig = null;

    instance = null;

    //unregister
    EventBus.getInstance().unregister(this);
    EventBus.getInstance().clearTimingTasks();
  }

  // flags for Bridge.stop: 1 = stop engine, 2 = flush packets
  private void stopNative(boolean stopEngine, boolean tryFlushPacket) {
    // Flag values: (true, true) gives 3, (true, false) gives 1, (false, true) gives 2.
    int reset = (stopEngine ? 1 : 0);
    Bridge.stop(tryFlushPacket ? reset | 2 : reset);
  }

  private void recreateEncoder() {
    // Stops any previous encoder before building one from the current config; with no config the
    // field stays null.
    if (encoder != null) {
      encoder.stop();
      encoder = null;
    }
    if (captureConfig != null) {
      encoder = new AvEncoder(captureConfig, VideoLogger.isDebugEnabled());
    }
  }

  @Override
  public void setGameTypeCallBack(GameTypeCallBack callBack) {
    EventTracker.api("checkGameRendererType").log();
    Bridge.nativeCheckGameRendererType(callBack);
  }

  @Override
  public void setPreviewRenderer(PreviewRender previewRender) {
    this.listener  = previewRender;
  }

  @Override
  void onFrameUpdate(GraphicsApi gfx, int width, int height) {
    /**
     * Create SurfaceEncoder to collect all events.
     * For OpenGL ES, we should create encoder on the rendering thread
     */
    SurfaceEncoder captureTmp = this.capture;
    String currentThread = Thread.currentThread().getName();
    RecordConfig2 configTmp = this.captureConfig;

    // This unlocked pre-check keeps the per-frame path cheap; the state is checked again under
    // lock.
    if (captureTmp == null && configTmp != null && state.get() >= STATE_RECORDING) {

      // create surface encoder and egl context from the render thread
      try {
        lock.lock(); //wait for stopCapture, prevent race with stopCapture.
        // check capture state again under the lock
        if (state.get() < STATE_RECORDING) {
          return;
        }
        EventTracker
            .report("ulien_create_capture")
            .put("game_renderer", gfx.label)
            .put("hook_point", gfx.hookPoint).send();
        EventTracker
            .trace("createCapture")
            .put("game_renderer", gfx.label)
            .put("hook_point", gfx.hookPoint)
            .put("thread_name", currentThread)
            .log();

        captureConfig.previewRenderer = listener;
        // Only GLES gets a capture; Vulkan posts an unsupported-renderer error and NONE does
        // nothing, leaving captureTmp null so nothing starts.
        if (gfx == GraphicsApi.GLES) {
          captureTmp = new GlesCapture(captureConfig, currentThread);
          captureThreadName = currentThread;
          capture = captureTmp;
        } else if (gfx == GraphicsApi.VULKAN) {
          UlienError error = UlienError.fromCode(UlienError.ERROR_RENDERER_UNSUPPORTED);
          EventBus.getInstance().post(error);
        }
        // A successful start sets READY, which makes the first-frame check do nothing and makes
        // stops wait for results.
        if (captureTmp != null && captureTmp.start(context, width, height)) {
          int oldState = state.getAndSet(STATE_READY);
          // If the state had already dropped to IDLE or STOPPING, the new encoder is released
          // instead of announcing the capture.
          if (oldState <= STATE_STOPPING) {
            //release resources directly as state corrupted
            captureTmp.releaseEncoder();
          } else {
            //post the start event with the render thread's name
            UlienEvent ev = UlienEvent.fromCode(UlienEvent.EVENT_START_CAPTURE);
            // The thread name lets EVENT_STOP_CAPTURE later clear only this capture.
            ev.data = currentThread;
            EventBus.getInstance().post(ev);
          }
        }
      } finally {
        lock.unlock();
      }
    }

    // resize only in preparing thread and prepared state
    if (captureTmp != null && captureTmp.isPrepared() && currentThread.equals(captureThreadName)) {
      captureTmp.resize(width, height);
    }
  }

  /**
   * Copies captureConfig so a concurrent release cannot null it between the check and the call;
   * events reach the listener through onCaptureMessage.
   */
  private void notifyCaptureEvent(UlienEvent event) {
    GameCapture.Listener listener =  null;
    RecordConfig2 captureConfigTmp = this.captureConfig;
    if (captureConfigTmp != null) {
      listener = captureConfigTmp.getCaptureListener();
    }
    if (event.code != UlienEvent.EVENT_VIDEO_STATS) { //reduce logs
      EventTracker
          .callback("CaptureListenerOnEvent")
          .put("code", event.code)
          .put("desc", event.description)
          .put("data", event.data)
          .put("capture_listener_", (listener != null)).log();
    }
    if (listener != null) {
      listener.onCaptureMessage(event);
    } else {
      VideoLogger.debug(TAG5, "callbackCaptureListenerOnEvent: capture_listener_ is null");
    }
  }

  /**
   * Same snapshot pattern; the final result goes to onCaptureResult.
   */
  private void notifyCaptureResult(CaptureResult result) {
    GameCapture.Listener listener =  null;
    RecordConfig2 captureConfigTmp = this.captureConfig;
    if (captureConfigTmp != null) {
      listener = captureConfigTmp.getCaptureListener();
    }
    EventTracker
        .callback("CaptureListenerOnResult")
        .put("capture_listener_", (listener != null))
        .put("result", result.getResultCode()).log();
    if (listener != null) {
      listener.onCaptureResult(result);
    } else {
      VideoLogger.debug(TAG5, "callbackCaptureListenerOnError: capture_listener_ is null");
    }
  }

  /**
   * Errors reach the listener through onCaptureEvent, not onCaptureMessage.
   */
  private void notifyCaptureError(UlienError error) {
    GameCapture.Listener listener =  null;
    RecordConfig2 captureConfigTmp = this.captureConfig;
    if (captureConfigTmp != null) {
      listener = captureConfigTmp.getCaptureListener();
    }
    EventTracker
        .callback("CaptureListenerOnError")
        .put("code", error.code)
        .put("desc", error.message)
        .put("capture_listener_", (listener != null)).log();
    if (listener != null) {
      listener.onCaptureEvent(error);
    } else {
      VideoLogger.debug(TAG5, "callbackCaptureListenerOnError: capture_listener_ is null");
    }
  }

  //callback from the event bus
  @Override
  public void onEvent(Object event) {
    if (event instanceof UlienEvent) {
      final UlienEvent ev = (UlienEvent) event;
      if (resultHandler != null) {
        // Every event is offered to the result before the state changes below, so stream
        // completion is counted first.
        resultHandler.onStreamFinished(ev.code, ev.data);
      }
      switch (ev.code) {
        case UlienEvent.EVENT_STOP_CAPTURE: {
          String threadName = ev.data;

          // Only the capture created on the thread named in the event is dropped, so a later frame
          // can create a new one while the session is still active.
          if (threadName != null && threadName.equals(captureThreadName)) {
            capture = null;
            captureThreadName = null;
          }
          // Flag value 1: stop the engine without flushing.
          stopNative(true, false);
        }
        break;
        case UlienEvent.EVENT_START_ENCODE:
        case UlienEvent.EVENT_START_AUDIO_ENCODE:
          // Encoding start moves the state to STATE_ERROR (4), which still counts as active for
          // isCapturing and the stop paths.
          state.set(STATE_ERROR);
          break;
        case UlienEvent.EVENT_ENCODE_DONE:
        case UlienEvent.EVENT_AUDIO_ENCODE_DONE: {
          state.set(STATE_IDLE);
          // java layer already quit, disable engine restart
          stopNative(false,true);
          CaptureResult result = resultHandler;
          // The encoder is stopped only once the result reports finished streams; a false return
          // from stop is recorded as ERROR_MUXER_RELEASE.
          if (result != null && result.hasFinishedStreams()) {
            AvEncoder encoderTmp = encoder;
            if (encoderTmp != null) {
              if (!encoderTmp.stop()) {
                UlienError error = UlienError.fromCode(UlienError.ERROR_MUXER_RELEASE);
                resultHandler.addError(error);
              }
            }
          }
        }
        break;
        case UlienEvent.EVENT_RECORD_RESULT:
          // The final result goes to onCaptureResult before the event itself goes to
          // onCaptureMessage below.
          state.set(STATE_IDLE);
          if (resultHandler != null) {
            notifyCaptureResult(resultHandler);
          }
          break;
        default:
          break;
      }

      if (resultHandler != null) {
        // Any event may complete the result, so finishing is retried after each one.
        resultHandler.tryFinish(false);
      }
      notifyCaptureEvent(ev);

    } else if (event instanceof UlienError) {
      final UlienError error = (UlienError) event;
      // Any error ends the session: it is recorded, then the capture stops, which does nothing if
      // already idle or stopping.
      if (resultHandler != null) {
        resultHandler.addError(error);
      }
      stopCaptureInternal(true, -1);
      // tryFinish
      if (error.code == UlienError.ERROR_RESULT_TIMEOUT && resultHandler != null) {
        // A result timeout comes from scheduleStopTimeout, so finishing is retried once the error
        // is recorded.
        resultHandler.tryFinish(false);
      }
      notifyCaptureError(error);
    }
  }

  /**
   * Null before the first start with a config and after recreateEncoder runs with none.
   */
  public AvEncoder getEncoder() {
    return this.encoder;
  }
}
