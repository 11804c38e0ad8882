/*
 * Compiles one textured-quad shader program and caches its attribute and uniform locations. The
 * fragment shader premultiplies by alpha for MASK and passes colour through otherwise. render and
 * draw both go through drawQuad: render pairs a full-screen quad with caller-supplied texture
 * coordinates, and draw pairs caller-supplied vertex positions with the whole texture. Each draw
 * binds the program and texture, sets both matrices and issues one four-vertex triangle strip.
 * Afterwards it disables the attribute arrays and unbinds the texture and program. Construction,
 * drawing and release all need a current GL context on the calling thread.
 */
package brarilio.segment.gl;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One shader program that draws a texture on a quad. render() takes the texture coordinates and
 * covers the whole surface; draw() takes the vertex positions and uses the whole texture.
 */
public class GlRenderer {

    /**
     * Positions go through the MVP matrix; texture coordinates go through the texture matrix and
     * keep only x and y.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMvpMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMvpMatrix * aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";

    private static final String PLAIN_FRAGMENT =
            "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    /**
     * Multiplies colour by alpha, so a texel of (1.0, 0.5, 0.0, 0.5) comes out as (0.5, 0.25, 0.0,
     * 0.5) and fully transparent texels become black with alpha 0.
     */
    private static final String MASK_FRAGMENT =
            "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    vec4 color = texture2D(sTexture, vTextureCoord);\n"
                    + "    gl_FragColor = vec4(color.rgb * color.a, color.a);\n"
                    + "}\n";

    /**
     * Clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] FULL_QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture corners in the same order as FULL_QUAD, so texture (0,0) lands on clip (-1,-1) and
     * (1,1) on (1,1).
     */
    private static final float[] FULL_TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private int program;
    /**
     * Looked up once in the constructor and reused on every draw.
     */
    private final int positionHandle, textureCoordHandle, mvpMatrixHandle, texMatrixHandle;

    public GlRenderer(RenderParams params) {
        program = createProgram(VERTEX_SHADER,
                params.shaderType == ShaderType.MASK ? MASK_FRAGMENT : PLAIN_FRAGMENT);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMvpMatrix");
        texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");
    }

    /**
     * A fresh direct buffer for the full quad is allocated on every call.
     */
    public void render(float[] mvpMatrix, int texture, float[] texMatrix, FloatBuffer textureCoords) {
        drawQuad(mvpMatrix, texture, texMatrix, toBuffer(FULL_QUAD), textureCoords);
    }

    public void draw(float[] mvpMatrix, int texture, float[] texMatrix, FloatBuffer vertices) {
        drawQuad(mvpMatrix, texture, texMatrix, vertices, toBuffer(FULL_TEXTURE));
    }

    public void release() {
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    /**
     * sTexture is never set, so it keeps its default of 0, which is texture unit 0, the unit
     * activated here.
     */
    private void drawQuad(float[] mvpMatrix, int texture, float[] texMatrix, FloatBuffer vertices,
                          FloatBuffer textureCoords) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Stride 8 bytes means two packed floats per vertex, so each buffer must hold at least 8
        // floats for the 4 vertices.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 8, textureCoords);
        // Four vertices as a strip give two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    private static FloatBuffer toBuffer(float[] values) {
        // glVertexAttribPointer reads client arrays from direct, native-order buffers, at 4 bytes
        // per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Position is reset to 0 so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A link failure is only logged; the program id is still returned and used.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("GlRenderer", "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile failure is only logged; the shader is still attached and linking reports the
        // failure.
        if (status[0] == 0) {
            Log.e("GlRenderer", "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
