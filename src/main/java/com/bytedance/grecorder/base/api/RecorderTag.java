package com.bytedance.grecorder.base.api;

/**
 * 标记类
 */
public interface RecorderTag {
}
