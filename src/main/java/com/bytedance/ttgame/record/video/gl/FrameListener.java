/*
 * Marker interface with no methods; CaptureControl accepts it as its frame callback.
 */
package com.bytedance.ttgame.record.video.gl;

interface FrameListener {

}
