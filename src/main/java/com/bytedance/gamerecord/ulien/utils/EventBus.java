/*
 * Routes posted objects to subscribers on one handler thread, which is started on first use.
 * register records which classes each subscriber wants, post queues delivery on that thread, and
 * deliver calls every subscriber with a matching type, one event after another. Delayed timing
 * tasks run on the same thread and share one token, so clearTimingTasks cancels them together
 * without touching queued events. The subscriber map is guarded by the instance lock, and
 * subscribers are called outside it.
 */
package com.bytedance.gamerecord.ulien.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers posted events, one at a time and in order, to the subscribers registered for their
 * type, on one event thread. Timing tasks run on the same thread.
 */
public final class EventBus {

    private static final String TAG = "UlienEventBus";
    private static final EventBus INSTANCE = new EventBus();
    /**
     * Tags every timing task, so one removeCallbacksAndMessages call drops all of them and leaves
     * untagged event deliveries queued.
     */
    private static final Object TIMING_TOKEN = new Object();

    public interface Subscriber {
        void onEvent(Object event);
    }

    /**
     * Insertion-ordered, so subscribers are called in the order they first registered; each value
     * lists the event classes that subscriber accepts.
     */
    private final Map<Subscriber, List<Class<?>>> subscribers = new LinkedHashMap<>();
    private Handler handler;

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so two threads posting for the first time at once still create only one event
     * thread.
     */
    private synchronized Handler handler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("Ulien_Event_Thread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public synchronized void register(Subscriber subscriber, Class<?> eventType) {
        List<Class<?>> types = subscribers.get(subscriber);
        if (types == null) {
            types = new ArrayList<>();
            subscribers.put(subscriber, types);
        }
        // Registering the same type twice keeps one entry, so the subscriber is still called once
        // per event.
        if (!types.contains(eventType)) {
            types.add(eventType);
        }
    }

    public synchronized void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        // Null events are dropped; any other event is delivered later on the event thread, so post
        // returns before any subscriber runs.
        if (event == null) {
            return;
        }
        handler().post(new Runnable() {
            @Override
            public void run() {
                deliver(event);
            }
        });
    }

    private void deliver(Object event) {
        // Matching subscribers are collected under the lock and called after it is released, so
        // onEvent may register or unregister without deadlock or concurrent modification of the
        // map.
        List<Subscriber> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Subscriber, List<Class<?>>> entry : subscribers.entrySet()) {
                for (Class<?> type : entry.getValue()) {
                    // isInstance also matches subclasses; break keeps a subscriber registered for
                    // several matching types from being added twice.
                    if (type.isInstance(event)) {
                        targets.add(entry.getKey());
                        break;
                    }
                }
            }
        }
        for (Subscriber subscriber : targets) {
            // A throwing subscriber is logged, and the subscribers after it still receive the
            // event.
            try {
                subscriber.onEvent(event);
            } catch (Throwable t) {
                UlienLogger.logWithThrowable(TAG, "subscriber failed on " + event, t);
            }
        }
    }

    /**
     * Runs the task on the event thread after delayMs, unless clearTimingTasks comes first.
     */
    public void addTimingTask(Runnable task, long delayMs) {
        // postAtTime works on the uptimeMillis clock; a negative delay is clamped to 0, so the
        // task runs as soon as the thread is free.
        handler().postAtTime(task, TIMING_TOKEN, SystemClock.uptimeMillis() + Math.max(0, delayMs));
    }

    public void clearTimingTasks() {
        handler().removeCallbacksAndMessages(TIMING_TOKEN);
    }
}
