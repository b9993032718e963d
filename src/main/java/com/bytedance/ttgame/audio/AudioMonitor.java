package com.bytedance.ttgame.audio;

import org.json.JSONObject;

/**
 * Receiver for reported events, installed through AudioHook.setMonitor.
 */
public interface AudioMonitor {
    /**
     * 上报方法
     * @param serviceName 上报服务标识.
     * @param category 维度参数.
     * @param metric 事件参数.
     * @param logExtr 添加额外信息.
     */
    void monitorEvent(String serviceName, JSONObject category, JSONObject metric,
                        JSONObject logExtr);
}
