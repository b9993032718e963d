/*
 * Defines what the recording threads need from a capture session: its AvEncoder.
 */
package com.bytedance.ttgame.record.video;

import com.bytedance.ttgame.record.video.codec.AvEncoder;

/**
 * A capture session as the recording threads see it: they take the session's encoder from it.
 */
public interface BaseUlienRecord {

    AvEncoder getEncoder();
}
