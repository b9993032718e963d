/*
 * Renders a text sticker by laying the text out with StaticLayout onto an ARGB bitmap and
 * uploading that bitmap as the layer's texture. createTextBitmap applies colour, size and font
 * from the sticker, picks a wrap width and draws the layout. loadContent then sizes the layer and
 * renderer to exactly that bitmap and sets no extra projection.
 */
package com.bytedance.game.geditor.render.asset.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bytedance.game.geditor.api.source.visual.GTextSticker;
import com.bytedance.game.geditor.egl.GlGeometry;
import com.bytedance.game.geditor.egl.GlTextureHelper;
import com.bytedance.game.geditor.model.inner.StickerWrapper;
import com.bytedance.game.geditor.util.DimensionUtil;
import com.bytedance.game.geditor.util.EditorUtil;

public class TextStickerLayer extends StickerLayer {
    public static final String TAG4 = "TextLayer";

    private final GTextSticker sticker;

    public TextStickerLayer(StickerWrapper model) {
        super(model);
        sticker = (GTextSticker) model.getSource();
    }

    public Bitmap createTextBitmap() {
        long time = System.currentTimeMillis();
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setFakeBoldText(true);
        try {
            // An unparsable colour string is ignored, and the paint keeps its default colour.
            textPaint.setColor(Color.parseColor(sticker.getTextColor()));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // A non-positive size leaves the paint's default text size.
        if (sticker.getTextSize() > 0) {
            textPaint.setTextSize(DimensionUtil.INSTANCE.toPixel(sticker.getTextSize()));
        }
        try {
            final String fontPath = sticker.getFontPath();
            // A font file that cannot be loaded is ignored, and the default typeface stays.
            if (!TextUtils.isEmpty(fontPath)) {
                textPaint.setTypeface(Typeface.createFromFile(fontPath));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        int width = sticker.getTextWidth();
        // Without a set width, the widest line decides it. Lines measuring 120.4 and 98.7 px
        // become 121 and 99 after adding 1 and truncating, so the width is 121.
        if (width <= 0) {
            String[] ss = sticker.getText().split("\n");
            for (String text : ss) {
                int w = (int) (textPaint.measureText(text) + 1.0f);
                if (w > width) {
                    width = w;
                }
            }
        }

        // Lines longer than the width wrap. A spacing multiplier of 1 with no extra spacing keeps
        // the font's own line height.
        StaticLayout layout = new StaticLayout(sticker.getText(), textPaint, width,
                sticker.getTextAlignmentModel().toLayoutAlign(), 1.0f, 0.0f, false);

        // The bitmap matches the laid-out block, so the layer's size follows the text.
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        layout.draw(canvas);
        EditorUtil.INSTANCE.logDebug("draw text tp bitmap cost time: " + (System.currentTimeMillis() - time) + " ms"
                + ", size: " + bitmap.getByteCount() + " byte");
        return bitmap;
    }

    @Override
    public boolean loadContent() {
        final Bitmap bitmap = createTextBitmap();
        if (bitmap == null) {
            return false;
        }

        // The display size is always the bitmap's own size, with no sticker-supplied override.
        width2 = bitmap.getWidth();
        height2 = bitmap.getHeight();
        displaySize.setWidth(width2);
        displaySize.setHeight(height2);

        renderer.onSizeChanged(width2, height2);
        renderer.setTextureCoords(GlGeometry.getFlippedTextureCoords());
        textureId = GlTextureHelper.createTexture(false);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        renderer.setTextureId(textureId);
        bitmap.recycle();
        return true;
    }
}
