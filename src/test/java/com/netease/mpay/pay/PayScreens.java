package com.netease.mpay.pay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.netease.ntunisdk.NeteaseLogin;
import com.netease.ntunisdk.base.Game;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

import localserver.MpayServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

/**
 * The game logged in through the netease channel and the screens its pay call opens, as Android stacks them: a
 * started screen opens on top (the one below pauses), a finished one closes and hands its result to the one below.
 */
public final class PayScreens {
    public final Game game;
    public final MpayServer server;
    private final Deque<Activity> screens = new ArrayDeque<>();
    /** The controllers of the screens above the game's, and the request codes they were started with. */
    private final Deque<ActivityController<? extends Activity>> controllers = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /** The mpay pages opened so far, in order (their ActivityLauncher types). */
    public final java.util.List<String> opened = new java.util.ArrayList<>();

    public PayScreens() throws Exception {
        this(pay -> {
        });
    }

    /** The game starts and logs in; the stand-in server answers the pay calls as the test sets them. */
    public PayScreens(java.util.function.Consumer<MpayServer.PaySettings> settings) throws Exception {
        game = new Game();
        server = NeteaseLogin.server();
        server.pay = new MpayServer.PaySettings();
        settings.accept(server.pay);
        String login = game.login();
        assertTrue(login, "0".equals(login));
        screens.push(game.activity);
        // the login screen has closed
        while (shadowOf(game.activity).getNextStartedActivityForResult() != null) {
        }
    }

    /** The game pays its order through the netease channel (the login channel takes the game's checkOrder). */
    public PayScreens pay(String orderId) {
        return pay(orderId, null);
    }

    /** The game's order of a kind (its orderEtc: "SIGN_PAY", ...). */
    public PayScreens pay(String orderId, String kind) {
        OrderInfo order = new OrderInfo("product1");
        order.setSdkOrderId(orderId);
        order.setOrderEtc(kind);
        ((SdkBase) game.sdk()).checkOrder(order);
        return this;
    }

    public Activity top() {
        return screens.peek();
    }

    /** The app runs until the top screen is of the page (the pay pages' host, for a page: its title view or page class). */
    public Activity await(Predicate<Activity> shown) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (shown.test(top())) {
                return top();
            }
            run(100);
        }
        dump(top().getWindow().getDecorView(), "");
        throw new AssertionError("not shown; top: " + top());
    }

    /** The mpay page on top (its ActivityLauncher type), or the game's activity's class. */
    public String page() {
        com.netease.mpay.ActivityLauncher.ActivityType type = com.netease.mpay.intent.IntentData.getActivityClass(top().getIntent());
        return type == null ? top().getClass().getSimpleName() : type.name();
    }

    /** The app runs until the page, after the other one has been opened, is on top again. */
    public Activity awaitBackAt(String page, String after) throws InterruptedException {
        return await(a -> opened.contains(after) && page.equals(page()) && !a.isFinishing());
    }

    /** The app runs until the top screen shows the view. */
    public View awaitView(int id) throws InterruptedException {
        await(a -> a.findViewById(id) != null && a.findViewById(id).isShown());
        return top().findViewById(id);
    }

    /** The app runs for the time on the main looper's clock, with real time for background tasks. */
    public void run(long millis) throws InterruptedException {
        for (long t = 0; t <= millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            while (step()) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private boolean step() {
        Activity top = top();
        // a screen that finished closes before one started meanwhile opens: that one opens on the screen below
        if (top.isFinishing() && screens.size() > 1) {
            screens.pop();
            ActivityController<? extends Activity> closed = controllers.pop();
            int requestCode = requestCodes.pop();
            closed.pause().stop().destroy();
            if (requestCode >= 0) {
                shadowOf(top()).callOnActivityResult(requestCode, shadowOf(closed.get()).getResultCode(), shadowOf(closed.get()).getResultIntent());
            }
            if (!controllers.isEmpty()) {
                controllers.peek().resume();
            }
            return true;
        }
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        if (started != null && started.intent.getComponent() != null) {
            if (!controllers.isEmpty()) {
                controllers.peek().pause();
            }
            requestCodes.push(started.requestCode);
            try {
                Class<? extends Activity> page = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
                com.netease.mpay.ActivityLauncher.ActivityType type = com.netease.mpay.intent.IntentData.getActivityClass(started.intent);
                opened.add(type == null ? page.getSimpleName() : type.name());
                controllers.push(Robolectric.buildActivity(page, started.intent).setup());
                screens.push(controllers.peek().get());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            return true;
        }
        return false;
    }

    /** The player leaves for another app (a pay app that the top screen opened) and comes back. */
    public void outsideAppAndBack() throws InterruptedException {
        ActivityController<? extends Activity> top = controllers.peek();
        top.windowFocusChanged(false).pause().stop();
        run(500);
        top.restart().start().resume().windowFocusChanged(true);
        run(100);
    }

    /** An app that the device has (a pay app). */
    public static void install(String packageName) {
        android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new android.content.pm.ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** A player's tap on a view of the top screen; the pages ignore a second tap within a second, so time passes first. */
    public void click(int id) throws InterruptedException {
        click(awaitView(id));
    }

    public void click(View view) throws InterruptedException {
        assertNotNull(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(view.performClick());
        run(100);
    }

    /** A player's tap on the item of the top screen's list that shows the text. */
    public void clickItem(int listId, String text) throws InterruptedException {
        click(item(listId, text));
    }

    /** The item of the top screen's list that shows the text. */
    public View item(int listId, String text) throws InterruptedException {
        View[] label = new View[1];
        await(a -> {
            View list = a.findViewById(listId);
            if (list == null || !list.isShown()) {
                return false;
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
            label[0] = NeteaseLogin.find(list, text);
            return label[0] != null;
        });
        while (label[0].getParent() != top().findViewById(listId)) {
            label[0] = (View) label[0].getParent();
        }
        return label[0];
    }

    static void dump(View v, String indent) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight()
                + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    /** The page's own call through the SDK's JS bridge (from the page loaded last in the top screen's web view). */
    public void pageCalls(String json) throws InterruptedException {
        android.webkit.WebView page = top().findViewById(com.netease.mpay.R.id.netease_mpay__link_pay_webview);
        android.webkit.JsPromptResult result = new android.webkit.JsPromptResult(done -> {
        });
        assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, shadowOf(page).getLastLoadedUrl(), json, "mpay-js-bridge", result));
        run(100);
    }

    /** The game's checkOrderDone (its listener's onExtendFuncCall), while the app runs (20 s of its clock at most). */
    public JSONObject checkOrderDone() throws Exception {
        return extendFuncCall("checkOrderDone");
    }

    /** The channel's call to the game's listener (onExtendFuncCall) of the method, while the app runs (20 s at most). */
    public JSONObject extendFuncCall(String methodId) throws Exception {
        for (int i = 0; i < 200; i++) {
            String[] call = game.poll(0);
            if (call != null && call[0].equals("onExtendFuncCall") && methodId.equals(new JSONObject(call[1]).optString("methodId"))) {
                return new JSONObject(call[1]);
            }
            run(100);
        }
        throw new AssertionError("no " + methodId);
    }
}
