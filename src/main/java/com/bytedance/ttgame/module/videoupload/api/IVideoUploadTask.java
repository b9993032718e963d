/*
 * Handle for one created upload, driven by start, pause and cancel and keyed by its task ID.
 */
package com.bytedance.ttgame.module.videoupload.api;

public interface IVideoUploadTask{
    void start();

    void cancel();

    void pause();

    String getTaskID();
}
