/*
 * Draws an external OES texture through the ShaderRenderer steps, using its own shader sources and
 * binding target. It differs from TextureRenderer only in the fragment shader it loads and the
 * texture target it binds.
 */
package com.bytedance.game.geditor.render.base;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.bytedance.game.geditor.egl.GlTextureHelper;
import com.bytedance.game.geditor.util.StorageManager2;

/**
 * Overwrite texture rendering
 */
@TargetApi(15)
public class OesRenderer extends ShaderRenderer {

    public OesRenderer() {
        // The shaders are set after the super call because init builds the program only when both
        // sources are non-null; StorageManager2.appContext must be set before construction.
        super(null, null);
        Resources resources = StorageManager2.appContext.getResources();
        setFragmentShader(GlTextureHelper.loadShaderSource(resources,"fragment/baseOES.frag"));
        setVertexShader(GlTextureHelper.loadShaderSource(resources,"vertex/base.vert"));
    }

    @Override
    protected void bindTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The sampler in the OES fragment shader needs the external target; binding it as
        // GL_TEXTURE_2D would not feed it.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureHandle, 0);
    }
}
