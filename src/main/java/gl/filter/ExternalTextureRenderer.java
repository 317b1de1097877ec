/*
 * Renders one external-texture frame per draw call. The first draw builds the vertex and
 * coordinate buffers, compiles the shader program and caches its attribute and uniform locations,
 * and every later draw reuses them. Each draw feeds the quad's four corners and the texture
 * coordinates that come from BaseFilter. The vertex shader applies the caller's matrix to those
 * coordinates, and the texture bound on unit 0 is sampled. The GL objects belong to the context
 * that is current at setup, so draws must run where that context is current.
 */
package gl.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an external (OES) texture, such as a SurfaceTexture frame or a hardware buffer, through a
 * texture matrix into the current viewport.
 */
public class ExternalTextureRenderer extends BaseFilter {
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
            "}";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private int program;
    private int positionLocation;
    private int textureCoordLocation;
    private int transformLocation;
    private int imageTextureLocation;

    public ExternalTextureRenderer(int sw, int sh, int nw, int nh, boolean flipVertical) {
        super(sw, sh, nw, nh, flipVertical);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float. GL reads the data from native memory, so the buffer must be direct
        // and in the device's byte order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end, so it is rewound to 0 for GL to read from the start.
        buffer.put(values).position(0);
        return buffer;
    }

    private void setup() {
        vertexBuffer = floatBuffer(GlCoords.vertices);
        textureCoordBuffer = floatBuffer(textureCoordinates);
        program = GlUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        textureCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        transformLocation = GLES20.glGetUniformLocation(program, "textureTransform");
        imageTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    @Override
    public void draw(int tex, float[] transform) {
        // A null vertex buffer marks a renderer that is not yet set up, so the program is compiled
        // on the first draw, when a GL context is current.
        if (vertexBuffer == null) {
            setup();
        }
        GLES20.glUseProgram(program);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        // transform is read as a column-major 4x4 matrix (transpose false) starting at index 0, so
        // it must hold at least 16 floats.
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, transform, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex);
        GLES20.glUniform1i(imageTextureLocation, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The attributes and the texture binding are reset so that later draws by other programs
        // do not inherit them.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GlUtils.checkGlError("ExternalTextureRenderer");
    }
}
