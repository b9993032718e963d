// Stand-in for the maker's Retrofit fork (com.bytedance.retrofit2), written from its callers.
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.InputStream;

/** Bytes with a MIME type that can be read: a response body, or a request body given as input. */
public interface TypedInput {
    String mimeType();

    /** Length in bytes, or -1 when unknown. */
    long length();

    InputStream in() throws IOException;
}
