/*
 * Reads the bitmap's pixels into an array and blurs them by three rounds of a horizontal then a
 * vertical box pass. Each pass reads one array and writes the other, so after every round the
 * result is back in pixels, which are written to the bitmap.
 */
package com.netease.glfacedetect.utils;

import android.graphics.Bitmap;

/**
 * Box blur, three passes each way, which comes close to a Gaussian blur of the given radius.
 */
public class FastBlur {
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        // Only a mutable source is reused; otherwise a copy is blurred and the caller's bitmap is
        // left as it was. A radius below 1 returns that bitmap unblurred.
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, 1, w);
            // The vertical pass swaps length and count: its lines are columns, and a step of w
            // moves down one row.
            boxBlur(buffer, pixels, h, w, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Blurs each line of length n along step, over count lines lineStep apart. */
    private static void boxBlur(int[] in, int[] out, int n, int count, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // Positions past an edge repeat the edge pixel. With radius 2, the first sum of a
                // line is p0+p0+p0+p1+p2.
                int p = in[base + Math.max(0, Math.min(n - 1, i)) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < n; i++) {
                out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // The window then slides by one: the pixel at i+radius+1 enters and the one at
                // i-radius leaves, both clamped to the line.
                int add = in[base + Math.min(n - 1, i + radius + 1) * step];
                int drop = in[base + Math.max(0, i - radius) * step];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }
}
