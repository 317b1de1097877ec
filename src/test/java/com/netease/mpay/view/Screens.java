package com.netease.mpay.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.netease.mpay.MpayRouteActivity;
import com.netease.mpay.R;
import com.netease.mpay.ServerAddress;
import com.netease.mpay.intent.IntentData;
import com.netease.ntunisdk.aas.wigdet.ActivityTracker;
import com.netease.ntunisdk.aas.wigdet.toast.ToastManager;
import com.netease.ntunisdk.base.Game;

import localserver.MpayServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The game against the stand-in account server, and the SDK's screens as a user goes through them: each
 * activity started is opened, a finished one hands its result back to the one that started it.
 */
public class Screens {
    public final MpayServer server;
    public final Game game;
    final List<Activity> stack = new ArrayList<>();
    public final List<String> opened = new ArrayList<>();

    public Screens() throws Exception {
        server = new MpayServer();
        ServerAddress.setApiPrefix(server.url());
        // the user lets the game keep its files (the guest's data) and read its images
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        game = new Game();
        // a new app in the same test process: the toasts' queue and tracker of activities (set up once a process,
        // on the main looper that each test empties) start again
        Field toasts = ToastManager.class.getDeclaredField("queue");
        toasts.setAccessible(true);
        toasts.set(null, null);
        ActivityTracker.getInstance().reset(null);
        ActivityTracker.getInstance().register(game.activity);
        stack.add(game.activity);
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper (its clock along with the real one) and the SDK's background tasks until nothing more happens for a while. */
    public void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            quiet = follow() ? 0 : quiet + 1;
            Thread.sleep(10);
        }
    }

    /** Opens what the top activities started, hands back the results of the finished ones; true if any. */
    private boolean follow() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i);
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() == null) {
                // another app's screen (a browser, a store): only noted
                opened.add(next.intent.getData() != null ? next.intent.getDataString() : next.intent.toString());
                changed = true;
            } else if (next != null) {
                Intent intent = next.intent;
                opened.add(name(intent));
                // the new screen comes over its starter, which pauses
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(classOf(intent), intent).setup();
                Activity child = controller.get();
                controllers.put(child, controller);
                stack.add(child);
                if (next.requestCode >= 0) {
                    requests.put(child, new Object[]{activity, next});
                }
                changed = true;
            }
        }
        for (int i = stack.size() - 1; i > 0; i--) {
            Activity activity = stack.get(i);
            if (activity.isFinishing() || activity.isDestroyed()) {
                boolean onTop = i == stack.size() - 1;
                stack.remove(i);
                ActivityController<? extends Activity> controller = controllers.remove(activity);
                if (controller != null && !activity.isDestroyed()) {
                    controller.pause();
                }
                Object[] request = requests.remove(activity);
                if (request != null) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf((Activity) request[0]).receiveResult(((ShadowActivity.IntentForResult) request[1]).intent,
                            shadow.getResultCode(), shadow.getResultIntent());
                }
                // the screen under a closed one comes back
                if (onTop) {
                    InstrumentationRegistry.getInstrumentation().callActivityOnResume(stack.get(i - 1));
                }
                if (controller != null && !activity.isDestroyed()) {
                    controller.stop().destroy();
                }
                changed = true;
            }
        }
        return changed;
    }

    private final java.util.Map<Activity, Object[]> requests = new java.util.HashMap<>();
    private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    private static String name(Intent intent) {
        Object type = IntentData.getActivityClass(intent);
        return type != null ? type.toString() : intent.getComponent().getShortClassName();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The value of the game's next call to the function, passing over its other calls. */
    public String await(String function) throws InterruptedException {
        for (String[] call; (call = game.poll(5000)) != null; ) {
            if (function.equals(call[0])) {
                return call[1];
            }
        }
        throw new AssertionError("no " + function);
    }

    public Activity top() {
        return stack.get(stack.size() - 1);
    }

    /**
     * The root views the user sees on top: the SDK's toasts (views it adds to the window), a showing popup, the
     * showing dialogs, latest first, then the top activity.
     */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (!root.getClass().getSimpleName().endsWith("DecorView")) {
                roots.add(root);
            }
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** The first shown view with the id, or null. */
    public View view(int id) {
        for (View root : roots()) {
            View view = find(root, id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Visibility is checked down from the root: a popup's rows are not attached to a window here. */
    private static View find(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text view that reads exactly the text, or null. */
    public TextView text(String text) {
        for (View root : roots()) {
            TextView view = find(root, text);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks as a user does (a second after the last click: the SDK lets one click through a second), then settles. */
    public void click(View view) throws InterruptedException {
        assertNotNull("nothing to click", view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
        settle();
    }

    public void click(String text) throws InterruptedException {
        TextView view = text(text);
        assertNotNull("no \"" + text + "\" on " + top(), view);
        click(view);
    }

    public void click(int id) throws InterruptedException {
        View view = view(id);
        assertNotNull("no view " + id + " on " + top(), view);
        click(view);
    }

    /** The text once it shows, within half a minute of the main looper's time (toasts wait their turn), or null. */
    public TextView waitFor(String text) {
        for (int i = 0; i < 30 && text(text) == null; i++) {
            wait(Duration.ofSeconds(1));
        }
        return text(text);
    }

    /** Lets the time pass (a toast's, a countdown's) on the main looper. */
    public void wait(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Opens the login screen as the game does. */
    public void openLogin() throws InterruptedException {
        game.sdk().ntLogin();
        settle();
    }

    /** The login screen's entrance with the label (the button beside its label). */
    public View entrance(String label) {
        return ((ViewGroup) text(label).getParent()).getChildAt(0);
    }

    /** The login screen's entrance list: the rules agreed, the entrance tapped. */
    public void enterFromTheList(String label) throws InterruptedException {
        openLogin();
        click(R.id.netease_mpay__rule_unselected);
        click(entrance(label));
    }

    /** A guest login from the login screen, which the game hears as logged in. */
    public void guestLogin() throws InterruptedException {
        enterFromTheList("Guest");
        assertEquals("0", await("onLoginDone"));
    }

    /** The game's login, its mobile entrance, the number, the rules agreed: the number's code page. */
    public void enterMobile(String mobile) throws InterruptedException {
        enterFromTheList("Mobile");
        type(R.id.netease_mpay__editor_mobile, mobile);
        ((CheckBox) view(R.id.netease_mpay__agree_rule)).setChecked(true);
        click(R.id.netease_mpay__login_confirm);
        // a new number agrees to register first
        if (text("Agree") != null) {
            click("Agree");
        }
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** The call of the page that the top screen's web view loaded last, through the SDK's JS bridge, with its argument. */
    public void pageCalls(String method, String arg) throws Exception {
        android.webkit.WebView page = (android.webkit.WebView) view(R.id.netease_mpay__link_pay_webview);
        shadowOf(page).getWebChromeClient().onJsPrompt(page, shadowOf(page).getLastLoadedUrl(), new org.json.JSONObject()
                .put("method", method).put("args", new org.json.JSONArray().put(arg)).toString(), "mpay-js-bridge",
                new android.webkit.JsPromptResult(done -> { }));
        settle();
    }

    /** The app's link (another app's or the web's) opens the route page, which hands it on and closes: the screen under it resumes. */
    public void link(String uri) {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri));
        link.setClass(RuntimeEnvironment.getApplication(), MpayRouteActivity.class);
        ActivityController<MpayRouteActivity> route = Robolectric.buildActivity(MpayRouteActivity.class, link).setup();
        assertTrue(route.get().isFinishing());
        route.pause().stop().destroy();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(top());
    }
}
