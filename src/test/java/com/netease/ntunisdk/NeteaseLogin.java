package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.ServerAddress;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.ntunisdk.base.Game;

import localserver.MpayServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The game's login as the netease channel (the app's login channel) does it, for tests: the game calls ntLogin, mpay's
 * login screen opens, and the player logs in with the saved account if the screen offers one, else agrees to the
 * rules and picks Guest, against one stand-in account server (MpayServer) for the test JVM.
 */
public final class NeteaseLogin {
    private static MpayServer server;

    private NeteaseLogin() {
    }

    /** The stand-in account server, started on first use; mpay is pointed at it. */
    public static synchronized MpayServer server() throws Exception {
        if (server == null) {
            server = new MpayServer();
        }
        ServerAddress.setApiPrefix(server.url());
        return server;
    }

    /** The game logs in; the value of the game's onLoginDone (5 s at most once the screen is used). */
    public static String login(Game game) throws Exception {
        return login(game, () -> game.sdk().ntLogin());
    }

    /** The game's call that opens the login screen (start) and the login there; the value of the game's onLoginDone. */
    public static String login(Game game, Runnable start) throws Exception {
        enter(game, start);
        return loginDone(game);
    }

    /** The value of the game's onLoginDone, once the login ends (5 s at most). */
    public static String loginDone(Game game) throws Exception {
        // a login that replaces a session (the saved account's new token) first ends the old one (the channel's onLogout)
        for (int i = 0; i < 100; i++) {
            String[] call = game.poll(0);
            if (call == null) {
                idle();
            } else if (!(call[0].equals("onExtendFuncCall") && call[1].contains("\"onLogout\""))) {
                assertEquals("onLoginDone", call[0]);
                return call[1];
            }
        }
        throw new AssertionError("no onLoginDone");
    }

    /** The game's call that opens the login screen (start) and the player's login there. */
    public static void enter(Game game, Runnable start) throws Exception {
        server();
        // the guest login asks for the storage permission (to find a saved guest picture); the player grants it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES");
        start.run();
        Activity screen = openScreen(game);
        View saved = screen.findViewById(R.id.netease_mpay__login);
        if (saved != null && saved.isShown()) {
            click(saved);
            // the saved account's token login; the screen closes when it is done
            for (int i = 0; i < 40 && !screen.isFinishing(); i++) {
                idle();
            }
        }
        if (!screen.isFinishing()) {
            // no saved account, or one whose login has expired: another login, as a guest
            View other = screen.findViewById(R.id.netease_mpay__login_with_other);
            if (other != null && other.isShown()) {
                click(other);
            }
            View agree = screen.findViewById(R.id.netease_mpay__rule_unselected);
            if (agree != null && agree.isShown()) {
                click(agree);
            }
            click(entrance(screen, "Guest"));
        }
    }

    /** The login screen the game's activity started. */
    public static Activity openScreen(Game game) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            idle();
            intent = shadowOf(game.activity).getNextStartedActivity();
        }
        assertNotNull("no login screen", intent);
        assertEquals(MpayLoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(MpayLoginActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /** The value of the game's next script call, which must be to function; the app runs meanwhile (5 s at most). */
    public static String await(Game game, String function) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            String[] call = game.poll(0);
            if (call != null) {
                assertEquals(function, call[0]);
                return call[1];
            }
            idle();
        }
        throw new AssertionError("no " + function);
    }

    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    /** A player's tap: the pages ignore a second tap within a second, so time passes first. */
    public static void click(View view) throws InterruptedException {
        assertNotNull(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        idle();
    }

    /** The icon of the login screen's entrance with the label. */
    public static View entrance(Activity screen, String label) {
        View title = find(screen.getWindow().getDecorView(), label);
        assertNotNull(label, title);
        return ((ViewGroup) title.getParent()).findViewById(R.id.netease_mpay__login_channel_icon);
    }

    /** The shown text view with the text. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
