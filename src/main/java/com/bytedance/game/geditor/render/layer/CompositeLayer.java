/*
 * Renders every child layer into one offscreen texture, then hands that texture to an inner effect
 * layer that applies the top-level effects and draws the result. Init, resize and destroy go to
 * the inner layer and to each child.
 */
package com.bytedance.game.geditor.render.layer;

import com.bytedance.game.geditor.egl.TextureFramebuffer;
import com.bytedance.game.geditor.model.RenderVisitor;
import com.bytedance.game.geditor.render.base.BaseRenderer;
import com.bytedance.game.geditor.render.base.Renderer;
import com.bytedance.game.geditor.render.base.TextureRenderer;

import java.util.List;

/**
 * the whole composite layer, contains all the layers, and the post processing chain.
 */
public class CompositeLayer extends BaseRenderer {
    protected final List<Renderer> layers;
    protected final TextureFramebuffer buffer;
    protected final EffectLayer innerLayer;

    /**
     * @param layers: child layers
     * @param params: top level processing
     * @param callback: notified when the inner layer finishes
     */
    public CompositeLayer(List<Renderer> layers, LayerConfig params, RenderVisitor callback){
        this.layers = layers;
        // init inner layer
        innerLayer = new EffectLayer(new TextureRenderer(), params, callback);
        buffer = new TextureFramebuffer();
    }

    @Override
    public void init() {
        super.init();
        innerLayer.init();
        for(Renderer layer: layers){
            layer.init();
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // clear all framebuffer
        buffer.release();
        innerLayer.onSizeChanged(width, height);
        for(Renderer layer: layers){
            layer.onSizeChanged(width, height);
        }
    }

    @Override
    public void draw(long timeUs) {
        super.draw(timeUs);
        // draw children
        buffer.allocate(width, height);
        for(Renderer layer: layers){
            // Released children are skipped but stay in the list until removeLayers drops them.
            if(!layer.isReleased()){
                layer.draw(timeUs);
            }
        }
        // draw current layer
        buffer.unbind();
        innerLayer.setTextureId(buffer.getTexture());
        innerLayer.draw(timeUs);
    }

    @Override
    public void destroy() {
        super.destroy();
        buffer.release();
        innerLayer.destroy();
        for(Renderer layer: layers){
            layer.destroy();
        }
    }

    public void removeLayers(List<Renderer> quitLayers) {
        // Removed layers are not destroyed here.
        layers.removeAll(quitLayers);
    }
}
