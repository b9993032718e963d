/*
 * Collects the outcome of one capture: which streams ended, with their file paths, and which
 * errors occurred. tryFinish turns this into a single final state exactly once: 0 for success, -1
 * when any error exists, and -2 on timeout. Each final state reports one monitor event and one
 * event with code 200. Later calls return true without reporting again.
 */
package com.bytedance.ttgame.record.video;

import com.bytedance.gamerecord.ulien.utils.UlienReporter;
import com.bytedance.gamerecord.ulien.utils.EventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of video/audio captured
 */
public class CaptureResult {
    private static final String TAG = "CaptureResult";

    private final RecordType mediaType;
    private String videoPath;
    private String audioPath;

    private final List<UlienError> errors = new ArrayList<>();
    private int resultCode;
    private transient boolean finished = false;
    private transient boolean videoFinished;
    private transient boolean audioFinished;

    CaptureResult(RecordType mediaType) {
        this.mediaType = mediaType;
    }

    // stream type 4: video, 8: audio
    void onStreamFinished(int streamType, String filePath) {
        // Stream code 4 is video and 8 is audio. Other codes are ignored, and a repeated code
        // overwrites the earlier path.
        if (streamType == 4) {
            videoFinished = true;
            videoPath = filePath;
        } else if (streamType == 8) {
            audioFinished = true;
            audioPath = filePath;
        }
    }

    void addError(UlienError error) {
        // Duplicates are dropped by equals, so errors keeps the order in which distinct errors
        // first arrived.
        if (!errors.contains(error)) {
            errors.add(error);
        }
    }

    boolean tryFinish(boolean timeout) {
        if (finished) {
            return true;
        }
        // Errors take priority: with any error present the result is -1, even when every stream
        // has finished. Only the success event carries the file path.
        if (errors.isEmpty() && hasFinishedStreams()) {
            finished = true;
            resultCode = 0;
            EventTracker.monitorEvent("ulien_capture_result")
                    .put("media_type", mediaType.toString())
                    .put("result", resultCode)
                    .report();
            UlienEvent event = UlienEvent.fromCode(200);
            event.data = getFilePath();
            UlienReporter.instance().report(event);
        } else if (!errors.isEmpty()) {
            finished = true;
            resultCode = -1;
            UlienError firstError = errors.get(0);
            EventTracker.monitorEvent("ulien_capture_result")
                    .put("media_type", mediaType.toString())
                    .put("result", firstError.code)
                    .report();
            UlienEvent event = UlienEvent.fromCode(200);
            UlienReporter.instance().report(event);
        }

        // Timeout applies only when neither success nor an error decided the result. A call with
        // timeout false and nothing decided returns false and can be repeated.
        if (!finished && timeout) {
            finished = true;
            resultCode = -2;
            EventTracker.monitorEvent("ulien_capture_result")
                    .put("media_type", mediaType.toString())
                    .put("result", resultCode)
                    .report();
            UlienEvent event = UlienEvent.fromCode(200);
            UlienReporter.instance().report(event);
        }

        return finished;
    }

    boolean isFinished() {
        return finished;
    }

    public boolean isSuccess() {
        // resultCode starts at 0, so this is meaningful only once isFinished returns true.
        return resultCode == 0;
    }

    public int getResultCode() {
        return resultCode;
    }

    public RecordType getMediaType() {
        return mediaType;
    }

    public List<UlienError> getErrors() {
        // Returns a copy, so callers cannot change the list that tryFinish checks.
        return new ArrayList<>(errors);
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getFilePath() {
        if (mediaType == RecordType.ALL) {
            // For ALL, the video path is preferred, and the audio path is used when video is null
            // or empty.
            return videoPath == null || videoPath.isEmpty() ? audioPath : videoPath;
        } else if (mediaType == RecordType.VIDEO) {
            return videoPath;
        } else {
            return audioPath;
        }
    }

    public boolean hasFinishedStreams() {
        if (mediaType == RecordType.ALL) {
            return videoFinished && audioFinished;
        } else {
            // Any type other than ALL and VIDEO, NONE included, waits only for the audio stream.
            if (mediaType == RecordType.VIDEO) {
                return videoFinished;
            } else {
                return audioFinished;
            }
        }
    }
}
