/*
 * Blurs its input while the effect's time window is open, loading both a vertex and a fragment
 * shader from the app resources and asking the base renderer to use the size.
 */
package com.bytedance.game.geditor.render.filter;

import com.bytedance.game.geditor.api.effect.GGaussianBlurEffect;
import com.bytedance.game.geditor.egl.GlTextureHelper;
import com.bytedance.game.geditor.util.StorageManager2;

public class GaussianBlurFilter extends TimedRenderFilter {
    private GGaussianBlurEffect blurEffect;

    public GaussianBlurFilter(GGaussianBlurEffect blurEffect, long offsUs) {
        super(blurEffect, offsUs);
        this.blurEffect = blurEffect;
    }

    @Override
    protected void initProgram() {
        setVertexShader(GlTextureHelper.loadShaderSource(StorageManager2.appContext.getResources(), "vertex/gaussianBlur.vert"));
        setFragmentShader(GlTextureHelper.loadShaderSource(StorageManager2.appContext.getResources(), "fragment/gaussianBlur.frag"));
        setUseSize(true);
        // Runs after the shader sources and size flag are set, so the base initialisation sees
        // them.
        super.initProgram();
    }
}
