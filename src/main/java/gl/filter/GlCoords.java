package gl.filter;

/**
 * A full-viewport quad drawn as a triangle strip, and its texture coordinates.
 */
public class GlCoords {
    public static final float[] vertices = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };

    public static final float[] textureCoords = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };
}
