/*
 * Draws one source into an offscreen target, passes the result through its gray and blur filters
 * one after another, and finally draws it with a transform filter that applies the scale, rotation
 * and translation effects. Each size change rebuilds the filters, the render target and the
 * transform filter from the layer config. When the source cannot or need no longer be drawn, the
 * layer destroys it and reports itself to the callback.
 */
package com.bytedance.game.geditor.render.layer;

import android.opengl.GLES20;

import com.bytedance.game.geditor.api.effect.EffectType;
import com.bytedance.game.geditor.api.effect.GGaussianBlurEffect;
import com.bytedance.game.geditor.api.effect.GGrayEffect;
import com.bytedance.game.geditor.api.effect.IBaseEffect;
import com.bytedance.game.geditor.egl.PingPongRenderTarget;
import com.bytedance.game.geditor.egl.RenderTarget;
import com.bytedance.game.geditor.egl.TextureFramebuffer;
import com.bytedance.game.geditor.model.RenderVisitor;
import com.bytedance.game.geditor.render.base.BaseRenderer;
import com.bytedance.game.geditor.render.base.Renderer;
import com.bytedance.game.geditor.render.filter.GaussianBlurFilter;
import com.bytedance.game.geditor.render.filter.GrayFilter;
import com.bytedance.game.geditor.render.filter.TransformFilter;

import java.util.ArrayList;
import java.util.List;

public class EffectLayer extends BaseRenderer{
    protected final Renderer source;
    /**
     *  used for caching draw result
     */
    protected RenderTarget renderTarget;
    private final LayerConfig params;
    private final List<Renderer> filters;
    private TransformFilter filterChain;


    public EffectLayer(Renderer source, LayerConfig params, RenderVisitor callback){
        this.params = params;
        this.source = source;
        // The source's own report is forwarded at most once and names this layer rather than the
        // source; config is read when visit is called, so it is the callback assigned below.
        this.source.setConfig(new RenderVisitor() {
            boolean visited = false;
            @Override
            public void visit(Renderer renderer) {
                if(!visited){
                    config.visit(EffectLayer.this);
                    visited = true;
                }
            }
        });
        this.config = callback;
        this.filters = new ArrayList<>();
    }

    @Override
    public void init() {
        super.init();
        source.init();
    }

    @Override
    public void setTextureId(int textureId) {
        super.setTextureId(textureId);
        source.setTextureId(textureId);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        source.onSizeChanged(width, height);
        // init filter
        List<IBaseEffect> simpleTransforms = new ArrayList<>();
        List<IBaseEffect> others = new ArrayList<>();
        // Simple transforms go to the transform filter; every other effect becomes a filter pass.
        for(IBaseEffect e: params.effects) {
            if(e.getEffectType().isSimpleTransform()){
                simpleTransforms.add(e);
            } else{
                others.add(e);
            }
        }

        // Filters from an earlier size change are destroyed before new ones are built.
        for(Renderer renderer: filters){
            renderer.destroy();
        }
        filters.clear();
        for(IBaseEffect e: others){
            // Effects of other types get no filter.
            if(e.getEffectType() == EffectType.GRAY){
                GrayFilter gray = new GrayFilter((GGrayEffect) e, params.startTime);
                gray.init();
                filters.add(gray);
            } else if(e.getEffectType() == EffectType.GAUSSIAN_BLUR){
                GaussianBlurFilter gaussianFilter = new GaussianBlurFilter((GGaussianBlurEffect) e, params.startTime);
                gaussianFilter.init();
                filters.add(gaussianFilter);
            }
        }

        if(renderTarget != null){
            renderTarget.release();
        }
        // With no filters one framebuffer is enough; with filters, a ping-pong target lets each
        // pass read the previous result while writing the next.
        if(filters.isEmpty()){
            renderTarget = new TextureFramebuffer();
        } else{
            // need to allocate more buffer
            renderTarget = new PingPongRenderTarget();
        }
        if(filterChain != null){
            filterChain.destroy();
        }
        filterChain = new TransformFilter(params.startTime, params.angle, params.offsetX, params.offsetY);
        filterChain.setEffects(simpleTransforms);
        filterChain.init();
        filterChain.onSizeChanged(width, height);
    }

    @Override
    public void draw(long timeUs) {
        super.draw(timeUs);
        // draw source
        if (!source.isReleased() && source.shouldDraw(timeUs)) {
            // A source that is not ready is destroyed and reported instead of drawn.
            if (!source.isReady()) {
                source.destroy();
                if (config != null) {
                    config.visit(this);
                }
                return;
            }
            // The source is drawn into the target after clearing it to transparent at the source's
            // display size.
            renderTarget.allocate(source.getDisplaySize().getWidth(), source.getDisplaySize().getHeight());
            GLES20.glClearColor(0f,0f,0f,0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            source.draw(timeUs);
            renderTarget.unbind();
            int textureId = renderTarget.getTexture();

            for(Renderer renderer: filters){
                if(!renderer.isReleased() && renderer.shouldDraw(timeUs)){
                    renderTarget.allocate(source.getDisplaySize().getWidth(), source.getDisplaySize().getHeight());
                    GLES20.glClearColor(0f,0f,0f,0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    // Each filter is resized to the source's display size on every frame before it
                    // draws.
                    renderer.onSizeChanged(source.getDisplaySize().getWidth(), source.getDisplaySize().getHeight());
                    renderer.setTextureId(textureId);
                    renderer.setDisplaySize(source.getDisplaySize());
                    renderer.draw(timeUs);
                    renderTarget.unbind();
                    // If the filter marked itself released during its draw, the previous texture
                    // is kept as input for the next pass.
                    if(!renderer.isReleased()){
                        textureId = renderTarget.getTexture();
                    }
                }
            }
            // draw transform and other such effects
            filterChain.setTextureId(textureId);
            filterChain.setDisplaySize(source.getDisplaySize());
            filterChain.draw(timeUs);
        } else {
            // Once the time passes the source's latency, the source is destroyed and the layer
            // reports itself.
            if (timeUs > source.getLatency()) {
                source.destroy();
                if (config != null) {
                    config.visit(this);
                }
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        renderTarget.release();
        source.destroy();
        for(Renderer renderer: filters){
            renderer.destroy();
        }
        filterChain.destroy();
    }
}
