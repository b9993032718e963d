/*
 * Draws a texture under the scale, rotation and translation effects that apply at each frame time.
 * setEffects shifts effect start times by the layer offset; onResize wraps each effect in a
 * time-aware render effect that shares one canvas size; setDisplaySize fits the vertex coordinates
 * into a square and keeps one base translation at the front of the translation list. Each draw
 * sets a square viewport, folds the effect states into one matrix and draws with blending, then
 * restores the caller's viewport. setEffects must run before the first resize, which walks the
 * effect list.
 */
package com.bytedance.game.geditor.render.filter;

import android.opengl.GLES20;

import com.bytedance.game.geditor.api.GScaleType;
import com.bytedance.game.geditor.api.effect.GRotationEffect;
import com.bytedance.game.geditor.api.effect.GScaleEffect;
import com.bytedance.game.geditor.api.effect.GTranslationEffect;
import com.bytedance.game.geditor.api.effect.IBaseEffect;
import com.bytedance.game.geditor.egl.GlGeometry;
import com.bytedance.game.geditor.egl.TransformMatrix;
import com.bytedance.game.geditor.model.Size;
import com.bytedance.game.geditor.render.base.TextureRenderer;
import com.bytedance.game.geditor.render.effect.EffectSize;
import com.bytedance.game.geditor.render.effect.EffectState;
import com.bytedance.game.geditor.render.effect.RotationEffect;
import com.bytedance.game.geditor.render.effect.ScaleEffect;
import com.bytedance.game.geditor.render.effect.TranslationEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class TransformFilter extends TextureRenderer {
    private final int[] savedViewport = new int[4];

    private long timeOffsUs = 0;
    private List<IBaseEffect> effects;
    private boolean firstFrame = true;

    // init user rotation
    private float angle = 0;
    private float centerX = 0;
    private float centerY = 0;

    private EffectSize canvas;
    /**
     * Reused each frame; applyEffects empties it fully before it returns.
     */
    private final Stack<EffectState> commandStack = new Stack<>();

    private final List<RotationEffect> rotations = new ArrayList<>();
    private final List<ScaleEffect> scales = new ArrayList<>();
    private final List<TranslationEffect> translations = new ArrayList<>();

    private List<IBaseEffect> pendingEffects = new ArrayList<>();
    private final TransformMatrix matrix = new TransformMatrix();

    public TransformFilter(long timeOffsUs, float angle, int offsetX, int offsetY) {
        this.timeOffsUs = timeOffsUs;
        this.angle = angle;
        this.centerX = offsetX;
        this.centerY = offsetY;
    }

    /**
     * Changes the given effects in place; 2,500,000 us of offset adds 2.5 s to each start time.
     */
    public void setEffects(List<IBaseEffect> effects) {
        this.effects = effects;
        for(IBaseEffect e: this.effects){
            e.setStartTime(e.getStartTime() + timeOffsUs/1000000f);
        }
    }

    @Override
    protected void onResize(int width, int height) {
        super.onResize(width, height);
        canvas = new EffectSize(width, height);

        // The user's starting angle becomes a rotation effect that begins at the layer offset and
        // comes before any configured rotation in the list.
        if (angle != 0) {
            GRotationEffect userRotate = new GRotationEffect();
            userRotate.setAngle(angle);
            userRotate.setStartTime(timeOffsUs/1000000f);
            this.rotations.add(new RotationEffect(userRotate, canvas));
        }
        // convert render effects
        for(IBaseEffect effect: effects){
            if(effect instanceof GRotationEffect){
                this.rotations.add(new RotationEffect((GRotationEffect) effect, canvas));
            } else if(effect instanceof GScaleEffect){
                this.scales.add(new ScaleEffect((GScaleEffect) effect, canvas));
            } else if(effect instanceof GTranslationEffect){
                this.translations.add(new TranslationEffect((GTranslationEffect) effect, canvas));
            }
        }
    }

    @Override
    public void setDisplaySize(Size size) {
        // Runs only when the display size changes, so an unchanged size leaves the vertex
        // coordinates and the base translation alone.
        if(displaySize.getWidth() != size.getWidth() || displaySize.getHeight() != size.getHeight()){
            super.setDisplaySize(size);
            canvas.setOffsetX(size.getWidth());
            canvas.setOffsetY(size.getHeight());
            // l is the longer side of the filter size; the content is fitted centred into an l by
            // l square, matching the square viewport used in draw.
            float l = Math.max(height, width);
            // calculate vertex coords
            float[] vertexCoords = getVertexCoords();
            GlGeometry.scaleTextureCoords(vertexCoords, size.getWidth(), size.getHeight(), (int)l, (int)l, GScaleType.TYPE_CENTER);
            setVertexCoords(vertexCoords);
            canvas.setDragX(0);
            canvas.setDragY(0);
            // get translation initial transform state
            GTranslationEffect tl = new GTranslationEffect();
            // X is (centerX - canvas width / 2) plus half the canvas X offset; a width of 1000,
            // centerX of 600 and canvas X offset of 400 give 100 + 200 = 300. Y uses the same form
            // with height and centerY.
            tl.setOffsetX((int) (-(canvas.getWidth() / 2f - centerX) - -canvas.getOffsetX()/2f));
            tl.setOffsetY((int) -(canvas.getHeight() / 2f - centerY - canvas.getOffsetY()/2f));
            tl.setStartTime(timeOffsUs/1000000f);
            // The first call only inserts the base translation, because index 0 may still hold a
            // configured one; later calls first drop the base translation that an earlier call put
            // there.
            if(this.firstFrame){
                this.firstFrame = false;
            } else if(!this.translations.isEmpty()){
                this.translations.remove(0);
            }
            this.translations.add(0, new TranslationEffect(tl, canvas));
        }
    }

    @Override
    public void draw(long timestamp) {
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
        // The viewport is a square of the longer side, centred by a negative origin; at 720 by
        // 1280 it starts at x = -280 and spans 1280 by 1280.
        if (height > width) {
            GLES20.glViewport(
                    (int)(-(height - width)/2f), 0,
                    height, height);
        } else {
            GLES20.glViewport(
                    0, (int)(-(width - height) / 2f),
                    width, width
            );
        }
        applyEffects(timestamp);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source colours are added without being multiplied by their alpha, which suits
        // premultiplied input; blending is switched off again after the draw.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        super.draw(timestamp);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glViewport(
                savedViewport[0], savedViewport[1],
                savedViewport[2], savedViewport[3]
        );
    }

    /**
     * Collects the transform states at the given time and applies them to the vertex matrix.
     */
    private void applyEffects(long timestamp) {
        // reset drag mode, and use canvas
        canvas.resetDrag();

        // Reset each frame so the states of earlier frames do not build up.
        matrix.reset();

        // gather
        for(ScaleEffect scale: scales){
            // Items pop in reverse order: translations reach the matrix first, then rotations,
            // then scales, and each group runs from the end of its list to the start.
            commandStack.push(scale.getState(timestamp));
        }
        for(RotationEffect rotation: rotations){
            commandStack.push(rotation.getState(timestamp));
        }
        for(TranslationEffect translation: translations){
            commandStack.push(translation.getState(timestamp));
        }

        // apply
        while (!commandStack.empty()){
            EffectState state = commandStack.pop();
            // States in any other mode leave the matrix unchanged.
            if(state.mode == EffectState.RenderMode.RENDER){
                switch (state.type) {
                    case SCALE:
                        matrix.scale(state.scaleX, state.scaleY, state.alpha);
                        break;
                    case ROTATION:
                        matrix.rotate(state.rotation, state.translateX, state.translateY);
                        break;
                    case TRANSLATION:
                        matrix.translate(state.translateX, state.translateY, state.transformType);
                        break;
                    default:
                        break;
                }
            }
        }
        // commit matrix
        setVertexMatrix(matrix.getMatrix());
    }
}
