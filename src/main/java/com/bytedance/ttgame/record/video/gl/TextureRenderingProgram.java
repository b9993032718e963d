/*
 * Draws one textured quad with OpenGL ES 3.0, filling the surface or shrunk to keep the frame's
 * shape. It works either as a GLSurfaceView renderer that shows an uploaded bitmap, or as a
 * CaptureControl that is fed TextureFrame objects through setCallback. The static factory picks a
 * fragment shader from the flag bits. The constructor compiles the program at once only when an
 * EGL context is current; otherwise onSurfaceCreated compiles it. Each draw runs initGl once per
 * program, then updateGeometry, which refits the quad through fitVertices when the frame size
 * changes. Surface size, last frame size, programId and the shared position buffer carry state
 * from one frame to the next.
 */
package com.bytedance.ttgame.record.video.gl;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.bytedance.gamerecord.ulien.utils.EventTracker;
import com.bytedance.ttgame.record.video.RecordConfig2;
import com.bytedance.ttgame.record.video.grafika.GlUtils;
import com.bytedance.ttgame.record.video.utils.VideoLogger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 纹理渲染的实现
 *
 * 方向支持有FLAG_FLIP_H/FLAG_FLIP_V
 * 有无亮度支持FLAG_GAMMA
 * 有无外部纹理支持FLAG_EXTERNAL_OES
 *
 * @see CaptureControl
 */
public class TextureRenderingProgram implements GLSurfaceView.Renderer, CaptureControl {

    private static final String TAG = "TextureRenderingProgram";

    /**
     * The mirror uniform multiplies every vertex, so the flip flags act here in clip space and
     * leave the texture coordinates untouched.
     */
    private static final String VERTEX_SHADER = "#version 300 es\nin vec4 a_position;\nin vec2 a_texCoords;\nuniform mat4 mirror;\nout vec2 v_texCoords;\nvoid main() {\n   gl_Position = mirror * a_position;\n   v_texCoords = a_texCoords;\n}";

    private static final String FRAG_2D = "#version 300 es \nprecision mediump float;\nuniform sampler2D u_Texture;\nin vec2 v_texCoords;\nout vec4 FragColor;\nvoid main() { \n   FragColor = texture(u_Texture, v_texCoords);\n}";

    /**
     * Applies the piecewise sRGB encode to each colour channel. Negatives clamp to 0, values up to
     * 0.0031308 scale by 12.92, values below 1 use 1.055 * v^(1/2.4) - 0.055, and values of 1 or
     * more use v^(1/2.2). Alpha passes through unchanged.
     */
    private static final String FRAG_GAMMA_2D = "#version 300 es \nprecision mediump float;\nuniform sampler2D u_Texture;\nin vec2 v_texCoords;\nout vec4 FragColor;\nvoid linearToGammaSpaceExact(inout float value);\nvoid main() { \n   FragColor = texture(u_Texture, v_texCoords);\n   linearToGammaSpaceExact(FragColor.r);\n   linearToGammaSpaceExact(FragColor.g);\n   linearToGammaSpaceExact(FragColor.b);\n}\nvoid linearToGammaSpaceExact(inout float value) {\n   if (value <= 0.0) {\n       value = 0.0;\n   } else if (value <= 0.0031308F) {\n       value = 12.92 * value;\n   } else if (value < 1.0) {\n       value = 1.055 * pow(value, 0.4166667) - 0.055;\n   } else {\n       value = pow(value, 0.45454545);\n   }\n}\n";

    private static final String FRAG_EXTERNAL_OES = "#version 300 es\nprecision mediump float;\nuniform samplerExternalOES u_Texture;\nin vec2 v_texCoords;\nout vec4 FragColor;\nvoid main(){\n   FragColor = texture(u_Texture, v_texCoords);\n}";

