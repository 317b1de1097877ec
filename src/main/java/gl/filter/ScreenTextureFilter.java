/*
 * Renders a texture onto the default framebuffer as a four-vertex triangle strip, with each
 * texture coordinate passed through a 4x4 matrix. On the first draw, setup fills direct float
 * buffers with the vertex and texture-coordinate arrays, builds the shader program and caches its
 * attribute and uniform locations. Draw then binds framebuffer 0, wires the buffers to the
 * attributes, uploads the matrix and texture, and draws. The initialized flag keeps setup to a
 * single run, which needs a current GL context on the calling thread.
 */
package gl.filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Draws a texture, transformed by a texture matrix, to the default framebuffer.
 */
public class ScreenTextureFilter extends BaseFilter {
    /**
     * These handles are filled in by setup from the program's attribute and uniform names.
     */
    protected int imageTextureLocation;
    protected int positionLocation;
    protected int textureCoordLocation;
    private int transformLocation;

    /**
     * Each texture coordinate is multiplied by the matrix and only its xy is passed on, while
     * positions go through unchanged, so the vertex array must already be in clip space.
     */
    private final String vertexShaderSource =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "\t   textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
            "}";

    private final String fragmentShaderSource =
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private boolean initialized = false;

    private int program = 0;

    public ScreenTextureFilter(int sw, int sh, int nw, int nh) {
        super(sw, sh, nw, nh, false);
    }

    /**
     * Buffers are direct and in native byte order because GL reads client-side arrays from native
     * memory, and the 4 in the size is the byte width of one float.
     */
    void setup() {
        if (initialized)
            return;
        float vertices[] = GlCoords.vertices;

        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertices).position(0);

        textureCoordBuffer = ByteBuffer.allocateDirect(GlCoords.textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureCoordBuffer.put(textureCoordinates)
                .position(0);

        program = GlUtils.createProgram(vertexShaderSource, fragmentShaderSource);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        textureCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");

        transformLocation = GLES20.glGetUniformLocation(program, "textureTransform");
        imageTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        initialized = true;
    }

    @Override
    public void draw(int tex, float[] transform) {
        if (!initialized)
            setup();
        super.draw(tex, transform);

        // default framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glUseProgram(program);
        if (!initialized)
            return;

        // glVertexAttribPointer reads from the buffer's current position, so it is rewound to 0
        // before each hand-off.
        vertexBuffer.position(0);
        // This passes two tightly packed floats per vertex (stride 0), and GL fills the missing z
        // and w of the vec4 attribute with 0 and 1.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);

        // Set the texture transformation
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, transform, 0);

        // Set the texture
        if (tex != -1) {
            // Unit 0 is made active, tex is bound to it and the sampler is pointed at unit 0. When
            // tex is -1 this block is skipped, and the draw uses whatever texture binding is
            // current.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // GL_TEXTURE_2D is the target the sampler2D uniform reads.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
            GLES20.glUniform1i(imageTextureLocation, 0);
        }

        // Draw Texture
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Attribute arrays and the texture binding are cleared so that later GL code does not
        // inherit them.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // restore
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtils.checkGlError("ScreenFBO");
    }
}
