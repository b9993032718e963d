// Stand-in for the game-protect SDK's receiving end of its HTTP requests (in the SDK, a hand-over
// to its native library, which is not here): each result is kept under its request id, where the
// native side would take it.
package com.bytedance.gameprotect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NetworkResultDispatcher {

    /** One request's result: the HTTP status and body, or the failure's message. */
    public static final class Result {
        public final String code;
        public final byte[] data;
        public final String error;
        public final boolean failed;

        Result(String code, byte[] data, String error, boolean failed) {
            this.code = code;
            this.data = data;
            this.error = error;
            this.failed = failed;
        }
    }

    /** The results not yet taken, by request id. */
    public static final Map<Long, Result> results = new ConcurrentHashMap<>();

    private NetworkResultDispatcher() {
    }

    public static void dispatchResponse(long requestId, String code, byte[] data) {
        results.put(requestId, new Result(code, data, null, false));
    }

    public static void dispatchFailure(long requestId, String message) {
        results.put(requestId, new Result(null, null, message, true));
    }
}
