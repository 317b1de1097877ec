/*
 * Checks that the launcher entry of com.netease.dhxy resolves to AppActivity, and that a full
 * Robolectric start leaves that activity running and held by Cocos2dxHelper as the current
 * activity.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launcherStartsAppActivity() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.netease.dhxy");
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // get(0) expects at least one match; an empty list throws IndexOutOfBoundsException
        // instead of failing the assertion.
        assertEquals(AppActivity.class.getName(), launchers.get(0).activityInfo.name);
        // setup runs create, start, postCreate, resume and visible, so the checks see the activity
        // as after a normal launch.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, main).setup().get();
        assertFalse(activity.isFinishing());
        assertSame(activity, Cocos2dxHelper.getActivity());
    }
}
