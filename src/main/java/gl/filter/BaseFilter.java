package gl.filter;

import java.nio.FloatBuffer;

/**
 * A filter that draws a source of sw x sh into the current viewport of nw x nh, cropping the
 * source about its centre to the viewport's aspect ratio. Its texture coordinates follow
 * TransformConfig as it stands when the filter is made; flipVertical mirrors them once more.
 */
public abstract class BaseFilter {
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureCoordBuffer;
    protected float[] textureCoordinates;

    public BaseFilter(int sw, int sh, int nw, int nh, boolean flipVertical) {
        float keepS = 1f;
        float keepT = 1f;
        if (sw > 0 && sh > 0 && nw > 0 && nh > 0) {
            float sourceRatio = TransformConfig.isQuarterTurned() ? (float) sh / sw : (float) sw / sh;
            float targetRatio = (float) nw / nh;
            if (sourceRatio > targetRatio) {
                keepS = targetRatio / sourceRatio;
            } else {
                keepT = sourceRatio / targetRatio;
            }
        }
        this.textureCoordinates = TransformConfig.textureCoords(keepS, keepT, flipVertical);
    }

    /**
     * Draws tex; the base class has nothing of its own to draw.
     */
    public void draw(int tex, float[] transform) {
    }
}
