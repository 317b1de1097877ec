/*
 * Static bitmap helpers for rendering text to an image, cropping to a rounded square, decoding
 * downsampled resources and files, and converting between drawables and bitmaps. Both decode paths
 * first read only the image bounds. They then pass those bounds to buildDecodeOptions, which uses
 * calculateInSampleSize to pick a power-of-two downsampling factor for the real decode.
 * setRoundedAvatar chains the converters: icon drawable to bitmap, rounded crop, then back to a
 * drawable for an ImageView. Decode failures are logged and turn into a null result.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.ImageView;

import com.netease.mpay.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class BitmapUtils {
    /**
     * Renders the text in 18 px black anti-aliased type onto a 500 px wide white bitmap, wrapping
     * at 460 px so there is a 20 px margin on each side; the height grows with the number of
     * wrapped lines.
     */
    public static Bitmap textToBitmap(String string) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(18);
        textPaint.setColor(Color.BLACK);
        StaticLayout layout = new StaticLayout(string, textPaint, 500 - 40, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                0.0F, false);
        // Adds 20 px above and below the laid-out text; a layout 100 px tall gives a 140 px
        // bitmap.
        int height = layout.getHeight() + 40;
        Bitmap bitmap = Bitmap.createBitmap(500, height, Bitmap.Config.ARGB_8888);
        int[] pix = new int[500 * height];
        // fill the background with white
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < 500; ++x) {
                int index = y * 500 + x;
                pix[index] = Color.WHITE;
            }
        }
        // A new ARGB_8888 bitmap starts transparent, so the white pixels give the text a solid
        // background; the stride of 500 matches one row of the array.
        bitmap.setPixels(pix, 0, 500, 0, 0, 500, height);

        Canvas canvas = new Canvas(bitmap);
        // Shifting the origin places the text inside the margin instead of at the top-left corner.
        canvas.translate(20, 20);
        layout.draw(canvas);
        return bitmap;
    }


    /**
     * A radius factor of 0.5 makes the corner radius half the side length, so the result is a
     * circle.
     */
    public static Bitmap roundBitmap(Bitmap bitmap) {
        return cropRoundedBitmap(bitmap, 0.5F);
    }

    /**
     * Crops the centre square of the bitmap and masks it to a rounded rectangle whose corner
     * radius is radius times the side length; null input gives null.
     */
    public static Bitmap cropRoundedBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int min = w > h ? h : w;

        // Centres the square: a 300x200 bitmap has min 200 and is cut starting at x 50, y 0.
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (w - min) / 2, (h - min) / 2, min, min);

        Bitmap output = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = Color.BLACK;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, min, min);
        final RectF rectF = new RectF(rect);
        final float roundPx = min * radius;

        paint.setAntiAlias(true);
        // Clears to transparent so pixels outside the rounded shape stay empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the black rounded rectangle was drawn, so that
        // shape acts as the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(croppedBitmap, rect, rect, paint);
        return output;
    }

    /**
     * Two passes: the first only fills outWidth, outHeight and outMimeType without allocating
     * pixels, and the second decodes with the computed options. Any failure is logged and yields
     * null.
     */
    public static Bitmap decodeSampledResource(Resources res, int id, int reqWidth, int reqHeight, boolean compressRGB) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, id, options);
            return BitmapFactory.decodeResource(res, id, buildDecodeOptions(options, reqWidth, reqHeight, compressRGB));
        } catch (RuntimeException e) {
            Logger2.logException(e);
        } catch (Throwable e) {
            Logger2.logException(e);
        }

        return null;
    }

    /**
     * The file is opened twice because the bounds pass consumes the first stream; any exception is
     * logged and the method returns null.
     */
    public static Bitmap decodeSampledFile(File file, int reqWidth, int reqHeight) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream stream = new FileInputStream(file);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            int degree = 0;
            stream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, buildDecodeOptions(options, reqWidth, reqHeight, false));
            stream.close();
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            return bitmap;
        } catch (FileNotFoundException e) {
            Logger2.logException(e);
        } catch (IOException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }

        return null;
    }

    /**
     * Builds the options for the real decode from the bounds in options. With compressRGB the
     * sample size may be doubled, and JPEG images decode to RGB_565 when the bounds options still
     * hold the default ARGB_8888 preference. The MIME type is passed through Base64Util.normalize
     * before the jpg and jpeg substring checks.
     */
    private static BitmapFactory.Options buildDecodeOptions(BitmapFactory.Options options, int reqWidth, int reqHeight, boolean compressRGB) {
        int inSimpleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        BitmapFactory.Options ret = new BitmapFactory.Options();
        if (compressRGB) {
            // Example: a 2000x1500 image requested at 400x300 gets size 4 from
            // calculateInSampleSize; 400*4*2 = 3200 exceeds 2000, so the size becomes 8.
            if (reqWidth * inSimpleSize * 2 > options.outWidth || reqHeight * inSimpleSize * 2 > options.outHeight) {
                inSimpleSize *= 2;
            }
            if (Bitmap.Config.ARGB_8888 == options.inPreferredConfig) {
                String mimeType = options.outMimeType != null ? Base64Util.normalize(options.outMimeType) : "";
                if (mimeType.contains("jpg") || mimeType.contains("jpeg")) {
                    ret.inPreferredConfig = Bitmap.Config.RGB_565;
                }
            }
        }
        // A size of 0, which comes from a non-positive requested dimension, leaves the defaults in
        // place, so the image decodes at full size.
        if (inSimpleSize > 0) {
            ret.inSampleSize = inSimpleSize;
            // Turning off inScaled stops density scaling from resizing the sampled image a second
            // time.
            ret.inScaled = false;
        }
        ret.inJustDecodeBounds = false;
        return ret;
    }

    /**
     * Returns a power of two that keeps the halved dimensions at or above the request, or 0 when
     * either requested dimension is not positive.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (reqWidth <= 0 || reqHeight <= 0) {
            return 0;
        }
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Width is halved and tested before height, and height is halved only when width passes.
        // Example: 2000x1500 requested at 400x300 goes through widths 1000, 500 and 250, stops at
        // 250, and returns 4.
        while ( (width/=2) >= reqWidth && (height/=2) >= reqHeight) {
            inSampleSize*=2;
        }
        return inSampleSize;
    }

    public static Bitmap drawableToBitmap(Drawable d, int w, int h) {
        if (null == d) {
            return null;
        }
        // An existing bitmap is returned as is, without scaling to w and h.
        if (d instanceof BitmapDrawable) {
            if (null != ((BitmapDrawable) d).getBitmap()) {
                return ((BitmapDrawable) d).getBitmap();
            }
        }

        Bitmap bitmap;
        if (w > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } else {
            // Some drawables report an intrinsic size of -1; clamping to 1 keeps createBitmap from
            // getting a zero or negative size.
            bitmap = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1), Math.max(d.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable d) {
        return drawableToBitmap(d, -1, -1);
    }

    public static Drawable bitmapToDrawable(Context context, Bitmap bmp) {
        if (null == context) {
            return null;
        }
        if (null == bmp) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bmp);
    }


    /**
     * Loads the icon through GameIconLoader and shows a rounded copy, falling back to the original
     * drawable if the conversion yields null. With no icon, the ImageView is left unchanged.
     */
    public static void setRoundedAvatar(Activity activity, ImageView imageView, float radius) {
        Drawable drawable = GameIconLoader.loadIcon(activity);
        if (null != drawable) {
            Drawable rounded = bitmapToDrawable(activity, cropRoundedBitmap(drawableToBitmap(drawable), radius));
            imageView.setImageDrawable(null != rounded ? rounded : drawable);
        }

    }
}
