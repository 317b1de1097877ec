package org.belnofen.widget.util;

public class ScreenUtil {
    /**
     * The scale that fits a design of width x height into the widget's minWidth x maxHeight (dp), keeping its
     * proportions; 1 when the widget's size is not known.
     */
    public static float getScale(int width, int height, int minWidth, int maxHeight) {
        if (width <= 0 || height <= 0 || minWidth <= 0 || maxHeight <= 0) {
            return 1f;
        }
        return Math.min((float) minWidth / width, (float) maxHeight / height);
    }
}
