/*
 * Checks that UnisdkDeviceUtil.getUDID returns the ANDROID_ID secure setting after the game
 * activity is set up.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnisdkDeviceUtilTest {
    @Test
    public void deviceIdComesFromTheDeviceInfoModule() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The id is written after setup, yet getUDID still returns it, so the setting is read when
        // getUDID is called.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", UnisdkDeviceUtil.getUDID());
    }
}
