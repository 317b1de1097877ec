/*
 * Drives the SDK's screens by taps from the game's login through a guest login, the user centre,
 * its mailbox and a second login, and checks each screen it reaches with Usable. Faults from every
 * look go into one shared list instead of failing at once, so one run reports the faults of every
 * screen, and the list is asserted empty only at the end. Each tap goes through Usable.tap and
 * then Screens.settle, so the next screen has opened before it is looked at.
 */
package com.netease.mpay.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.netease.mpay.R;
import com.netease.ntunisdk.SdkNetease;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The screens a player reaches by touch from the game's start, on a phone of 360 by 740 dp. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-port")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {
    private Screens screens;
    private final List<String> faults = new ArrayList<>();

    @After
    public void stop() {
        screens.stop();
    }

    @Test
    public void eachScreenFromTheStartIsUsableByTouch() throws Exception {
        screens = new Screens();
        // the game's start opens the login screen
        screens.openLogin();
        look("login");
        tap(screens.view(R.id.netease_mpay__rule_unselected));
        tap(screens.entrance("Mobile"));
        look("mobile login");
        tap(screens.view(R.id.netease_mpay__go_back));
        // The mail entry is put on the server before the guest login, so it is there when the user
        // centre is opened afterwards.
        screens.server.pay.userCentreEntries.put(new JSONObject().put("key", "mail").put("title", "Mail"));
        tap(screens.entrance("Guest"));
        assertEquals("0", screens.await("onLoginDone"));
        // Messages are keyed by the UIN the SDK holds, so this must follow the awaited login.
        screens.server.messages.put(screens.game.sdk().getPropStr("UIN"), List.of(new JSONObject().put("id", "m1")
                .put("title", "Welcome").put("summary", "Your gift is waiting").put("date", System.currentTimeMillis())));
        // the game's user centre button, then its mailbox
        ((SdkNetease) screens.game.sdk()).ntOpenManager();
        screens.settle();
        look("user centre");
        tap((View) screens.text("Mail").getParent());
        look("mailbox");
        tap(screens.view(R.id.netease_mpay__title_back));
        tap(screens.view(R.id.netease_mpay__title_close));
        // the next login offers the saved account, and its list
        screens.openLogin();
        look("saved account");
        tap(screens.view(R.id.netease_mpay__login_user_item));
        look("accounts");
        assertEquals("[]", faults.toString());
    }

    private void tap(View view) throws InterruptedException {
        // Usable.tap only idles the main looper; settle also opens started activities and returns
        // results from finished ones.
        Usable.tap(view);
        screens.settle();
    }

    private void look(String screen) {
        List<View> roots = screens.roots();
        for (int i = 0; i < roots.size(); i++) {
            // Later roots get a numbered suffix, so with two roots on the login screen the names
            // are "login" and "login-1".
            for (String fault : Usable.faults(roots.get(i), screen + (i > 0 ? "-" + i : ""))) {
                faults.add(screen + ": " + fault);
            }
        }
    }
}
