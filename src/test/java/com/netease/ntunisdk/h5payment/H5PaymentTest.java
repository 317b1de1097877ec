/*
 * Tests build the game's AppActivity, send extend requests through SdkBase.ntExtendFunc and follow
 * the cashier activity that the channel starts. Replies to the game arrive through the
 * Cocos2dxHelper script listener, which the setup feeds into a queue; reply() drains that queue by
 * methodId. openCashier builds UniH5PayActivity from the intent the game started, webView finds
 * the page's WebView in its view tree, and fromPage plays the page's script by calling the
 * JavaScript bridge by reflection. After each step that posts work to the main looper, the tests
 * idle the looper, or advance its clock with idleFor, so that work and any timeouts run before the
 * asserts.
 */
package com.netease.ntunisdk.h5payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.epay.Epay;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.ntunisdk.SdkH5Payment;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.h5.UniHandleUrlActivity;

import localserver.CashierServer;
import localserver.EpayServer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The game pays through the H5 cashier channel: the cashier page opens in UniH5PayActivity and talks to the app. */
@RunWith(RobolectricTestRunner.class)
public class H5PaymentTest {
    /**
     * Blocking, so reply() can wait up to five seconds for the next function/value pair.
     */
    private final BlockingQueue<String[]> script = new LinkedBlockingQueue<>();
    private CashierServer cashier;
    private AppActivity game;
    /**
     * SdkMgr's instance cast to SdkBase, which the tests use for ntExtendFunc and the property
     * setters.
     */
    private SdkBase sdk;

    @Before
    public void startGame() throws Exception {
        // A new server per test; its log key matches the JF_LOG_KEY that the preload test sets.
        cashier = new CashierServer("log-key");
        // Set before the activity is built, so script calls made while the game starts also land
        // in the queue.
        Cocos2dxHelper.setScriptListener((function, value) -> script.add(new String[]{function, value}));
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        sdk = (SdkBase) SdkMgr.getInst();
    }

    @After
    public void stop() {
        cashier.server.stop();
    }

