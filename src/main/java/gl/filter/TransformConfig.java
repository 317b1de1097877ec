package gl.filter;

/**
 * The flip and rotation that the capture sources set for the filters made after them.
 */
public class TransformConfig {
    private static int hFlip;
    private static int vFlip;
    private static int rotation;

    public static synchronized void set(int hFlip, int vFlip, int rotation) {
        TransformConfig.hFlip = hFlip;
        TransformConfig.vFlip = vFlip;
        TransformConfig.rotation = rotation;
    }

    static synchronized boolean isQuarterTurned() {
        return Math.abs(rotation) % 180 == 90;
    }

    /**
     * GlCoords.textureCoords narrowed about the centre to keepS and keepT of the output's width
     * and height, turned by the rotation (degrees, in quarter turns) and mirrored by the flips.
     */
    static synchronized float[] textureCoords(float keepS, float keepT, boolean flipVertical) {
        float[] coords = GlCoords.textureCoords.clone();
        double radians = Math.toRadians(rotation);
        long cos = Math.round(Math.cos(radians));
        long sin = Math.round(Math.sin(radians));
        for (int i = 0; i < coords.length; i += 2) {
            float s = (coords[i] - 0.5f) * keepS;
            float t = (coords[i + 1] - 0.5f) * keepT;
            float turnedS = s * cos - t * sin;
            float turnedT = s * sin + t * cos;
            if (hFlip != 0) {
                turnedS = -turnedS;
            }
            if ((vFlip != 0) != flipVertical) {
                turnedT = -turnedT;
            }
            coords[i] = turnedS + 0.5f;
            coords[i + 1] = turnedT + 0.5f;
        }
        return coords;
    }
}
