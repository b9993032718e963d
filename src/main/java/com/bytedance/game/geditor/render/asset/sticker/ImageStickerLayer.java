/*
 * Turns a still image file into the texture of a sticker layer. The bitmap is decoded once, and
 * its display size comes from the sticker or, failing that, from the bitmap. The renderer then
 * gets the size, flipped texture coordinates and a scale-type projection, and the pixels are
 * uploaded before the bitmap is freed.
 */
package com.bytedance.game.geditor.render.asset.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.TypedValue;

import com.bytedance.game.geditor.api.source.visual.GImageSticker;
import com.bytedance.game.geditor.egl.GlGeometry;
import com.bytedance.game.geditor.egl.GlTextureHelper;
import com.bytedance.game.geditor.egl.TransformMatrix;
import com.bytedance.game.geditor.model.inner.StickerWrapper;

public class ImageStickerLayer extends StickerLayer {
    public static final String TAG3 = "ImageLayer";

    private final GImageSticker sticker;

    public ImageStickerLayer(StickerWrapper model) {
        super(model);
        sticker = (GImageSticker) model.getSource();
    }

    private Bitmap decodeBitmap(String path) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        TypedValue value = new TypedValue();
        opts.inTargetDensity = value.density;
        // Turning off density scaling keeps the decoded bitmap at the file's pixel size.
        opts.inScaled = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    @Override
    public boolean loadContent() {
        Bitmap bitmap = decodeBitmap(sticker.getFilePath());
        // A missing or undecodable file makes loading fail, and the base class answers that by
        // destroying the layer.
        if (bitmap == null) {
            return false;
        }

        width2 = sticker.getImageWidth();
        height2 = sticker.getImageHeight();
        if (width2 <= 0 || height2 <= 0) {
            width2 = bitmap.getWidth();
            height2 = bitmap.getHeight();
        }
        displaySize.setWidth(width2);
        displaySize.setHeight(height2);

        renderer.onSizeChanged(width2, height2);
        renderer.setTextureCoords(GlGeometry.getFlippedTextureCoords());
        TransformMatrix transformMatrix = new TransformMatrix();
        float[] projectionMatrix = GlGeometry.getProjectionMatrix(
                sticker.getScaleType(),
                bitmap.getWidth(),
                bitmap.getHeight(),
                width2,
                height2);
        transformMatrix.setMatrix(projectionMatrix);
        renderer.setVertexMatrix(transformMatrix.getMatrix());
        textureId = GlTextureHelper.createTexture(false);
        // GLUtils uploads to whatever texture is bound on GL_TEXTURE_2D, so this relies on the
        // texture just created being the bound one. GL keeps its own copy of the pixels, which
        // lets the bitmap be recycled below.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        renderer.setTextureId(textureId);

        bitmap.recycle();
        return true;
    }
}
