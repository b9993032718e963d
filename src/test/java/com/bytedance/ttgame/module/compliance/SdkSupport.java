/*
 * Thin wrappers over testsupport's Sdk for the compliance tests, plus Answer. Answer keeps a
 * single ICallback result and whether it came through onSuccess or onFailed; the looper is idled
 * until one arrives.
 */
package com.bytedance.ttgame.module.compliance;

import testsupport.Sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.ttgame.core.init.SdkEngineCallback;
import com.bytedance.ttgame.framework.module.callback.ICallback;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gsdk.impl.main.DEFAULT.SdkApplication;

/** The compliance tests' waits: for the SDK start, and for answers that come through the main looper. */
final class SdkSupport {
    private SdkSupport() {
    }

    static void awaitStart() throws Exception {
        Sdk.awaitStart();
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        Sdk.idleUntil(condition);
    }

    /** An ICallback that keeps its one answer and which way it came. */
    static final class Answer<T> implements ICallback<T> {
        /**
         * Null until a callback comes. The fields are volatile because the answer may be written
         * on a thread other than the test's.
         */
        volatile Boolean success;
        volatile T result;

        @Override
        public void onSuccess(T r) {
            result = r;
            success = true;
        }

        @Override
        public void onFailed(T r) {
            result = r;
            success = false;
        }

        Answer<T> await() throws InterruptedException {
            idleUntil(() -> success != null);
            // Returns the Answer itself, not the result, so callers can check both success and
            // result.
            return this;
        }
    }
}
