/*
 * Renders one frame into the current GL context by uploading either YUV planes or a bitmap into
 * textures, then drawing a quad with one shared shader. Calls must run on the GL thread in this
 * order: buildProgram, createBuffers and updateGenTexture before drawFrame. drawFrame silently
 * does nothing until both a program and textures exist. The public m_rate, transX and transY are
 * read on every draw, so changes take effect on the next frame. Texture units start at the
 * constructor's position, which lets separate instances use separate units.
 */
package com.welteren.gcd10000.core.device.custom.yuv;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL ES 2.0 程序: 画 YUV420P 三平面 (模式2) 或位图 (模式1), 按 m_rate 缩放并按 transX/transY 平移
 */
public class GLProgram {
    /**
     * Clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    public static final float[] squareVertices = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Texture coordinates for the same corners with v flipped, so image row 0 appears at the top.
     */
    private static final float[] coordVertices = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    /**
     * Scales each corner about the center, then adds trans in clip-space units, where the full
     * view spans -1 to 1.
     */
    private static final String VERTEX_SHADER = "attribute vec4 vPosition;attribute vec2 a_texCoord;"
            + "varying vec2 tc;uniform float scale;uniform vec2 trans;"
            + "void main(){gl_Position=vec4(vPosition.xy*scale+trans,0.0,1.0);tc=a_texCoord;}";
    /**
     * Mode 1 samples tex_y as a finished picture. Otherwise the three luminance planes are
     * combined after centering U and V at 0.5, using full-range BT.601 coefficients.
     */
    private static final String YUV_SHADER = "precision mediump float;uniform sampler2D tex_y;uniform sampler2D tex_u;"
            + "uniform sampler2D tex_v;uniform int mode;varying vec2 tc;void main(){if(mode==1){gl_FragColor=texture2D(tex_y,tc);return;}"
            + "float y=texture2D(tex_y,tc).r;float u=texture2D(tex_u,tc).r-0.5;float v=texture2D(tex_v,tc).r-0.5;"
            + "gl_FragColor=vec4(y+1.402*v,y-0.344*u-0.714*v,y+1.772*u,1.0);}";

    /**
     * m_rate 0 means no zoom; drawFrame derives the scale from it.
     */
    public float m_rate = 0, transX = 0, transY = 0;
    /**
     * Cleared by every drawFrame call.
     */
    public boolean isChange = false;

    private final int mTextureBase;
    private int mProgram = 0;
    private int[] mTextures = null;
    private FloatBuffer mVertexBuffer, mCoordBuffer;

    /** @param position 纹理单元起点 */
    public GLProgram(int position) {
        mTextureBase = position;
    }

    public boolean isProgramBuilt() {
        return mProgram != 0;
    }

    /**
     * Needs a current GL context. mProgram becomes nonzero as soon as glCreateProgram returns, and
     * that is what isProgramBuilt tests.
     */
    public void buildProgram() {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, YUV_SHADER);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertex);
        GLES20.glAttachShader(mProgram, fragment);
        GLES20.glLinkProgram(mProgram);
    }

    /**
     * Takes the caller's positions at two floats per corner and always pairs them with
     * coordVertices. Each call replaces both buffers.
     */
    public void createBuffers(float[] vertices) {
        mVertexBuffer = floatBuffer(vertices);
        mCoordBuffer = floatBuffer(coordVertices);
    }

    /** 画面尺寸变化后重新生成纹理 */
    public void updateGenTexture() {
        // Deleting the old set first keeps repeated calls from piling up textures. Three names are
        // made for Y, U and V even though bitmap mode uses only the first.
        clearAll();
        mTextures = new int[3];
        GLES20.glGenTextures(3, mTextures, 0);
    }

    public void clearAll() {
        if (mTextures != null) {
            GLES20.glDeleteTextures(3, mTextures, 0);
            mTextures = null;
        }
    }

    public void drawFrame(int mode, Bitmap bitmap, Buffer[] yuv, int width, int height) {
        // Returns before touching any GL state if buildProgram or updateGenTexture has not run, or
        // if clearAll has removed the textures.
        if (mProgram == 0 || mTextures == null) {
            return;
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(mProgram);
        if (mode == 2) {
            bindPlane(0, yuv[0], width, height);
            // In YUV420P, U and V are quarter-size planes. For example, 640x480 gives Y at 640x480
            // and U and V at 320x240 each; odd sizes round down through integer division.
            bindPlane(1, yuv[1], width / 2, height / 2);
            bindPlane(2, yuv[2], width / 2, height / 2);
        } else {
            bindTexture(0);
            // Bitmap mode loads unit base+0 only, which the shader reads as tex_y.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "mode"), mode);
        // The scale is 1 + m_rate/10. For example, m_rate 5 gives 1.5, which enlarges the quad
        // beyond the viewport so that trans can pan it.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "scale"), 1.0f + m_rate / 10.0f);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgram, "trans"), transX, transY);
        isChange = false;
        int position = GLES20.glGetAttribLocation(mProgram, "vPosition");
        int coord = GLES20.glGetAttribLocation(mProgram, "a_texCoord");
        // A stride of 8 bytes means two floats per vertex, matching the tightly packed arrays.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 8, mCoordBuffer);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glFinish();
    }

    private void bindPlane(int index, Buffer data, int width, int height) {
        bindTexture(index);
        // GL_LUMINANCE copies each byte into r, g and b, which the shader reads through .r. The
        // buffer must hold width*height bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
    }

    private void bindTexture(int index) {
        // Plane i always uses unit base+i, and the sampler uniform below is given that same
        // number.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + mTextureBase + index);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[index]);
        // Filters and wrap modes are set on every upload. Linear filtering without mipmaps plus
        // edge clamping is what ES 2.0 requires for non-power-of-two sizes.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, index == 0 ? "tex_y" : index == 1 ? "tex_u" : "tex_v"),
                mTextureBase + index);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // A direct buffer in native order at 4 bytes per float, rewound to position 0 so GL reads
        // from the start.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
