/*
 * Checks the crash handler's screenshot on a screen set to 1080 by 2400 pixels: ScreenShotUtil's
 * shared instance writes a file at the given path, and the test reads it back, checks the JPEG
 * header and decodes it to check the scaled size.
 */
package com.netease.androidcrashhandler.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.ntunisdk.base.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The crash handler's screenshot of the game's screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotUtilTest {
    @Test
    @Config(qualifiers = "w1080dp-h2400dp-mdpi")
    public void aCrashScreenshotIsAJpegOfTheGameScreenAtMost720PixelsLong() throws Exception {
        Game game = new Game();
        File file = new File(game.activity.getCacheDir(), "crash.jpg");
        ScreenShotUtil.getInstance().takeScreenshot(file.getPath());
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // Every JPEG starts with the start-of-image marker 0xFF 0xD8, so the first two bytes show
        // the format whatever the file's extension.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
        Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The mdpi qualifier makes the screen 1080 by 2400 pixels; scaling by 720 / 2400 = 0.3
        // keeps the aspect ratio and gives 1080 × 0.3 = 324 wide and 720 high.
        assertEquals(324, shot.getWidth());
        assertEquals(720, shot.getHeight());
    }
}
