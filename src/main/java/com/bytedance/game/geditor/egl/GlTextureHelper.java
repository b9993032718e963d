/*
 * Creates the GL objects the renderers draw with. These are a texture (external OES for decoder
 * output, or plain 2D), shader text read from assets, and a program linked from two shader
 * sources. A failed read, compile or link surfaces as IllegalStateException, carrying either the
 * IOException as cause or the GL info log. The object whose compile or link failed is deleted
 * before the throw.
 */
package com.bytedance.game.geditor.egl;

import android.content.res.Resources;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Textures, shader sources and programs for the renderers. GL calls need the context current.
 */
public class GlTextureHelper {

    /**
     * A new texture, left bound: an external OES one for decoder output, else a 2D one, both with
     * linear filtering and clamped edges.
     */
    public static int createTexture(boolean oes) {
        int target = oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        int[] textures = new int[1];
        // Generates one name; binding it to the target is what fixes it as an OES or a 2D texture.
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        // External OES textures allow only these filter and clamp modes, and a GLES 2 2D texture
        // whose sides are not powers of two needs the same settings to be usable.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * The text of a shader file in the app's assets, e.g. "vertex/base.vert".
     */
    public static String loadShaderSource(Resources resources, String path) {
        try (InputStream in = resources.getAssets().open(path)) {
            // Reads the whole stream in 4 KB chunks, because read may return fewer bytes than
            // asked and the total length isn't known up front.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever the platform default charset is.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Unchecked, so callers need no throws clause; the IOException is kept as the cause.
            throw new IllegalStateException("shader asset " + path + " can not be read", e);
        }
    }

    /**
     * Compiles and links the two shaders. A compile or link failure throws with the GL log.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // the program keeps the shaders it needs
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // The info log has to be read before glDeleteProgram, which frees it along with the
        // program.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new IllegalStateException("link program failed: " + log);
        }
        return program;
    }

    /**
     * Compiles one shader stage and returns its name; on failure it reads the compile log, deletes
     * the shader and throws.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("compile shader failed: " + log);
        }
        return shader;
    }
}
