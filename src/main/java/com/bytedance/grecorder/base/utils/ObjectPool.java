/*
 * Hands out reusable objects wrapped in PooledObject, creating them through an ObjectFactory.
 * obtain first returns any pooled wrapper whose invalid flag is set (callers set it through
 * invalid() when done) and clears that flag. Otherwise it creates and pools a new object while
 * below maxSize; at the cap it returns an unpooled object or null, depending on allowOverflow.
 * release empties the pool and nulls it and the factory, after which obtain logs and returns null.
 */
package com.bytedance.grecorder.base.utils;

import com.bytedance.grecorder.base.log.Logger2;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObjectPool<T> {
    private static final String TAG = "ObjectPool";

    private ObjectFactory<T> factory;
    /**
     * CopyOnWriteArrayList lets obtain read the list while other threads add new objects.
     */
    private List<PooledObject<T>> pool = new CopyOnWriteArrayList<>();
    private String tag;
    /**
     * 0 or any negative value means no cap, per the check in obtain.
     */
    private int maxSize = 0;
    private boolean allowOverflow;

    public static final int NUM_UNLIMITED = 0;

    public ObjectPool(String tag, ObjectFactory<T> factory) {
        this(tag, factory, NUM_UNLIMITED, false);
    }

    public ObjectPool(String tag, ObjectFactory<T> factory, int maxSize, boolean allowOverflow) {
        Objects.requireNonNull(factory, "Creator must not be null");
        this.tag = tag;
        this.factory = factory;
        this.maxSize = maxSize;
        this.allowOverflow = allowOverflow;
    }

    public PooledObject<T> obtain() {
        if (pool == null || factory == null) {
            Logger2.logTr(TAG, new IllegalStateException("Object pool may be released"));
            return null;
        }
        for (int i = 0; i < pool.size(); i++) {
            PooledObject<T> pooledObject = pool.get(i);

            PooledObject<T> idleFrame = null;
            if (pooledObject.isRecyclable()) {
                idleFrame = pooledObject;
            }
            if (idleFrame != null) {
                if (Logger2.enable()) {
                    Logger2.d(TAG, "[" + tag + "] Reusing object at position " + i);
                }
                idleFrame.markInUse();
                return idleFrame;
            }
        }

        // With maxSize 3 and three pooled objects all in use, this branch is skipped.
        if (maxSize <= 0 || pool.size() < maxSize) {
            PooledObject<T> frame = new PooledObject<>(factory.newInstance());
            pool.add(frame);
            if (Logger2.enable()) {
                Logger2.d(TAG, "[" + tag + "] Create new object, current num is " + pool.size());
            }
            return frame;
        } else {
            if (Logger2.enable()) {
                Logger2.d(TAG, "[" + tag + "] Object num reached upper limit, current object num is " + pool.size() + ", max num is " + maxSize);
            }
            if (allowOverflow) {
                if (Logger2.enable()) {
                    Logger2.d(TAG, "[" + tag + "] Create new object but do not add to pool");
                }
                // The overflow object is never added to the pool, so calling invalid() on it never
                // makes it reusable.
                return new PooledObject<>(factory.newInstance());
            }
            return null;
        }
    }

    public void release() {
        if (pool == null) {
            Logger2.w(TAG, "[" + tag + "] Object pool has already released!");
            return;
        }
        Logger2.i(TAG, "[" + tag + "] Object pool release. Total create " + pool.size() + " objects");
        pool.clear();
        pool = null;
        factory = null;
    }

    public static class PooledObject<T> {
        private T value;
        /**
         * true means the caller has released the object and obtain may hand it out again; false,
         * the initial value, means in use; volatile so a release on one thread is seen by obtain
         * on another.
         */
        private volatile boolean invalid;

        public PooledObject(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }

        public void invalid() {
            invalid = true;
        }

        private boolean isRecyclable() {
            // 如果 invalid 为 true，则表示该 Frame 可回收
            return invalid;
        }

        private void markInUse() {
            invalid = false;
        }
    }

    public interface ObjectFactory<T> {
        T newInstance();
    }
}
