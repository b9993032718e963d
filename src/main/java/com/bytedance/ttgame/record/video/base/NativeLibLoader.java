package com.bytedance.ttgame.record.video.base;

import com.bytedance.ttgame.record.video.Bridge;
import com.bytedance.ttgame.record.video.utils.VideoLogger;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Note: the methods of this class are all thread-safe. Calling of {@link #loadLibrary(String)}
 * is guaranteed to be in a synchronized manner even there are multiple threads calling it concurrently.</p>
 */
public final class NativeLibLoader {
    /**
     * Loaded libraries are recorded by name in a concurrent map so the lock-free fast path below
     * can read it safely.
     */
    private static final String TAG = "LibLoader";
    private static final Map<String, Boolean> loadedLibs = new ConcurrentHashMap<>();
    /**
     * If null, {@link System#loadLibrary(String)} is used to load library
     */
    public static LibraryLoader delegate = null;

    /**
     * A library loader used to customize the manner to load a library by a specific library name
     */
    public static interface LibraryLoader {
        /**
         * Load the library by specified name
         *
         * @param libName the library name to load
         * @return The load result, true for success, false for failed
         */
        boolean load(String libName);
    }

    /**
     * Load library by specified library name
     *
     * @param libName The name of the library to load
     * @return The load result, true for success, false for failed
     */
    public static boolean loadLibrary(String libName) {
        // Only a recorded success returns early without the lock; a recorded failure falls
        // through, so a later call tries the load again.
        Boolean libStatus = loadedLibs.get(libName);
        if (libStatus != null && libStatus) {
            // lib has been loaded success yet
            return true;
        }

        // The class lock serialises every actual load, so two threads never load the same library
        // at the same time.
        synchronized (NativeLibLoader.class) {
            // check again after synchronized
            libStatus = loadedLibs.get(libName);
            // Another thread may have finished the load while this one waited for the lock.
            if (libStatus != null && libStatus) {
                return true;
            }

            // Starts as true, so loading without a delegate succeeds unless System.loadLibrary
            // throws.
            boolean ret = true;
            if (delegate != null) {
                ret = delegate.load(libName);
            } else {
                // Throwable is caught rather than Exception because a library that cannot be found
                // or linked surfaces as UnsatisfiedLinkError, which is an Error.
                try {
                    System.loadLibrary(libName);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    VideoLogger.verboseWithThrowable(TAG, throwable.getMessage(), throwable);
                    ret = false;
                }
            }

            VideoLogger.error(TAG, "load " + libName + " result: " + ret);
            // Failures are stored as false, but the checks above skip only on true, so a failure
            // is never final.
            loadedLibs.put(libName, ret);
            return ret;
        }
    }

    public static class HookAwareLibLoader implements LibraryLoader {
        LibraryLoader delegate;

        public HookAwareLibLoader(LibraryLoader delegate) {
            // A null delegate fails here, at construction, instead of on the first load.
            Objects.requireNonNull(delegate);
            this.delegate = delegate;
        }

        @Override
        public boolean load(String libName) {
            // For "ulien_video", a hook library is loaded first. A hook option of 0 picks
            // "bytehook", and any other value picks "shadowhook". If that load fails,
            // "ulien_video" is not attempted.
            if ("ulien_video".equals(libName)) {
                // first load the hook library
                boolean result;
                if (Bridge.getInitHookOption() == 0) {
                    result = delegate.load("bytehook");
                } else {
                    result = delegate.load("shadowhook");
                }
                // then load ulien_video lib
                return result && delegate.load("ulien_video");
            }
            return delegate.load(libName);
        }
    }
}
