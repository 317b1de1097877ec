/*
 * Calls MarketJumper's no-app-installed handling with an app name and a package, then checks that
 * the dialog's title, message and negative label are built from that name, and that the positive
 * button starts a market details intent for the package from the game's activity.
 */
package com.netease.ntsharesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.netease.ntunisdk.base.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The share SDK's "app not installed" dialog. */
@RunWith(RobolectricTestRunner.class)
public class MarketJumperTest {
    @Test
    public void theDialogOpensTheAppsStorePage() throws Exception {
        Game game = new Game();
        MarketJumper.onNoAppInstalledProcess(game.activity, "微信", "com.tencent.mm");
        // Runs what was posted to the main looper before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("未安装微信", shadowOf(dialog).getTitle().toString());
        assertEquals("您还没有安装微信，是否前往应用商店下载？", shadowOf(dialog).getMessage().toString());
        assertEquals("暂不安装微信", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the click's work run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("market://details?id=com.tencent.mm", market.getDataString());
    }
}
