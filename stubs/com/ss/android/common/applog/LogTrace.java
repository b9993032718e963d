package com.ss.android.common.applog;

import java.util.List;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public final class LogTrace {
    public interface LogRequestTraceCallback {
        void onLogRequestResult(boolean result, List<Long> teaEventIndex);
        void onEventDiscard(int discardReason);
        void onEventInsertResult(boolean result, long teaEventIndex);
        void onEventExpired(List<Long> teaEventIndex);
        void onLogDataStateChange(String dataSource, String sessionId, String eventIndex, boolean isSuccess, String errorMessage);
        void onEventSizeOverflow(String category, String tag, String label, int extSize);
        void onPackSizeOverflow(String packSizeMsg);
    }
}
