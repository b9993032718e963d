/*
 * Runs an Android Looper on its own thread so other code can post work to it, and lets callers
 * block until that looper exists. run prepares the looper, sets looperReady under the lock and
 * signals, then loops until the looper is quit. Afterwards it clears the flag and signals again.
 * Callers start the thread, call awaitReady, then take getLooper. Uncaught exceptions are reported
 * as error 104 and as a video_encode_error event that carries the stack trace.
 */
package com.bytedance.ttgame.record.video.utils;

import android.os.Looper;

import com.bytedance.gamerecord.ulien.utils.EventTracker;
import com.bytedance.gamerecord.ulien.utils.UlienReporter;
import com.bytedance.ttgame.record.video.UlienError;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LooperThread extends Thread {

    private static final String TAG = "LooperThread";

    private final Lock lock = new ReentrantLock();
    private final Condition readyCondition = lock.newCondition();

    private Looper looper;
    /**
     * Volatile so isLooperReady can read it without the lock; writes happen under the lock so the
     * wait loop in awaitReady cannot miss a signal.
     */
    private volatile boolean looperReady;

    public LooperThread(String name) {
        super(name);

        // Catch uncaught exception
        this.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                String errorMsg = UlienError.describeCode(104) + ": " + e.getMessage();
                UlienError err = UlienError.withMessage(104, errorMsg);
                UlienReporter.instance().report(err);
                // The stack trace is printed into an in-memory buffer so it can be sent as a
                // string event parameter.
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                PrintWriter writer = new PrintWriter(buf);
                e.printStackTrace(writer);
                writer.flush();
                String stack = buf.toString();
                writer.close();

                EventTracker.newEvent("video_encode_error")
                        .putParam("message", errorMsg)
                        .putParam("error_stack", stack)
                        .send();
            }
        });
    }

    @Override
    public void run() {
        VideoLogger.info(TAG, "==> thread " + this.getName() + " start");
        EventTracker.newEvent("threadStart")
                .putParam("thread_name", this.getName())
                .send();

        Looper.prepare();
        // Stored before looperReady is set, so a caller released by awaitReady sees a non-null
        // looper.
        looper = Looper.myLooper();

        lock.lock();
        try {
            looperReady = true;
            readyCondition.signal();
        } finally {
            lock.unlock();
        }

        EventTracker.newEvent("threadReady")
                .putParam("thread_name", this.getName())
                .send();

        // Blocks until the looper is quit; the cleanup and threadEnd event below run only after
        // that.
        Looper.loop();

        lock.lock();

        try {
            looperReady = false;
            readyCondition.signal();
        } finally {
            lock.unlock();
        }

        VideoLogger.info(TAG, "==> thread " + this.getName() + " finish");
        EventTracker.newEvent("threadEnd")
                .putParam("thread_name", this.getName())
                .send();
    }

    public void awaitReady() {
        lock.lock();
        try {
            // The isAlive check stops a caller from waiting forever on a finished thread; if the
            // thread was never started, this returns at once with no looper. The while loop also
            // absorbs spurious wakeups.
            while (!looperReady && isAlive()) {
                readyCondition.await();
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and is only printed, so getLooper may still be null
            // afterwards.
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    public Looper getLooper() {
        return looper;
    }

    public boolean isLooperReady() {
        return looperReady;
    }
}
