// Stand-in for the maker's uploader SDK: the app's loader for the uploader's native libraries.
package com.ss.ttuploader;

public interface TTLibraryLoaderProxy {
    boolean loadLibrary(String libName);
}
