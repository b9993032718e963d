/*
 * Helpers for the account tests: the SDK start wait and the looper poll from testsupport's Sdk, a
 * clock step past the double-tap guard, clicks in the dialog shown last, and Answer, a callback
 * that keeps one result and can be waited on.
 */
package com.bytedance.ttgame.module.account;

import com.bytedance.ttgame.rocketapi.pay.IPayCallback;
import testsupport.Sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.bytedance.ttgame.core.init.SdkEngineCallback;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.rocketapi.account.ISwitchCallback;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gsdk.impl.main.DEFAULT.SdkApplication;

/** The account tests' waits (the start, answers through the main looper) and panel clicks. */
public final class AccountSupport {
    private AccountSupport() {
    }

    public static void awaitStart() throws Exception {
        Sdk.awaitStart();
    }

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        Sdk.idleUntil(condition);
    }

    /** Lets the taps of the next UI call through the double-tap guard. */
    public static void later() {
        // idleFor moves the paused main looper's clock forward one second and runs the tasks that
        // fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the view with that tag (a String) or id (an Integer) in the dialog shown last. */
    public static void tap(Object tagOrId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View root = dialog.getWindow().getDecorView();
        // Integers above 0xffff are treated as resource ids, since app resource ids are far
        // larger. Small Integers and Strings are treated as tags. For example, tap(2) finds the
        // view tagged 2, and tap(R.id.btn_ok) finds that view by its id.
        View view = tagOrId instanceof Integer && (Integer) tagOrId > 0xffff
                ? root.findViewById((Integer) tagOrId) : root.findViewWithTag(tagOrId);
        assertNotNull("no view " + tagOrId, view);
        view.performClick();
    }

    /** A callback of any of the account and pay apis' kinds that keeps its one answer. */
    public static final class Answer<T> implements ICallback<T>, ISwitchCallback<T>, IPayCallback<T> {
        /**
         * Stays null until a callback comes, so null means no answer yet. The fields are volatile
         * because the callback and the waiting test may run on different threads.
         */
        public volatile Boolean success;
        public volatile T result;

        @Override
        public void onSuccess(T r) {
            result = r;
            // The result is written before the flag, so a waiter that sees success set also sees
            // the result.
            success = true;
        }

        @Override
        public void onFailed(T r) {
            result = r;
            success = false;
        }

        /**
         * Returns the result whichever way it came; the caller decides whether a failure is
         * expected.
         */
        public T await() throws InterruptedException {
            idleUntil(() -> success != null);
            return result;
        }

        public T awaitSuccess() throws InterruptedException {
            T r = await();
            // On failure, the assertion message carries the failed result's text.
            assertTrue("failed: " + r, success);
            return r;
        }
    }
}