    private static final String FRAG_EXTERNAL_GAMMA = "#version 300 es\nprecision mediump float;\nuniform samplerExternalOES u_Texture;\nin vec2 v_texCoords;\nout vec4 FragColor;\nvoid linearToGammaSpaceExact(inout float value);\nvoid main(){\n   FragColor = texture(u_Texture, v_texCoords);\n   linearToGammaSpaceExact(FragColor.r);\n   linearToGammaSpaceExact(FragColor.g);\n   linearToGammaSpaceExact(FragColor.b);\n}\nvoid linearToGammaSpaceExact(inout float value) {\n   if (value <= 0.0) {\n       value = 0.0;\n   } else if (value <= 0.0031308F) {\n       value = 12.92 * value;\n   } else if (value < 1.0) {\n       value = 1.055 * pow(value, 0.4166667) - 0.055;\n   } else {\n       value = pow(value, 0.45454545);\n   }\n}\n";

    /**
     * Uses only the power segment of the sRGB curve, with negatives clamped to zero before and
     * after, so a channel of 0 gives max(-0.055, 0) = 0 rather than a negative value.
     */
    private static final String FRAG_2D_SRGB = "#version 300 es \nprecision mediump float;\nuniform sampler2D u_Texture;\nin vec2 v_texCoords;\nout vec4 FragColor;\nvoid main() {\n   FragColor = texture(u_Texture, v_texCoords);\n   FragColor.rgb = max(FragColor.rgb, vec3(0, 0, 0));\n   FragColor.rgb = max(1.055 * pow(FragColor.rgb, vec3(0.416666667,0.416666667,0.416666667)) - vec3(0.055, 0.055, 0.055), vec3(0, 0, 0));\n}\n";

    private static final String FRAG_EXTERNAL_SRGB = "#version 300 es\nprecision mediump float;\nuniform samplerExternalOES u_Texture;\nin vec2 v_texCoords;\nout vec4 FragColor;\nvoid main() {\n   FragColor = texture(u_Texture, v_texCoords);\n   FragColor.rgb = max(FragColor.rgb, vec3(0, 0, 0));\n   FragColor.rgb = max(1.055 * pow(FragColor.rgb, vec3(0.416666667,0.416666667,0.416666667)) - vec3(0.055, 0.055, 0.055), vec3(0, 0, 0));\n}\n";

    /**
     * Clip-space corners in the order top-left, bottom-left, bottom-right, top-right; fitVertices
     * writes its shrunk quad in the same order.
     */
    private static final float[] VERTEX_POSITIONS = {
            -1, 1, 0,
            -1, -1, 0,
            1, -1, 0,
            1, 1, 0
    };

    /**
     * Texture coordinate (0,0) sits on the top-left vertex, so the first texel row is drawn at the
     * top of the surface.
     */
    private static final float[] TEX_COORDS = {
            0.f, 0.f,
            0.f, 1.f,
            1.f, 1.f,
            1.f, 0.f,
    };

    /**
     * Two triangles, (0,1,2) and (0,2,3), share the top-left to bottom-right diagonal; they are
     * uploaded once to an element buffer in initGl.
     */
    private static final short[] INDICES = {
            0, 1, 2, 0, 2, 3
    };

    /**
     * Bit flags are combined with OR and tested with AND in create and isExternalTexture; for
     * example, FLAG_EXTERNAL_OES | FLAG_FLIP_V is 0x09.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_EXTERNAL_OES = 0x01;
    public static final int FLAG_GAMMA = 0x02;
    public static final int FLAG_FLIP_H = 0x04;
    public static final int FLAG_FLIP_V = 0x08;

    /**
     * Static, so it applies to every instance; when false, updateGeometry ignores frame size
     * changes entirely.
     */
    private static boolean geometryUpdateEnabled = true;

    private String vertexSource;
    private String fragmentSource;

    private FloatBuffer positionBuffer;
    private FloatBuffer texCoordBuffer;
    /**
     * Column-major 4x4 matrix uploaded as the mirror uniform; element 0 scales x and element 5
     * scales y.
     */
    private float[] mirrorMatrix = new float[16];
    private ShortBuffer indexBuffer;
    private int indexBufferId;
    private int surfaceWidth;
    private int surfaceHeight;
    private int frameWidth;
    private int frameHeight;
    private int flags;
    private int programId = 0;
    private boolean initialized = false;
    private int textureId;
    private Bitmap bitmap;

