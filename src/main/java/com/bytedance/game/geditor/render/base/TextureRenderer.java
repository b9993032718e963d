/*
 * Draws an ordinary 2D texture through the ShaderRenderer steps, loading its fragment and vertex
 * shader sources from app resources when it is constructed.
 */
package com.bytedance.game.geditor.render.base;

import android.content.res.Resources;

import com.bytedance.game.geditor.egl.GlTextureHelper;
import com.bytedance.game.geditor.util.StorageManager2;

/**
 * Support render normal texture
 */
public class TextureRenderer extends ShaderRenderer {

    public TextureRenderer() {
        // Null shaders in the super call are replaced before init, which needs both set.
        super(null, null);
        Resources resources = StorageManager2.appContext.getResources();
        setFragmentShader(GlTextureHelper.loadShaderSource(resources,"fragment/baseTexture.frag"));
        setVertexShader(GlTextureHelper.loadShaderSource(resources,"vertex/base.vert"));
    }
}
