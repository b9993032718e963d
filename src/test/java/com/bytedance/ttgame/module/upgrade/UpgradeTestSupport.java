/*
 * Shared helpers for the upgrade tests. Results.answer builds on await. It notes how many answers
 * have arrived, runs the call, then idles the main looper until one more is there, so answers
 * posted to the looper or delivered from another thread are both picked up. events filters the
 * AppLog event list by name for the tests that count checks or read dialog choices.
 */
package com.bytedance.ttgame.module.upgrade;

import testsupport.Sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.core.init.SdkEngineCallback;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.module.upgrade.api.IUpgradeCallBack;
import com.bytedance.ttgame.module.upgrade.api.model.UpgradeCheckResult;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gsdk.impl.main.DEFAULT.SdkApplication;

/** What the upgrade tests share: the wait for the start, for a check's result, and the events. */
final class UpgradeTestSupport {

    private UpgradeTestSupport() {
    }

    static void awaitStart() throws Exception {
        Sdk.awaitStart();
    }

    /** Runs the main looper until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds. The loop ends quietly, and the assertion after it reports
        // the timeout.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping between idles gives background threads time to post work for the next idle.
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The events of the given name in the event log, oldest first. */
    static List<JSONObject> events(String name) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : AppLog.getEvents()) {
            // Only events that have a params object can be kept; getJSONObject throws on one
            // without it.
            if (name.equals(e.optString("event"))) found.add(e.getJSONObject("params"));
        }
        return found;
    }

    /** The game's upgrade callback: keeps each result or error. */
    static final class Results implements IUpgradeCallBack {
        private final List<Object> all = new ArrayList<>();

        @Override
        public void onUpgradeSuccess(UpgradeCheckResult result) {
            all.add(result);
        }

        @Override
        public void onUpgradeFailed(GSDKError error) {
            all.add(error);
        }

        /** Runs the call and waits for the answer it brings. */
        Object answer(Runnable call) throws InterruptedException {
            int before = all.size();
            call.run();
            await(() -> all.size() > before);
            // Returns the first answer after the call, not the newest, so any later answer stays
            // in the list.
            return all.get(before);
        }
    }
}
