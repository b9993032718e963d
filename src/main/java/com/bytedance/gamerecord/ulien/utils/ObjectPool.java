/*
 * Pool of released objects kept in an unbounded blocking queue: release adds an object, and
 * acquire takes one, either at once or by blocking until another thread releases one.
 */
package com.bytedance.gamerecord.ulien.utils;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps released objects for reuse. Safe to use from several threads.
 */
public class ObjectPool<T> {

    private final LinkedBlockingQueue<T> free = new LinkedBlockingQueue<>();

    /**
     * Returns a released object. When none is free, waits for one if wait is set, else returns
     * null.
     */
    public T acquire(boolean wait) {
        if (!wait) {
            return free.poll();
        }
        try {
            return free.take();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it, and returns null just as
            // when nothing is free.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public void release(T object) {
        // Null is skipped because the queue does not accept null elements.
        if (object != null) {
            free.offer(object);
        }
    }

    public void clear() {
        free.clear();
    }
}
