/*
 * Turns a vertex and fragment shader pair into a textured quad draw. init compiles the program and
 * caches attribute and uniform locations. Each draw then runs useProgram, which also drains queued
 * tasks, followed by setUniforms and bindTexture. Last comes drawVertices, which feeds
 * two-component vertex and texture coordinates as a four-vertex triangle strip. Subclasses change
 * the shaders, the texture binding or the onResize and onDestroy hooks. Matrices, colour and
 * coordinates can be swapped between frames, and destroy deletes the program and any texture this
 * renderer holds.
 */
package com.bytedance.game.geditor.render.base;

import android.content.res.Resources;
import android.opengl.EGL14;
import android.opengl.GLES20;

import com.bytedance.game.geditor.egl.GlGeometry;
import com.bytedance.game.geditor.egl.GlTextureHelper;
import com.bytedance.game.geditor.util.EditorUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Processing pipeline.
 * Texture render, uniform bind, attribute bind
 */
public abstract class ShaderRenderer extends BaseRenderer {
    /**
     * Direct native-order buffers of eight floats each: four vertices of two components, matching
     * the four-vertex strip in drawVertices.
     */
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureBuffer;

    protected int program;
    protected int textureHandle;
    protected int textureMatrixHandle;
    protected int vertexMatrixHandle;
    protected int positionHandle;
    protected int texCoordHandle;
    protected int textureColorHandle;
    /**
     * These are looked up in initProgram and written in setUniforms only when useSize is true.
     */
    private int widthHandle,heightHandle;

    private float[] vertexMatrix = GlGeometry.getIdentityMatrix();
    private float[] vertexCoords = GlGeometry.getVertexCoords();

    private float[] textureMatrix = GlGeometry.getIdentityMatrix();
    // Value passed to uTextureColor
    private float[] textureColor = new float[]{0, 0, 0, 1};
    /**
     * Must be set before init, because initProgram reads it to decide whether to look up uWidth
     * and uHeight.
     */
    private boolean useSize=false;

    private String vertexShader;
    private String fragmentShader;

    // Tasks run before the next draw
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();

    protected Resources resources;

    protected ShaderRenderer(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        initBuffers();
    }

    protected void initBuffers() {
        // 32 bytes hold eight floats, so any coordinate array put here or through the setters must
        // have at most eight values or put throws BufferOverflowException.
        ByteBuffer bb = ByteBuffer.allocateDirect(32);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertexCoords);
        // Rewinding lets glVertexAttribPointer read from the first float.
        vertexBuffer.position(0);
        ByteBuffer texBb = ByteBuffer.allocateDirect(32);
        texBb.order(ByteOrder.nativeOrder());
        textureBuffer = texBb.asFloatBuffer();
        textureBuffer.put(GlGeometry.getTextureCoords());
        textureBuffer.position(0);
    }

    public void setVertexCoords(float[] vertexCoords) {
        this.vertexCoords = vertexCoords;
        // clear resets position and limit, so the new coordinates overwrite the old ones from
        // index 0.
        vertexBuffer.clear();
        vertexBuffer.put(vertexCoords);
        vertexBuffer.position(0);
    }

    public void setTextureCoords(float[] textureCoords) {
        textureBuffer.clear();
        textureBuffer.put(textureCoords);
        textureBuffer.position(0);
    }

    public float[] getVertexCoords() {
        return vertexCoords;
    }

    /**
     * Replaces the buffer object itself; later setVertexCoords calls write into whichever buffer
     * is set here.
     */
    public void setVertexBuffer(FloatBuffer vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }

    public void setTextureBuffer(FloatBuffer textureBuffer) {
        this.textureBuffer = textureBuffer;
    }

    public void setVertexMatrix(float[] vertexMatrix) {
        this.vertexMatrix = vertexMatrix;
    }

    public void setTextureMatrix(float[] textureMatrix) {
        this.textureMatrix = textureMatrix;
    }

    public void setFragmentShader(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public void setVertexShader(String vertexShader) {
        this.vertexShader = vertexShader;
    }

    public void setTextureColor(float[] textureColor) {
        this.textureColor = textureColor;
    }

    public float[] getTextureColor() {
        return textureColor;
    }

    public float[] getVertexMatrix() {
        return vertexMatrix;
    }

    public float[] getTextureMatrix() {
        return textureMatrix;
    }

    public void setUseSize(boolean useSize) {
        this.useSize = useSize;
    }

    protected void initProgram() {
        // Locations are looked up by the attribute and uniform names as given, so the shader
        // sources must declare them under those names.
        program = GlTextureHelper.createProgram(vertexShader,fragmentShader);
        positionHandle = GLES20.glGetAttribLocation(program, "aVertexCo");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCo");
        vertexMatrixHandle = GLES20.glGetUniformLocation(program, "uVertexMatrix");
        textureMatrixHandle = GLES20.glGetUniformLocation(program, "uTextureMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
        textureColorHandle = GLES20.glGetUniformLocation(program, "uTextureColor");
        if(useSize) {
            widthHandle = GLES20.glGetUniformLocation(program, "uWidth");
            heightHandle = GLES20.glGetUniformLocation(program, "uHeight");
            EditorUtil.INSTANCE.logError("isUseSize failed : " + EGL14.eglGetError());
        }
    }

    @Override
    public final void init() {
        super.init();
        if (vertexShader != null && fragmentShader != null) {
            initProgram();
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        onResize(width, height);
    }

    @Override
    public void draw(long timeInUs) {
        super.draw(timeInUs);
        // The program must be current before uniforms are set, and pending tasks run right after
        // glUseProgram so any uniforms they write land on this program.
        useProgram();
        setUniforms();
        bindTexture(textureId);
        drawVertices(timeInUs);
    }

    @Override
    public void destroy() {
        super.destroy();
        GLES20.glDeleteProgram(program);
        // The texture is deleted only if one is held, and the id is reset to -1 so that delete is
        // not repeated.
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
        onDestroy();
    }

    protected void onDestroy() {

    }

    protected void runPendingTasks() {
        // Tasks run in the order they were queued; each is removed before it runs, so one queued
        // during the drain runs in the same pass.
        while (!pendingTasks.isEmpty()) {
            pendingTasks.removeFirst().run();
        }
    }

    protected void useProgram() {
        GLES20.glUseProgram(program);
        runPendingTasks();
    }

    protected void onResize(int width, int height) {

    }

    protected void drawVertices(long timeInUs) {
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle,
                2,
                GLES20.GL_FLOAT,
                false,
                0,
                vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle,
                2,
                GLES20.GL_FLOAT,
                false,
                0,
                textureBuffer);
        // Four vertices in strip order form the two triangles of one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,
                0,
                4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    protected void clearScreen() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public void runOnDraw(Runnable runnable) {
        // Queued tasks run on the next draw, inside useProgram, with this program current.
        pendingTasks.addLast(runnable);
    }

    protected void setUniforms() {
        GLES20.glUniformMatrix4fv(vertexMatrixHandle, 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(textureMatrixHandle, 1, false, textureMatrix, 0);
        GLES20.glUniform4fv(textureColorHandle, 1, textureColor, 0);
        if(useSize) {
            // Width and height come from the last onSizeChanged and are passed as floats.
            GLES20.glUniform1f(widthHandle, width);
            GLES20.glUniform1f(heightHandle, height);
        }
    }

    protected void bindTexture(int textureId) {
        // Binds the texture on unit 0 and points the uTexture sampler at that unit; OesRenderer
        // overrides only the target.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureHandle, 0);
    }
}
