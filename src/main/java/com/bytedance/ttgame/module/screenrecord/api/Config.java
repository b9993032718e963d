/*
 * Holds a task's settings in fields fixed at construction, except the upload speed cap, which has
 * a setter.
 */
package com.bytedance.ttgame.module.screenrecord.api;

/**
 * A processing task's settings, made from the game's request when the task is created: the cut
 * mode, the role, the injected audio with the audio and video offsets (ms) that shift the cuts,
 * and the upload speed cap, which may change while the task runs. The last constructor argument is
 * a time stamp that the callers pass (-1 or 0) and nothing reads, like the quality.
 */
public class Config {
    private final CutMode cutMode;
    private final int serverId;
    private final String roleId;
    private final AudioEngineType audioEngineType;
    private final String audioPath;
    /**
     * The two offsets are separate longs in milliseconds, and the constructor takes videoOffset
     * first.
     */
    private final long videoOffset;
    private final long audioOffset;
    /**
     * The only mutable field; after setUploadMaxSpeed, any holder of this object reads the new
     * value through the getter.
     */
    private int uploadMaxSpeed;

    /**
     * Takes ten arguments and stores eight. The compiler would not catch reordered parameters of
     * the same type, such as the two offsets.
     */
    public Config(Quality quality, CutMode cutMode, int serverId, String roleId,
                  AudioEngineType audioEngineType, String audioPath, long videoOffset,
                  long audioOffset, int uploadMaxSpeed, long timestamp) {
        this.cutMode = cutMode;
        this.serverId = serverId;
        this.roleId = roleId;
        this.audioEngineType = audioEngineType;
        this.audioPath = audioPath;
        this.videoOffset = videoOffset;
        this.audioOffset = audioOffset;
        this.uploadMaxSpeed = uploadMaxSpeed;
    }

    public CutMode getCutMode() {
        return cutMode;
    }

    public int getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public AudioEngineType getAudioEngineType() {
        return audioEngineType;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public long getVideoOffset() {
        return videoOffset;
    }

    public long getAudioOffset() {
        return audioOffset;
    }

    public int getUploadMaxSpeed() {
        return uploadMaxSpeed;
    }

    /**
     * There is no range check, so zero or a negative cap is stored as given.
     */
    public void setUploadMaxSpeed(int uploadMaxSpeed) {
        this.uploadMaxSpeed = uploadMaxSpeed;
    }
}
