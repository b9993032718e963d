package com.bytedance.crash;

import java.util.Map;

/* Stand-in for the maker's crash SDK (Npth): called members only. */
public interface ICommonParams {
    Map<String, Object> getCommonParams();

    String getDeviceId();

    long getUserId();

    String getSessionId();
}
