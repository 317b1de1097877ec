/*
 * Drives the notification helper end to end under Robolectric. A Game supplies the activity, and
 * NotificationUtil is initialized with it before posting a progress notice. The notice is read
 * back from the shadowed NotificationManager by NOTICE_ID, its content intent is followed into
 * ComebackActivity, and the notice is then dismissed.
 */
package com.netease.ntunisdk.ntf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.Game;
import com.netease.ntunisdk.kas.ComebackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A download's progress in a notification, whose tap brings the game back. */
@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {
    @Test
    public void progressNotificationBringsTheGameBack() throws Exception {
        Game game = new Game();
        NotificationManager manager = (NotificationManager) game.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtil.init(game.activity);
        NotificationUtil.update("download", "patch 1", 130);
        Notification shown = shadowOf(manager).getNotification(NotificationUtil.NOTICE_ID);
        assertEquals("download", shadowOf(shown).getContentTitle().toString());
        // The update passed 130 as the progress, yet 100 is expected, so the shown value must be
        // held at the maximum.
        assertEquals(100, shadowOf(shown).getProgress());
        assertTrue(shadowOf(shown).isOngoing());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ComebackActivity.class.getName(), tap.getComponent().getClassName());
        // ComebackActivity is built from the saved tap intent. Right after create it must be
        // finishing and must already have started the game's AppActivity, named here only by its
        // class name string.
        ComebackActivity comeback = Robolectric.buildActivity(ComebackActivity.class, tap).create().get();
        assertTrue(comeback.isFinishing());
        assertEquals("org.cocos2dx.lua.AppActivity",
                shadowOf(comeback).getNextStartedActivity().getComponent().getClassName());

        NotificationUtil.dismiss();
        // After dismiss, the manager must hold no notifications at all, not just none under
        // NOTICE_ID.
        assertEquals(0, shadowOf(manager).size());
    }
}
