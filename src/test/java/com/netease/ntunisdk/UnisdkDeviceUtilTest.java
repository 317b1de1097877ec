package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.provider.Settings;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UnisdkDeviceUtilTest {
    @Test
    public void helpersAnswerFromTheDeviceInfoModule() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals(TimeZone.getDefault().getID(), UnisdkDeviceUtil.getTimeZone());
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", UnisdkDeviceUtil.getUDID());
        assertEquals(Build.MODEL, UnisdkDeviceUtil.getMobileModel());
    }
}
