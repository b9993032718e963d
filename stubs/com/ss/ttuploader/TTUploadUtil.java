// Stand-in for the maker's uploader SDK: its set-up. The stand-in uploads in Java and has no
// native library to load, so set-up only keeps the app's loader and marks itself done.
package com.ss.ttuploader;

public final class TTUploadUtil {
    private static volatile TTLibraryLoaderProxy loadProxy;
    private static volatile boolean initialized;

    private TTUploadUtil() {
    }

    public static void setLoadProxy(TTLibraryLoaderProxy proxy) {
        loadProxy = proxy;
    }

    public static void initInternal() {
        initialized = true;
    }
}
