/*
 * Static helpers that the SDK tests share. awaitStart turns the application's init callback into a
 * blocking wait with a 20 s limit, so a test body goes on only after the start has answered.
 * idleUntil drains the main looper in a loop, for tests whose answers arrive there.
 * installShareTarget registers a package-manager activity so that share intents resolve.
 */
package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bytedance.ttgame.core.init.SdkEngineCallback;
import com.bytedance.ttgame.framework.module.callback.ICallback;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gsdk.impl.main.DEFAULT.SdkApplication;

/**
 * The tests' waits: for the SDK start the app ran, and for answers that come through the main
 * looper; and the apps a share goes to.
 */
public final class Sdk {
    /**
     * A private constructor: the class is used only through its static helpers.
     */
    private Sdk() {
    }

    /** Waits for the start as a game does (SdkApplication.addInitCallback) and gives its answer. */
    public static SdkEngineCallback awaitStart() throws Exception {
        // The future hands the callback's answer, from whatever thread gives it, to the waiting
        // test thread.
        CompletableFuture<SdkEngineCallback> result = new CompletableFuture<>();
        SdkApplication.addInitCallback(new ICallback<SdkEngineCallback>() {
            @Override
            public void onSuccess(SdkEngineCallback r) {
                result.complete(r);
            }

            @Override
            public void onFailed(SdkEngineCallback r) {
                // A failed start completes the future exceptionally, so get below throws an
                // ExecutionException that wraps this AssertionError, and the test fails with the
                // callback's answer in the message.
                result.completeExceptionally(new AssertionError("start failed: " + r));
            }
        });
        // Throws TimeoutException when no answer comes within 20 s.
        return result.get(20, TimeUnit.SECONDS);
    }

    /** Installs an app whose activity takes any ACTION_SEND. */
    public static void installShareTarget(Activity activity, String packageName, String activityName)
            throws IntentFilter.MalformedMimeTypeException {
        ComponentName target = new ComponentName(packageName, activityName);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    /** Runs the main looper until the condition holds, for twenty seconds at most. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        // Each pass drains the main looper and then sleeps 10 ms; the final assertion turns a
        // timeout into an AssertionError instead of a silent return.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