    /**
     * Each poll waits up to five seconds; messages for other functions or other methodIds are
     * dropped. For example, a pending rawH5Preload reply is discarded while looking for rawH5Pay,
     * and five seconds with no message at all ends in an AssertionError.
     */
    private JSONObject reply(String methodId) throws Exception {
        for (String[] call; (call = script.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (call[0].equals("onExtendFuncCall") && new JSONObject(call[1]).optString("methodId").equals(methodId)) {
                return new JSONObject(call[1]);
            }
        }
        throw new AssertionError("no reply to " + methodId);
    }

    /** The cashier activity the channel started, created, with the WebView that shows the page. */
    private UniH5PayActivity openCashier() {
        // Runs the posted work that starts the cashier, so the started intent has been recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(UniH5PayActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started intents, so the activity is built here from that same
        // intent to give it the channel's extras.
        return Robolectric.buildActivity(UniH5PayActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search from the decor view; the first WebView found wins, and null means none.
     */
    static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the page's script sends through NTWKJSBridge.js. */
    static void fromPage(WebView web, String json) throws Exception {
        // The bridge is looked up under the name the page's script uses; its class is not visible
        // here, so the method is found and opened by reflection.
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidJSBridge");
        Method post = bridge.getClass().getMethod("postMsgToNative", String.class);
        post.setAccessible(true);
        post.invoke(bridge, json);
        // Invoked on the test thread; idling then runs whatever the bridge posted to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rawH5PayPaysThroughTheCashierPage() throws Exception {
        String page = cashier.url() + "/cashier?order=1";
        sdk.ntExtendFunc(new JSONObject().put("methodId", "rawH5Pay").put("channel", "netease_h5_payment")
                .put("cashier_url", page).toString());
        UniH5PayActivity pay = openCashier();
        WebView web = webView(pay);
        // The page URL already has a query, so customParams is appended with &.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(page + "&customParams="));

        // the page pays with epay: the epay SDK's pay flow has no order of this link to pay, and the page hears it failed
        EpayServer epay = Epay.server();
        // methodParams is a JSON string nested inside the JSON message, which is why its quotes
        // are escaped twice.
        fromPage(web, "{\"methodId\":\"execute_extend_func\",\"identifier\":\"cb1\",\"reqData\":{\"methodId\":\"openNativePay\","
                + "\"methodKey\":\"epay\",\"methodParams\":\"{\\\"url\\\":\\\"" + page + "\\\"}\"}}");
        // The native side answers through window.UniSDKNativeCallback, keyed by the identifier the
        // request carried.
        Epay.await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("javascript:window.UniSDKNativeCallback('cb1'"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"result\":1"));
        // The flow made exactly one pay-home request before giving up.
        assertEquals(1, epay.calls("get_pay_home.htm").size());

        // the page reports a payment and closes: the game hears success
        fromPage(web, "{\"methodId\":\"execute_extend_func\",\"identifier\":\"cb2\",\"reqData\":{\"methodId\":\"closeNativePay\",\"code\":0,\"transParams\":\"paid\"}}");
        fromPage(web, "{\"methodId\":\"closeWebView\"}");
        JSONObject reply = reply("rawH5Pay");
        assertEquals("netease_h5_payment", reply.getString("channel"));
        assertEquals(0, reply.getInt("errorCode"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void cashierThatFailsToLoadOrIsClosedUnpaid() throws Exception {
        // load_timeout is in milliseconds; idling for 1500 ms below passes it without any real
        // waiting.
        JSONObject request = new JSONObject().put("methodId", "rawH5Pay").put("cashier_url", cashier.url() + "/cashier")
                .put("load_timeout", 1000).put("do_load_fail_cb", true);
        sdk.ntExtendFunc(request.toString());
        UniH5PayActivity pay = openCashier();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // With do_load_fail_cb set, a page that does not load in time is reported to the game as
        // 2001 and the activity closes.
        assertEquals(2001, reply("rawH5Pay").getInt("errorCode"));
        assertTrue(pay.isFinishing());

        // without the load-fail callback the page offers the browser; back from it the payment is pending
        sdk.ntExtendFunc(request.put("do_load_fail_cb", false).toString());
        pay = openCashier();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        View browser = pay.findViewById(com.netease.ntunisdk.paylib.h5.R.id.btn_open_browser);
        assertEquals(View.VISIBLE, browser.getVisibility());
        browser.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(pay).getNextStartedActivity().getAction());
        // Regaining window focus stands in for coming back from the browser; the game then hears
        // 1.
        pay.onWindowFocusChanged(true);
        assertEquals(1, reply("rawH5Pay").getInt("errorCode"));

        // no cashier url: invalid
        sdk.ntExtendFunc("{\"methodId\":\"rawH5Pay\"}");
        // A request without cashier_url gets 9999 and no cashier is opened.
        assertEquals(9999, reply("rawH5Pay").getInt("errorCode"));
    }

    @Test
    public void rawPreloadOfAPageThatNeverFinishes() throws Exception {
        sdk.ntExtendFunc(new JSONObject().put("methodId", "rawH5Preload").put("cashier_url", cashier.url() + "/cashier")
                .put("load_timeout", 1000).toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        JSONObject reply = reply("rawH5Preload");
        assertEquals(2001, reply.getInt("errorCode"));
        // A preload that times out replies 2001 with an empty result object.
        assertEquals(0, reply.getJSONObject("result").length());
    }

    @Test
    public void checkOrderOpensTheOrdersCashier() throws Exception {
        SdkH5Payment channel = (SdkH5Payment) sdk.getSdkInstMap().get("netease_h5_payment");
        // the game's order, whose data names its cashier
        OrderInfo order = new OrderInfo("1");
        order.setDataJson(new JSONObject().put("cashier_url", cashier.url() + "/cashier?order=2").toString());
        // A one-element array lets the anonymous callback write a value the test can read
        // afterwards.
        int[] result = {-1};
        channel.checkOrderWithCallback(order, new SdkH5Payment.CheckCallback() {
            @Override
            public void onCheckOrderFinish(int code, String message) {
                result[0] = code;
            }

            @Override
            public void onRollback() {
            }
        });
        UniH5PayActivity pay = openCashier();
        assertTrue(shadowOf(webView(pay)).getLastLoadedUrl().startsWith(cashier.url() + "/cashier?order=2"));
        fromPage(webView(pay), "{\"methodId\":\"closeWebView\"}");
        // The callback has already run by the time fromPage returns, since its looper idle carried
        // out the close.
        assertEquals(SdkH5Payment.CheckCallback.S_SDK_CHECK_CANCEL, result[0]);
    }

    @Test
    public void preloadOnceFetchesTheCashierToPreload() throws Exception {
        // The H5 checkstand flag, the cashier base URL, the log key matching the server, and the
        // game id, which shows up as gameid=g1 in the preloaded URL.
        sdk.setPropStr("IS_CONFIG_H5_CHECKSTAND", "1");
        sdk.setPropStr("UNISDK_JF_GAS3_URL", cashier.url());
        sdk.setPropStr("JF_LOG_KEY", "log-key");
        sdk.setPropStr("JF_GAMEID", "g1");
        sdk.ntExtendFunc("{\"methodId\":\"h5PaymentPreloadOnce\"}");
        String preloaded = cashier.url() + "/cashier?gameid=g1";
        // Up to 50 rounds of 100 ms, about five seconds; each round sleeps on the test thread and
        // then idles so that work posted back to the main looper can run.
        for (int i = 0; i < 50 && !ShadowLog.getLogs().toString().contains("h5_pay_webview_preload_start"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowLog.getLogs().toString().contains(preloaded));

        sdk.ntExtendFunc("{\"methodId\":\"h5PaymentPreloadOnce\"}");
        Thread.sleep(300);
        // After a second call and 300 ms, the server has still seen only one request, so the
        // cashier is fetched a single time.
        assertEquals(1, cashier.server.requests().size());
    }

    @Test
    public void epayTestEnvironment() {
        sdk.ntExtendFunc("{\"methodId\":\"enableEpayTestEnv\"}");
        // With no is_test field the call switches to the test environment: the auto-switch
        // property becomes "0" and epay URLs point at a test host.
        assertEquals("0", sdk.getPropStr("H5_CASHIER_AUTO_SWITCH_EPAY_URL"));
        assertTrue(SdkConfig.mergeUrl("pay.htm").contains("test"));
        sdk.ntExtendFunc("{\"methodId\":\"enableEpayTestEnv\",\"is_test\":false}");
        // is_test false returns mergeUrl to the production base.
        assertEquals("https://epay.163.com/sdk_api/v1/pay.htm", SdkConfig.mergeUrl("pay.htm"));
    }

    @Test
    public void wechatPayWithoutWechatSaysSo() throws Exception {
        Intent intent = new Intent(game, UniHandleUrlActivity.class).putExtra("url", "weixin://wap/pay?prepay=1");
        // The shadow package manager has nothing that opens the weixin link, so the handler shows
        // a toast and starts nothing.
        UniHandleUrlActivity handler = Robolectric.buildActivity(UniHandleUrlActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game.getString(com.netease.ntunisdk.paylib.h5.R.string.ng_wv_wechat_not_installed),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(handler).getNextStartedActivity());
    }

    @Test
    public void aPayLinkWithNoAppToOpenItClosesTheHandler() throws Exception {
        // With activity checks on, starting an intent that nothing resolves throws
        // ActivityNotFoundException; the handler then closes itself.
        shadowOf(game.getApplication()).checkActivities(true);
        Intent intent = new Intent(game, UniHandleUrlActivity.class).putExtra("url", "alipays://platformapi/startApp?order=3");
        UniHandleUrlActivity handler = Robolectric.buildActivity(UniHandleUrlActivity.class, intent).setup().get();
        assertTrue(handler.isFinishing());
    }

    /** The links the cashier page follows: an app's pay link opens that app (or says it is missing), an intent link
     * with no app falls back to its https page, and the page's native proxy fetches for it. */
    @Test
    public void cashierPageHandsPayLinksToTheirApps() throws Exception {
        sdk.ntExtendFunc(new JSONObject().put("methodId", "rawH5Pay").put("cashier_url", cashier.url() + "/cashier").toString());
        UniH5PayActivity pay = openCashier();
        WebView web = webView(pay);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String alipay = "alipays://platformapi/startApp?appId=20000067";
        // The pay app is missing at first, so the link is consumed and a toast says so.
        assertTrue(client.shouldOverrideUrlLoading(web, alipay));
        assertEquals(pay.getString(com.netease.ntunisdk.paylib.h5.R.string.ng_wv_alipay_not_installed), ShadowToast.getTextOfLatestToast());
        ComponentName app = new ComponentName("com.eg.android.AlipayGphone", "Pay");
        shadowOf(pay.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents resolve only to activities that declare CATEGORY_DEFAULT, so the filter
        // needs it.
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("alipays");
        shadowOf(pay.getPackageManager()).addIntentFilterForActivity(app, links);
        assertTrue(client.shouldOverrideUrlLoading(web, alipay));
        assertEquals(alipay, shadowOf(pay).getNextStartedActivity().getDataString());

        String fallback = cashier.url() + "/cashier?fallback=1";
        // An intent link that no app resolves falls back to its URL-decoded
        // S.browser_fallback_url, which the WebView then loads.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://pay#Intent;scheme=https;S.browser_fallback_url="
                + URLEncoder.encode(fallback, "UTF-8") + ";end"));
        assertEquals(fallback, shadowOf(web).getLastLoadedUrl());

        String request = new JSONObject().put("method", "GET").put("url", cashier.url() + "/cashier").put("mimeType", "text/html").toString();
        // Gives the client the URL of the page being shown; the proxy's
        // Access-Control-Allow-Origin is taken from that page's origin.
        client.onPageStarted(web, cashier.url() + "/cashier", null);
        WebResourceResponse proxied = client.shouldInterceptRequest(web, "http://nativerequest/" + URLEncoder.encode(request, "UTF-8"));
        // only the page shown, the cashier's, may read it
        assertEquals(cashier.url(), proxied.getResponseHeaders().get("Access-Control-Allow-Origin"));
        assertTrue(new String(proxied.getData().readAllBytes(), StandardCharsets.UTF_8).contains("<title>cashier</title>"));
    }

    /** QQ wallet and Alipay (without an order for its SDK) pay through their links in a handler page. */
    @Test
    public void qqWalletAndAlipayLinksOpenTheirApps() throws Exception {
        sdk.ntExtendFunc(new JSONObject().put("methodId", "rawH5Pay").put("cashier_url", cashier.url() + "/cashier").toString());
        UniH5PayActivity pay = openCashier();
        WebView web = webView(pay);
        fromPage(web, "{\"methodId\":\"execute_extend_func\",\"identifier\":\"cb1\",\"reqData\":{\"methodId\":\"checkNativePay\",\"methodKey\":\"tenpay\"}}");
        // Before the app is installed, the check for tenpay answers with result 1.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"result\":1"));

        // An anonymous PackageInfo subclass whose initializer block sets only the package name.
        shadowOf(pay.getPackageManager()).installPackage(new PackageInfo() {{ packageName = "com.tencent.mobileqq"; }});
        fromPage(web, "{\"methodId\":\"execute_extend_func\",\"identifier\":\"cb2\",\"reqData\":{\"methodId\":\"openNativePay\","
                + "\"methodKey\":\"tenpay\",\"methodParams\":\"{\\\"url\\\":\\\"mqqapi://forward/pay?order=1\\\"}\"}}");
        Intent handled = shadowOf(pay).getNextStartedActivity();
        // The link is not opened straight from the cashier but handed to UniHandleUrlActivity,
        // which then starts it.
        assertEquals(UniHandleUrlActivity.class.getName(), handled.getComponent().getClassName());
        UniHandleUrlActivity handler = Robolectric.buildActivity(UniHandleUrlActivity.class, handled).setup().get();
        assertEquals("mqqapi://forward/pay?order=1", shadowOf(handler).getNextStartedActivity().getDataString());
        // back from QQ without the middle page, the handler closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(handler.isFinishing());

        fromPage(web, "{\"methodId\":\"execute_extend_func\",\"identifier\":\"cb3\",\"reqData\":{\"methodId\":\"openNativePay\","
                + "\"methodKey\":\"alipay\",\"methodParams\":\"{\\\"url\\\":\\\"alipays://platformapi/startApp?order=2\\\"}\"}}");
        handler = Robolectric.buildActivity(UniHandleUrlActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        Intent alipay = shadowOf(handler).getNextStartedActivity();
        assertEquals("alipays://platformapi/startApp?order=2", alipay.getDataString());
        // The pay-app intent carries CATEGORY_BROWSABLE, as links opened from web content do.
        assertTrue(alipay.hasCategory(Intent.CATEGORY_BROWSABLE));
    }
}
