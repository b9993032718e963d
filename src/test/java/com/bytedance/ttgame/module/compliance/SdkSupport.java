package com.bytedance.ttgame.module.compliance;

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
        CompletableFuture<SdkEngineCallback> result = new CompletableFuture<>();
        SdkApplication.addInitCallback(new ICallback<SdkEngineCallback>() {
            @Override
            public void onSuccess(SdkEngineCallback r) {
                result.complete(r);
            }

            @Override
            public void onFailed(SdkEngineCallback r) {
                result.completeExceptionally(new AssertionError("start failed: " + r));
            }
        });
        result.get(20, TimeUnit.SECONDS);
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** An ICallback that keeps its one answer and which way it came. */
    static final class Answer<T> implements ICallback<T> {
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
            return this;
        }
    }
}