    TextureRenderingProgram(int flags, String vertexSource, String fragmentSource, boolean filpH, boolean flipV) {
        this.flags = flags;
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;

        positionBuffer = toFloatBuffer(VERTEX_POSITIONS);
        texCoordBuffer = toFloatBuffer(TEX_COORDS);
        indexBuffer = ByteBuffer.allocateDirect(INDICES.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        ((Buffer) indexBuffer.put(INDICES)).position(0);

        // Negating element 0 maps x to -x (horizontal flip), and negating element 5 maps y to -y
        // (vertical flip); doing both turns the quad by 180 degrees.
        Matrix.setIdentityM(mirrorMatrix, 0);
        if (filpH) {
            mirrorMatrix[0] = mirrorMatrix[0] * -1;
        }
        if (flipV) {
            mirrorMatrix[5] = mirrorMatrix[5] * -1;
        }

        // GL calls need a context current on this thread. Without one, programId stays 0, isReady
        // returns false and setCallback only logs a warning until onSurfaceCreated compiles the
        // program.
        if (EGL14.eglGetCurrentContext() != EGL14.EGL_NO_CONTEXT) {
            createProgram();
        } else {
            VideoLogger.debug(TAG, "skips compile program, no egl context.");
        }
    }

    /**
     * The gamma bit selects an encoding shader and the external bit selects a samplerExternalOES
     * variant; for example, flags 0x03 with the v2 config off give FRAG_EXTERNAL_GAMMA. The flip
     * bits only shape the mirror matrix.
     */
    public static TextureRenderingProgram create(int flags) {
        boolean external = (flags & FLAG_EXTERNAL_OES) == FLAG_EXTERNAL_OES;
        String fragmentShader;
        if ((flags & FLAG_GAMMA) == FLAG_GAMMA) {
            // When linear space shader v2 is enabled, gamma frames use the SRGB shaders instead of
            // the piecewise ones.
            if (!RecordConfig2.CaptureDefaults.enableLinearSpaceShaderV2) {
                fragmentShader = external ? FRAG_EXTERNAL_GAMMA : FRAG_GAMMA_2D;
            } else {
                fragmentShader = external ? FRAG_EXTERNAL_SRGB : FRAG_2D_SRGB;
            }
        } else {
            fragmentShader = external ? FRAG_EXTERNAL_OES : FRAG_2D;
        }
        return new TextureRenderingProgram(flags, VERTEX_SHADER, fragmentShader,
                (flags & FLAG_FLIP_H) == FLAG_FLIP_H,
                (flags & FLAG_FLIP_V) == FLAG_FLIP_V);
    }

    /**
     * Direct buffer in native byte order at four bytes per float, rewound to position 0 so GL
     * reads from the start.
     */
    private static FloatBuffer toFloatBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) buffer.put(data)).position(0);
        return buffer;
    }

    /**
     * The programId guard makes repeated calls keep the existing program; onSurfaceCreated clears
     * programId first to force a rebuild in the new context.
     */
    private void createProgram() {
        if (programId == 0) {
            programId = GlUtils.createProgram(vertexSource, fragmentSource);
            VideoLogger.info(TAG, "thread: " + Thread.currentThread().getName() + ", create program: " + programId);
            if(programId != 0){
                GLES30.glBindAttribLocation(programId, 0, "a_position");
                GLES30.glBindAttribLocation(programId, 1, "a_texCoords");
            }
            // Reports -1 when GlUtils returned no program and 0 otherwise.
            EventTracker.event("createProgram").put("result", programId == 0 ? -1 : 0).send();
        }
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * Returns null to keep the current geometry, or the shared positionBuffer after overwriting it
     * in place. Because initGl passed that same client-side buffer to glVertexAttribPointer, the
     * new corners take effect on the next draw. The ratios are float divisions, so a zero height
     * gives infinity or NaN instead of an exception.
     */
    private FloatBuffer fitVertices(int frameWidth, int frameHeight) {
        float lastFrameRatio = this.frameWidth * 1.f / this.frameHeight;
        float frameRatio = frameWidth * 1.f / frameHeight;
        // Aspect changes within 10% of the previous ratio are ignored: going from 1920x1080 to
        // 1280x720 gives a difference of 0 and returns null.
        if (Math.abs(lastFrameRatio - frameRatio) / lastFrameRatio <= 0.1f) {
            return null;
        }

        float surfaceRatio = surfaceWidth * 1.f / surfaceHeight;
        // When the frame already matches the surface shape within 10% (measured against the
        // previous frame ratio), the full-screen corners are restored.
        if (Math.abs(surfaceRatio - frameRatio) / lastFrameRatio <= 0.1f) {
            if (positionBuffer == null) {
                positionBuffer = toFloatBuffer(VERTEX_POSITIONS);
            } else {
                ((Buffer) positionBuffer.put(VERTEX_POSITIONS)).position(0);
            }
            return positionBuffer;
        }
        float uB = 1;
        float vB = 1;
        // Only one axis is shrunk. Example: surface 1080x1920 (0.5625) with frame 1920x1080
        // (1.778) gives vB = 0.5625 / 1.778, about 0.316, while uB stays 1.
        if (surfaceRatio > frameRatio) { // need update x
            uB = frameRatio / surfaceRatio;
        } else {
            vB = surfaceRatio / frameRatio;
        }
        float p1X = -uB;
        float p1Y = vB;
        float p2X = -uB;
        float p2Y = -vB;
        float p3X = uB;
        float p3Y = -vB;
        float p4X = uB;
        float p4Y = vB;
        float[] posArray = {
                p1X, p1Y, 0,
                p2X, p2Y, 0,
                p3X, p3Y, 0,
                p4X, p4Y, 0,
        };
        // The array holds 12 floats, the same count as VERTEX_POSITIONS, so the put always fits,
        // and the rewind makes GL read from index 0.
        if (positionBuffer == null) {
            positionBuffer = toFloatBuffer(posArray);
        } else {
            ((Buffer) positionBuffer.put(posArray)).position(0);
        }
        return positionBuffer;
    }

    /**
     * Runs once per program until onSurfaceCreated clears initialized. It leaves the program in
     * use, which the uniform calls in bindTexture rely on, since glUniform affects only the
     * current program.
     */
    private void initGl(TextureFrame frame) {
        if (!initialized) {
            initialized = true;

            GLES30.glClearColor(0, 0, 0, 1);
            GLES30.glUseProgram(programId);

            int positionLoc = GLES30.glGetAttribLocation(programId, "a_position");
            GLES30.glVertexAttribPointer(positionLoc, 3, GLES30.GL_FLOAT, false, 0, positionBuffer);
            GLES30.glEnableVertexAttribArray(positionLoc);

            int texCoordLoc = GLES30.glGetAttribLocation(programId, "a_texCoords");
            GLES30.glVertexAttribPointer(texCoordLoc, 2, GLES30.GL_FLOAT, false, 0, texCoordBuffer);
            GLES30.glEnableVertexAttribArray(texCoordLoc);

            int mirrorLoc = GLES30.glGetUniformLocation(programId, "mirror");
            // Set only here, so the flip cannot change after the first draw.
            GLES30.glUniformMatrix4fv(mirrorLoc, 1, false, mirrorMatrix, 0);

            int[] indexBuffers = new int[1];
            GLES30.glGenBuffers(1, indexBuffers, 0);
            indexBufferId = indexBuffers[0];
            GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
            GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, INDICES.length * 2, indexBuffer, GLES30.GL_STATIC_DRAW);
            // The element buffer is left unbound here; setCallback binds it again before each
            // draw.
            GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0);

            bindTexture(frame);
            // Recording the first frame's size means updateGeometry sees no change on that frame,
            // so the first draw uses whatever corners positionBuffer holds, which is the full quad
            // for a fresh instance.
            frameWidth = frame.width;
            frameHeight = frame.height;
        }
    }

    /**
     * The texture is rebound only here on a size change and in initGl, so a frame of unchanged
     * size with a different textureId keeps sampling the texture bound earlier.
     */
    private void updateGeometry(TextureFrame frame) {
        int newFrameWidth = frame.width;
        int newFrameHeight = frame.height;
        if(!geometryUpdateEnabled){
            return;
        }

        if (newFrameWidth != frameWidth || newFrameHeight != frameHeight) {
            FloatBuffer positions = fitVertices(newFrameWidth, newFrameHeight);
            if (positions != null) {
                int positionLoc = GLES30.glGetAttribLocation(programId, "a_position");
                GLES30.glVertexAttribPointer(positionLoc, 3, GLES30.GL_FLOAT, false, 0, positions);
                GLES30.glEnableVertexAttribArray(positionLoc);
            }
            // Rebinds even when fitVertices returned null, so a new size within 10% of the old
            // ratio still picks up this frame's texture.
            bindTexture(frame);

            frameWidth = newFrameWidth;
            frameHeight = newFrameHeight;
        }
    }

    /**
     * The target must match the sampler type in the chosen shader: samplerExternalOES needs
     * GL_TEXTURE_EXTERNAL_OES, and sampler2D needs GL_TEXTURE_2D.
     */
    private void bindTexture(TextureFrame frame) {
        int texTarget = isExternalTexture() ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES30.GL_TEXTURE_2D;
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(texTarget, frame.textureId);
        int texLoc = GLES30.glGetUniformLocation(programId, "u_Texture");
        // Points the sampler at unit 0, the unit made active above.
        GLES30.glUniform1i(texLoc, 0);
    }

    /**
     * Draws one frame per call on the calling GL thread; listeners that are not a TextureFrame are
     * dropped without a log.
     */
    @Override
    public void setCallback(FrameListener listener) {
        if (!(listener instanceof TextureFrame)) {
            return;
        }

        if (programId != 0) {
            TextureFrame frame = (TextureFrame) listener;

            initGl(frame);
            updateGeometry(frame);

            // Clearing to black fills the bars left when fitVertices shrinks one axis.
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
            GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
            // Offset 0 reads the indices from the bound element buffer rather than from client
            // memory.
            GLES30.glDrawElements(GLES30.GL_TRIANGLE_STRIP, INDICES.length, GLES30.GL_UNSIGNED_SHORT, 0);
        } else {
            VideoLogger.warn(TAG, "not create program object.");
        }
    }

    @Override
    public boolean isReady() {
        return programId != 0;
    }

    public boolean isExternalTexture() {
        return (flags & FLAG_EXTERNAL_OES) == FLAG_EXTERNAL_OES;
    }

    /**
     * A new surface brings a new GL context, in which the old program and texture ids are invalid,
     * so state is reset and the bitmap uploaded again. A bitmap set after this point is not
     * uploaded until the next surface creation.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        programId = 0;
        initialized = false;
        createProgram();
        uploadBitmap(bitmap);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES30.glViewport(0, 0, width, height);
    }

    /**
     * Does nothing until a bitmap texture exists. Setting the surface size to the bitmap size
     * keeps the surface and frame ratios equal, so any refit gives the full quad.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (textureId != 0) {
            setSurfaceSize(bitmap.getWidth(), bitmap.getHeight());
            setCallback(TextureFrame.obtain(textureId, bitmap.getWidth(), bitmap.getHeight()));
        }
    }

    /**
     * A null or recycled bitmap is skipped, which leaves textureId unchanged.
     */
    private void uploadBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int textureId = GlUtils.createTexture2D(IntBuffer.allocate(1));

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
        // Uploads the bitmap as mip level 0 in its own format and type.
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);

        this.textureId = textureId;

    }

    /**
     * Stores the reference only; the upload happens in onSurfaceCreated.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
