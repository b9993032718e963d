/*
 * Turns its input gray while the effect's time window is open, replacing only the fragment shader
 * and leaving timing and drawing to the timed base class.
 */
package com.bytedance.game.geditor.render.filter;

import com.bytedance.game.geditor.api.effect.GGrayEffect;
import com.bytedance.game.geditor.egl.GlTextureHelper;
import com.bytedance.game.geditor.util.StorageManager2;

public class GrayFilter extends TimedRenderFilter {
    private GGrayEffect grayEffect;

    public GrayFilter(GGrayEffect effect, long offsetUs) {
        super(effect, offsetUs);
        this.grayEffect = effect;
    }

    @Override
    protected void initProgram() {
        setFragmentShader(GlTextureHelper.loadShaderSource(StorageManager2.appContext.getResources(), "fragment/gray.frag"));
        // Runs after the shader is set, so the base initialisation uses it.
        super.initProgram();
    }
}
