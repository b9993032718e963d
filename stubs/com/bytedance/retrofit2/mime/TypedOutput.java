// Stand-in for the maker's Retrofit fork (com.bytedance.retrofit2), written from its callers.
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.OutputStream;

/** A request body or multipart part with a MIME type, written to the connection. */
public interface TypedOutput {
    /** File name of a multipart part, or null. */
    String fileName();

    String mimeType();

    /** Length in bytes, or -1 when unknown. */
    long length();

    void writeTo(OutputStream out) throws IOException;
}
