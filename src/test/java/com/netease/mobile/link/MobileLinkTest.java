/*
 * Drives the phone binding end to end under Robolectric, with a local BindMobileServer as the
 * account server and a Game as the host. Each test sets up the server's account and config, calls
 * bindMobile through ntExtendFunc or starts the guide check, then builds the MobileLinkActivity
 * that was started. It moves through pages by reading flow.navigator's current page, and ends with
 * the onExtendFuncCall reply the game gets. The main looper is idled by hand throughout, so posted
 * and delayed UI work runs only when a helper advances it.
 */
package com.netease.mobile.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.relatelogin.UserConfig;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.ntunisdk.base.Game;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.BindMobileServer;
import localserver.CarrierServer;

/** The phone binding, as the game calls it (bindMobile) and as the login SDK's guide check starts it. */
@RunWith(RobolectricTestRunner.class)
public class MobileLinkTest {
    /**
     * A fresh server for each test; stop() shuts it, and failures() stops it early to make it
     * unreachable.
     */
    private BindMobileServer server;
    private Game game;
    /**
     * The activity of the latest flow; startFlow replaces it, and view, text and click all read
     * its current page.
     */
    private MobileLinkActivity flow;

    @Before
    public void start() throws Exception {
        // Created first because its url becomes CHANNEL_BIND_MOBILE_HOST.
        server = new BindMobileServer();
        game = new Game();
        GamerInterface sdk = game.sdk();
        sdk.setPropStr("JF_GAMEID", "g1");
        sdk.setPropStr("CHANNEL_BIND_MOBILE_HOST", server.url());
        // what the game server's login check hands the UniSDK: the account and the login SDK's login data
        login("{\"sdkuid\":\"u1\"}");
        // MobileLink.getInst() is reached from every test, so the handler guideInLogin installs is
        // cleared here rather than left for the next test.
        MobileLink.getInst().setRelatedLoginHandler(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The carrier's server for a China Mobile SIM whose number is 13700001111. */
    private CarrierServer mobileCarrier() throws Exception {
        CarrierServer carrier = new CarrierServer("13700001111", 2);
        // QuickLogin's static addresses are pointed at the carrier server so that the one-tap
        // login talks to it.
        QuickLogin.serverUrl = carrier.url();
        QuickLogin.gatewayUrl = carrier.url() + "/gateway";
        // The bind server is given the carrier server as well, so both sides of the one-tap link
        // run locally.
        server.carrier = carrier;
        Context context = RuntimeEnvironment.getApplication();
        // Gives the shadowed TelephonyManager a SIM operator, so the device looks like it holds
        // that carrier's SIM.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        return carrier;
    }

    private void login(String chlSdkJson) throws Exception {
        // The login JSON carries username u1 and the login SDK's data; failures() passes "not
        // json" here to get the server's refusal.
        String json = new JSONObject().put("username", "u1").put("chl_sdk_json", chlSdkJson).toString();
        // Stored Base64-encoded with NO_WRAP, so the value holds no line breaks.
        game.sdk().setPropStr("UNISDK_LOGIN_JSON", Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    /** The channel's init, once the game's ids are set. */
    private void initChannel() {
        ((SdkBase) game.sdk()).getSdkInstMap().get("netease_bind_mobile").init(code -> assertEquals(0, code));
    }

    /** The game asks for the scene's flow, whose activity starts. */
    private void bindMobile(int scene) throws Exception {
        // The scene is sent as the LoginScene's ordinal, for example Link.ordinal().
        game.sdk().ntExtendFunc(new JSONObject().put("methodId", "bindMobile").put("scene", scene).toString());
        startFlow();
    }

    private void startFlow() {
        // Takes the next started intent off the game activity's queue; a null means no activity
        // was started, and the assert fails.
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertNotNull(intent);
        // setup() runs the activity through create, start and resume, so its first page can be
        // built.
        flow = Robolectric.buildActivity(MobileLinkActivity.class, intent).setup().get();
    }

    /** The flow's end, as the game gets it: code and bind status. */
    private String reply() throws Exception {
        // Up to 250 rounds, each idling the main looper and then polling the game for a callback;
        // if none comes, call stays null and call[0] throws.
        String[] call = null;
        for (int i = 0; i < 250 && call == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            call = game.poll(20);
        }
        assertEquals("onExtendFuncCall", call[0]);
        JSONObject reply = new JSONObject(call[1]);
        // Gives "code bindStatus", for example "0 1" for a finished link with bind status 1.
        return reply.getInt("code") + " " + reply.getInt("bindStatus");
    }

    /**
     * Checks the condition before each 20 ms sleep, so a condition that already holds returns at
     * once; otherwise it gives up after 250 rounds, about five seconds, and the assert fails.
     */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void settleOn(Class<? extends BasePage> page) throws InterruptedException {
        settle(() -> page.isInstance(flow.navigator.current()));
    }

    private View view(int id) {
        // Looks only in the current page's view, so an id from another page gives null.
        return flow.navigator.current().view.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        // Advances the main looper's clock by a second, so delayed tasks have run before the
        // click; the idle after it runs what the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void settleToast(String text) throws InterruptedException {
        // Reads the text of the latest toast, so an earlier toast with the same text would also
        // satisfy it.
        settle(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void linkPhoneBySmsCode() throws Exception {
        initChannel();
        bindMobile(LoginScene.Link.ordinal());
        // no phone known: the help page, then the phone's page
        settleOn(HelpPage.class);
        click(R.id.btn_mobile_link__link_phone);
        LinkController page = (LinkController) flow.navigator.current();
        // Ten digits: the page refuses them with a toast and sends nothing; the eleven-digit
        // number that follows is accepted.
        page.phoneInputBox.input.setText("1380013800");
        click(R.id.mobile_link__get_sms);
        settleToast("invalid phone");
        page.phoneInputBox.input.setText("13800138000");
        click(R.id.mobile_link__get_sms);
        // Waits until the server holds the code for that number and the button shows the start of
        // its countdown.
        settle(() -> server.smsOf("13800138000") != null && "60s".equals(page.smsBox.getSmsButton.getText().toString()));
        // The SMS button stays unclickable while the countdown runs.
        assertFalse(page.smsBox.getSmsButton.isClickable());

        // the code typed in the floating editor links the phone
        click(R.id.mobile_link__sms);
        // Tapping the SMS field opens a dialog, and the code is typed into its editor instead of
        // the page's field.
        EditText editor = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mobile_link__input_editor);
        editor.setText(server.smsOf("13800138000"));
        ShadowDialog.getLatestDialog().findViewById(R.id.mobile_link__input_button).performClick();
        settleOn(ResultPage.class);
        // The result shows the number with its middle four digits masked.
        assertEquals("已关联手机138****8000", text(R.id.tv_mobile_link__msg));
        click(R.id.btn_mobile_link__confirm);
        // The confirm ends the flow, and the game gets code 0 with bind status 1.
        assertEquals("0 1", reply());
        // The server's account now holds the full number.
        assertEquals("13800138000", server.account("u1").mobile);
    }

    @Test
    public void floatingEditorClosesWithTheKeyboard() throws Exception {
        initChannel();
        bindMobile(LoginScene.Link.ordinal());
        settleOn(HelpPage.class);
        click(R.id.btn_mobile_link__link_phone);
        // Tapping the phone field opens the floating editor's dialog.
        click(R.id.mobile_link__phone);
        android.app.Dialog editor = ShadowDialog.getLatestDialog();
        View window = editor.getWindow().getDecorView();
        int screen = window.getResources().getDisplayMetrics().heightPixels;
        // the keyboard comes up (the window ends well above the screen's bottom), then goes: the editor closes
        window.layout(0, 0, 100, screen / 2);
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A window that ends well above the bottom of the screen counts as the keyboard being up,
        // so the editor stays open.
        assertTrue(editor.isShowing());
        // Full height again means the keyboard is gone; the editor closes and FePresentController
        // drops its present handle.
        window.layout(0, 0, 100, screen);
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(editor.isShowing());
        assertEquals(null, FePresentController.getInstance().presentHandle);
    }

    @Test
    public void verifyLinkedPhoneBySmsWithCountdown() throws Exception {
        // The server's account: a linked number that must be verified, which the Verify scene
        // shows first.
        BindMobileServer.Account account = server.account("u1");
        account.mobile = "13912345678";
        account.linkStatus = 1;
        account.needVerify = true;
        initChannel();
        bindMobile(LoginScene.Verify.ordinal());
        settleOn(VerifyStatusPage.class);
        assertEquals("请验证关联手机139****5678", text(R.id.tv_mobile_link__current_phone));
        click(R.id.btn_mobile_link__confirm);
        SmsVerifyFragment page = (SmsVerifyFragment) flow.navigator.current();
        assertEquals("验证码将发送至139****5678", text(R.id.tv_mobile_link__history_phone));
        click(R.id.mobile_link__get_sms);
        // Trace of the countdown: 60s when sent, 30s after thirty seconds, and after thirty-one
        // more it has passed zero, so the button shows the resend text and is clickable again.
        settle(() -> "60s".equals(page.smsBox.getSmsButton.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30s", page.smsBox.getSmsButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("重新发送", page.smsBox.getSmsButton.getText().toString());
        assertTrue(page.smsBox.getSmsButton.isClickable());

        // A wrong code keeps the page and shows the server's toast; the right code then reaches
        // the result page.
        page.smsBox.editText.setText("x");
        click(R.id.btn_mobile_link__confirm);
        settleToast("wrong code");
        page.smsBox.editText.setText(server.smsOf("13912345678"));
        click(R.id.btn_mobile_link__confirm);
        settleOn(ResultPage.class);
        // The server clears needVerify once the code matches.
        assertFalse(account.needVerify);
        // Backing out of the result page still sends the game code 0 with bind status 1.
        flow.onBackPressed();
        assertEquals("0 1", reply());
    }

    @Test
    public void linkThisPhoneInOneTap() throws Exception {
        CarrierServer carrier = mobileCarrier();
        // Enables the one-tap link and names a protocol for the carrier under "cm", with a title
        // and a page on the local server.
        server.config.put("yd_enabled", true).put("protocols", new JSONObject().put("cm",
                new JSONObject().put("title", "《认证服务条款》").put("url", server.url() + "/protocol")));
        game.sdk().setPropStr("ONE_PASSID", "business-link");
        // the channel's init prefetches the device's number
        initChannel();
        // The channel's init prefetches the number in the background; bindMobile waits until it is
        // ready so that the one-tap page is chosen.
        settle(() -> MobileLinkManager.getInstance().isYdReady());
        bindMobile(LoginScene.Link.ordinal());
        settleOn(YdPhoneFragment.class);
        // The prefetched number is shown masked.
        assertEquals("本机号码：137****1111", text(R.id.tv_mobile_link__current_phone));
        click(R.id.btn_mobile_link__confirm);
        // Confirming before the protocol box is ticked only shows a toast.
        settleToast("请先阅读并同意协议");

        // the carrier's protocol in a web page, and back
        TextView protocol = (TextView) view(R.id.mobile_link__protocol);
        // The protocol text is the fixed prefix followed by the configured title.
        assertEquals("我已阅读并同意《认证服务条款》", protocol.getText().toString());
        Spanned spanned = (Spanned) protocol.getText();
        // Clicking the first clickable span, the title, opens the protocol's url in the web page.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(protocol);
        settleOn(WebPageFragment.class);
        assertEquals(server.url() + "/protocol", shadowOf((android.webkit.WebView) view(R.id.mobile_link__web)).getLastLoadedUrl());
        // The web page's home action returns to the one-tap page.
        click(R.id.mobile_link__action_home);
        settleOn(YdPhoneFragment.class);

        // Tapping the checkbox area ticks the toggle, so the next confirm goes through.
        click(R.id.ll_mobile_link__checkbox_area);
        assertTrue(((ToggleButton) view(R.id.mobile_link__checkbox)).isChecked());
        click(R.id.btn_mobile_link__confirm);
        settleOn(ResultPage.class);
        assertEquals("已关联手机137****1111", text(R.id.tv_mobile_link__msg));
        click(R.id.btn_mobile_link__confirm);
        // The carrier server is stopped before the reply is read.
        carrier.stop();
        assertEquals("0 1", reply());
        assertEquals("13700001111", server.account("u1").mobile);
    }

    @Test
    public void oneTapPageWithoutACarrierProtocol() throws Exception {
        CarrierServer carrier = mobileCarrier();
        // the server names no protocol for the carrier
        server.config.put("yd_enabled", true);
        game.sdk().setPropStr("ONE_PASSID", "business-link");
        initChannel();
        settle(() -> MobileLinkManager.getInstance().isYdReady());
        bindMobile(LoginScene.Link.ordinal());
        settleOn(YdPhoneFragment.class);
        assertEquals("我已阅读并同意", text(R.id.mobile_link__protocol));
        carrier.stop();
    }

    @Test
    public void pagesThatTheAccountsPhonePicks() throws Exception {
        // A linked account, so Status shows the number instead of the help page.
        BindMobileServer.Account account = server.account("u1");
        account.mobile = "13800138000";
        account.linkStatus = 1;
        initChannel();
        // a linked phone: its status, and its change, which goes back to it
        bindMobile(LoginScene.Status.ordinal());
        settleOn(StatusPage.class);
        assertEquals("当前关联手机：138****8000", text(R.id.tv_mobile_link__current_phone));
        // The related-login row stays hidden while no RelatedLoginHandler is set, as start()
        // leaves it.
        assertEquals(View.GONE, view(R.id.ll_mobile_link__related_login).getVisibility());
        click(R.id.btn_mobile_link__link_phone);
        settleOn(UpdatePage.class);
        // Cancelling the change page goes back to the status page.
        click(R.id.btn_mobile_link__cancel);
        settleOn(StatusPage.class);
        // Confirming the status page ends the flow.
        click(R.id.btn_mobile_link__confirm);
        assertEquals("0 1", reply());

        // a forced change cannot be put off; a change by SMS where the game asks for it
        server.config.put("update_style", 2);
        bindMobile(LoginScene.ForceUpdate.ordinal());
        settleOn(UpdatePage.class);
        assertEquals(View.GONE, view(R.id.btn_mobile_link__cancel).getVisibility());
        flow.onBackPressed();
        assertEquals("0 1", reply());
        bindMobile(LoginScene.Update.ordinal());
        // With the same style, the Update scene opens the SMS change page.
        settleOn(SmsUpdatePage.class);
        flow.onBackPressed();
        assertEquals("0 1", reply());

        // the role's upgrade comes first; a silent login ends at once
        server.config.put("role_upgrade_enabled", true);
        // With role upgrades on and this role status, the Link scene opens the role's upgrade page
        // before the link page.
        account.roleStatus = 3;
        bindMobile(LoginScene.Link.ordinal());
        settleOn(RoleUpgradePage.class);
        click(R.id.btn_mobile_link__link_phone);
        settleOn(LinkController.class);
        // Back from the link page returns to the upgrade page; back again ends the flow.
        flow.onBackPressed();
        settleOn(RoleUpgradePage.class);
        flow.onBackPressed();
        assertEquals("0 1", reply());
        account.roleStatus = 0;
        // This link status makes the flow end at once with no page built, so reply() is read
        // without startFlow, and a toast names the masked number.
        account.linkStatus = 7;
        bindMobile(LoginScene.Link.ordinal());
        assertEquals("0 7", reply());
        assertEquals("已通过关联手机138****8000登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideInLogin() throws Exception {
        initChannel();
        // The handler parses this object on each guide check, so each put below changes what the
        // next check sees; keys already set stay unless they are replaced.
        JSONObject guide = new JSONObject();
        // Holds, in order, the handler's "related login" strings and the Boolean that the login's
        // callback gets.
        BlockingQueue<Object> calls = new LinkedBlockingQueue<>();
        // the login SDK's handler, which answers its server's guide
        MobileLink.getInst().setRelatedLoginHandler(new RelatedLoginHandler() {
            @Override
            public void checkGuideInLogin(RelatedLoginCallback callback) {
                callback.onSuccess(CheckGuideResp.parse(guide));
            }

            @Override
            public UserConfig getUserConfig() {
                return new UserConfig(false, false, false, false);
            }

            @Override
            public void openMobileDisabledPage(String urlPath, RelatedLoginCallback callback) {
            }

            @Override
            public void syncUserRelatedLoginInfo() {
            }

            @Override
            public void updateRelatedLoginStatus(boolean enable, String scene, android.app.Activity activity, RelatedLoginCallback callback) {
                calls.add("related login " + enable);
                callback.onSuccess(null);
            }
        });
        UserData user = new UserData("u1", "{\"sdkuid\":\"u1\"}", "", "0", null);

        // a force guide's page: closed, the login stops
        guide.put("guide_type", 2).put("url", server.url() + "/guide");
        // calls::add is the login's callback, so its true or false lands in calls.
        MobileLink.getInst().checkGuideInLogin(user, calls::add);
        startFlow();
        settleOn(WebPageFragment.class);
        android.webkit.WebView web = (android.webkit.WebView) view(R.id.mobile_link__web);
        assertEquals(server.url() + "/guide", shadowOf(web).getLastLoadedUrl());
        // A force guide hides the home action, so the only way out is the page's close.
        assertEquals(View.GONE, view(R.id.mobile_link__action_home).getVisibility());
        Object bridge = shadowOf(web).getJavascriptInterface("mobileLink");
        // getMethod finds only public methods; setAccessible lets invoke reach close even where
        // the bridge's class is not public.
        java.lang.reflect.Method close = bridge.getClass().getMethod("close");
        close.setAccessible(true);
        close.invoke(bridge);
        settle(() -> !calls.isEmpty());
        // Closing a force guide tells the login to stop with false.
        assertEquals(false, calls.poll());

        // a non-force guide's page, skipped once its time is over
        guide.put("guide_type", 1).put("skip_time", 3);
        MobileLink.getInst().checkGuideInLogin(user, calls::add);
        startFlow();
        settleOn(WebPageFragment.class);
        TextView skip = (TextView) flow.findViewById(R.id.tv_mobile_link__skip);
        // Half a second in, the label counts three seconds and skip is disabled; three seconds
        // more and it reads as a plain skip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("3秒后可跳过", skip.getText().toString());
        assertFalse(skip.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("跳过", skip.getText().toString());
        skip.performClick();
        // Skipping lets the login go on with true.
        assertEquals(true, calls.poll(5, TimeUnit.SECONDS));

        // the related login's switch, turned on
        guide.put("guide_type", 0).put("guide_switch", true);
        MobileLink.getInst().checkGuideInLogin(user, calls::add);
        startFlow();
        settleOn(GuideSwitchPage.class);
        ((ToggleButton) view(R.id.tb_mobile_link__related_login_switch)).setChecked(true);
        click(R.id.btn_mobile_link__confirm);
        // Confirming first asks the handler to turn related login on, then gives the login true,
        // in that order.
        assertEquals("related login true", calls.poll(5, TimeUnit.SECONDS));
        assertEquals(true, calls.poll(5, TimeUnit.SECONDS));

        // no guide: the login goes on
        guide.put("guide_switch", false);
        MobileLink.getInst().checkGuideInLogin(user, calls::add);
        startFlow();
        settle(() -> !calls.isEmpty());
        assertEquals(true, calls.poll());
        assertTrue(flow.isFinishing());
    }

    @Test
    public void failures() throws Exception {
        initChannel();
        // the server refuses the login data (103); the server cannot be reached (102); no login at all (2)
        login("not json");
        // The bindMobile helper still expects an activity to start in both failing cases.
        bindMobile(LoginScene.Status.ordinal());
        assertEquals("103 0", reply());
        login("{\"sdkuid\":\"u1\"}");
        // Stopping the server early leaves the address unreachable; stop() after the test calls it
        // again.
        server.stop();
        bindMobile(LoginScene.Status.ordinal());
        assertEquals("102 0", reply());
        game.sdk().setPropStr("UNISDK_LOGIN_JSON", "");
        // Called directly rather than through bindMobile, since the test does not expect an
        // activity to start here.
        game.sdk().ntExtendFunc("{\"methodId\":\"bindMobile\",\"scene\":0}");
        assertEquals("2 0", reply());
    }
}
