/*
 * Mutable per-frame record with status, error text, type, track id, frame index and four stage
 * timestamps; reset() zeroes or nulls every field, matching a freshly constructed instance.
 */
package com.bytedance.grecorder.base.monitor.model;

public class FrameRecord {

    public int status;
    public String errorMsg;
    public int type;
    public String trackId;
    public long collectStart; //采集一帧的开始时间
    public long encodeStart;  //编码一帧的开始时间
    public long muxerStart; //复用一帧的开始时间
    public long muxerEnd; //复用一帧的结束时间
    public long frameIndex;

    public void reset(){
        status = 0;
        errorMsg = null;
        type = 0;
        trackId = null;
        collectStart = 0;
        encodeStart = 0;
        muxerStart = 0;
        muxerEnd = 0;
        frameIndex = 0;
    }
}
