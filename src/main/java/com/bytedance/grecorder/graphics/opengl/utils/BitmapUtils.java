/*
 * Turns read-back pixel bytes into an ARGB Bitmap, reorients the bitmap with a single Matrix pass,
 * and writes it as a JPEG at quality 90. The three steps are separate static calls that callers
 * chain.
 */
package com.bytedance.grecorder.graphics.opengl.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Turns the pixels a game reads back into bitmaps and JPEG files.
 */
public final class BitmapUtils {

    private static final int JPEG_QUALITY = 90;

    private BitmapUtils() {
    }

    /**
     * Pixels in row order, 3 (RGB) or 4 (RGBA) bytes each, as many as data holds for the size.
     * Returns null when data is too short for the size.
     */
    public static Bitmap rgb2Bitmap(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0) {
            return null;
        }
        // bytesPerPixel comes from the data length: a 2 x 2 frame with 16 bytes gives 4 (RGBA),
        // with 12 bytes gives 3 (RGB with alpha 0xff), and with 11 bytes gives 2, which returns
        // null.
        int count = width * height;
        int bytesPerPixel = data.length / count;
        if (bytesPerPixel < 3) {
            return null;
        }
        int[] colors = new int[count];
        for (int i = 0, p = 0; i < count; i++, p += bytesPerPixel) {
            int alpha = bytesPerPixel >= 4 ? data[p + 3] & 0xff : 0xff;
            // Packs the R, G, B and A bytes into Android's ARGB int; & 0xff stops Java's signed
            // bytes from spreading ones into the higher bits.
            colors[i] = alpha << 24 | (data[p] & 0xff) << 16 | (data[p + 1] & 0xff) << 8 | (data[p + 2] & 0xff);
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Turns the bitmap by degrees, then mirrors it left to right when flipHorizontal is set: 180
     * with the mirror turns rows read bottom-up from GL into an upright image.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean flipHorizontal) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // postRotate then postScale mirrors after turning. createBitmap fits the result to its new
        // bounds, so 90 or 270 degrees swaps width and height.
        matrix.postRotate(degrees);
        if (flipHorizontal) {
            matrix.postScale(-1f, 1f);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
        // try-with-resources closes the stream on every path, including when the IOException is
        // thrown because compress returned false.
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("cannot compress bitmap to " + file);
            }
        }
    }
}
