/*
 * Host-supplied native library loader that NativeLibLoader uses in place of System.loadLibrary.
 */
package com.bytedance.grecorder.base.api;

public interface CustomLoader {

    boolean loadLibrary(String library);
}
