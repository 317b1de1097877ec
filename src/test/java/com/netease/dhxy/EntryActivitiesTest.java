/*
 * Drives the app's entry activities with answers built the way each SDK delivers them: WeChat's
 * through its SDK's MMessageActV2 channel, and Yixin's and Douyin's as intents to the callback
 * component their requests named. Every answer passes through open, which checks that the target
 * is exported, then creates the activity and idles the main looper. Results are read from local
 * broadcasts caught by listen, from the activities the shadow application records as started, and
 * from the Game's UniSDK callbacks.
 */
package com.netease.dhxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.netease.dhxy.douyinapi.DouYinEntryActivity;
import com.netease.dhxy.wxapi.WXEntryActivity;
import com.netease.dhxy.wxapi.WXPayEntryActivity;
import com.netease.dhxy.yxapi.YXEntryActivity;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.auth.AuthResultBroadcaster;
import com.netease.ntunisdk.base.Game;
import com.netease.ntunisdk.base.ShareInfo;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.api.YXAPIFactory;

/**
 * The WeChat, Yixin and Douyin apps answer at the app's entry activities, as their SDKs deliver the answers; a
 * sign-in reaches mpay's login (the broadcast its login page waits for), a pay answer closes the entry so that
 * mpay's pay page resumes, and a Douyin answer reaches the game through the UniSDK. The WeChat SDK's classes carry
 * no stack map frames, which the JVM wants: Robolectric's loader rewrites them with frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class EntryActivitiesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void weChatSignInReachesMpayLogin() {
        // Collects every local broadcast on mpay's WeChat login action sent during the test.
        List<Intent> login = listen("com.netease.mpay.auth.WeixinAuthBroadCast");
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.code = "wx-code";
        // The answer's state is taken from mpay's StateValidator for this context.
        answer.state = new AuthResultBroadcaster.StateValidator(app).currentState();

        Activity entry = fromWeChat(answer, WXEntryActivity.class);
        assertEquals(1, login.size());
        // ERR_OK arrives as result 0, and content holds the WeChat code.
        assertEquals(0, login.get(0).getIntExtra("result", 1));
        assertEquals("wx-code", login.get(0).getStringExtra("content"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatPayAnswerClosesTheEntry() {
        List<Intent> login = listen("com.netease.mpay.auth.WeixinAuthBroadCast");
        PayResp answer = new PayResp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.prepayId = "prepay-1";

        assertTrue(fromWeChat(answer, WXPayEntryActivity.class).isFinishing());
        // A pay answer sends nothing on the login action.
        assertTrue(login.isEmpty());
    }

    @Test
    public void yixinSignInReachesMpayLogin() {
        List<Intent> login = listen("com.netease.mpay.auth.YiXinAuthBroadCast");
        // Registers im.yixin with the shadow package manager so the Yixin API finds that app
        // installed.
        install("im.yixin");
        // mpay's Yixin login sends its state as the transaction
        SendAuthToYX.Req request = new SendAuthToYX.Req();
        request.state = "yixin_login";
        request.transaction = new AuthResultBroadcaster.StateValidator(app).currentState();
        // sendRequest starts the Yixin app's activity; the shadow application records the intent
        // rather than launching anything.
        assertTrue(YXAPIFactory.createYXAPI(app, "yx-app").sendRequest(request));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // The request names the component Yixin should answer to, which must be YXEntryActivity.
        ComponentName entry = sent.getParcelableExtra(YXAPIFactory.EXTRA_CALLBACK);
        assertEquals(YXEntryActivity.class.getName(), entry.getClassName());
        // The reply carries response type 2, error 0 and the code, and echoes the transaction from
        // the request.
        Intent answer = new Intent().setComponent(entry).putExtra(YXAPIFactory.EXTRA_RESP_TYPE, 2)
                .putExtra(YXAPIFactory.EXTRA_ERROR_CODE, 0).putExtra(YXAPIFactory.EXTRA_CODE, "yx-code")
                .putExtra(YXAPIFactory.EXTRA_TRANSACTION, sent.getStringExtra(YXAPIFactory.EXTRA_TRANSACTION));
        open(YXEntryActivity.class, answer);
        assertEquals(1, login.size());
        assertEquals("yx-code", login.get(0).getStringExtra("content"));
    }

    /**
     * The game shares to Douyin and signs in to it; each answer reaches the game once, and the game comes back, with
     * mpay's Douyin key (mpay's entry reads the answer) and without it (the app's entry does).
     */
    @Test
    public void douyinAnswersReachTheGameOnce() throws Exception {
        // A new Game sets up the UniSDK; its calls to the game are read back with next and poll.
        Game game = new Game();
        install(DouYinOpenApiFactory.DOUYIN);
        // the netease channel's DOUYIN_CLIENT_KEY, which mpay's Douyin entry needs
        ChannelSupport.putParam(21, "dy-key");
        File picture = new File(app.getCacheDir(), "shot.png");
        assertTrue(picture.createNewFile());
        ShareInfo share = new ShareInfo();
        share.setShareChannel(302);
        share.setType("TYPE_IMAGE");
        share.setImage(picture.getPath());
        game.sdk().ntShare(share);
        // The share starts the Douyin app with a request; that intent is what fromDouyin answers.
        Intent post = shadowOf(game.activity.getApplication()).getNextStartedActivity();

        // The share is answered with type 4; the sign-in below uses type 2 with a code.
        Activity entry = fromDouyin(post, 4, null);
        assertEquals("true", game.next("onShareFinished"));
        assertTrue(entry.isFinishing());
        // After the answer, the game's AppActivity is started again.
        Intent back = shadowOf(game.activity.getApplication()).getNextStartedActivity();
        assertEquals(org.cocos2dx.lua.AppActivity.class.getName(), back.getComponent().getClassName());
        // No further activity was started, so the game was brought back only once.
        assertNull(shadowOf(game.activity.getApplication()).getNextStartedActivity());

        // The authorize call goes in as JSON through ntExtendFunc, and its answer comes back in an
        // onExtendFuncCall payload carrying methodId and authCode.
        game.sdk().ntExtendFunc("{\"methodId\":\"authorize\",\"scope\":\"user_info\"}");
        fromDouyin(shadowOf(game.activity.getApplication()).getNextStartedActivity(), 2, "dy-code");
        JSONObject authorize = new JSONObject(game.next("onExtendFuncCall"));
        assertEquals("authorize", authorize.getString("methodId"));
        assertEquals("dy-code", authorize.getString("authCode"));
        // Nothing more arrives within 300 ms: the code reached the game once.
        assertNull(game.poll(300));

        ChannelSupport.putParam(21, null);
        // Drops the activities started so far, so the next one read is the new share's request.
        shadowOf(game.activity.getApplication()).clearNextStartedActivities();
        game.sdk().ntShare(share);
        fromDouyin(shadowOf(game.activity.getApplication()).getNextStartedActivity(), 4, null);
        assertEquals("true", game.next("onShareFinished"));
        assertNull(game.poll(300));
        back = shadowOf(game.activity.getApplication()).getNextStartedActivity();
        assertEquals(org.cocos2dx.lua.AppActivity.class.getName(), back.getComponent().getClassName());
        assertNull(shadowOf(game.activity.getApplication()).getNextStartedActivity());
    }

    /**
     * LocalBroadcastManager delivers on the main looper, which open idles, so the list is filled
     * by the time a test checks it.
     */
    private List<Intent> listen(String action) {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    private void install(String packageName) {
        // A PackageInfo holding only the name is enough for the shadow package manager to list the
        // package.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** WeChat answers through its SDK's channel, which starts the entry activity with the answer. */
    private Activity fromWeChat(BaseResp answer, Class<? extends Activity> entry) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = new Bundle();
        // toBundle writes the answer's fields in the SDK's bundle format, which the entry reads
        // back.
        answer.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        args.content = "weixin://sendresp";
        // send starts the target activity; the started intent is checked for the right class and
        // then used to build it.
        assertTrue(MMessageActV2.send(app, args));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(entry.getName(), started.getComponent().getClassName());
        return open(entry, started);
    }

    /** The Douyin app answers the request at the entry activity it names. */
    private Activity fromDouyin(Intent request, int type, String authCode) {
        assertNotNull(request);
        // The answer goes to the callback component named in the request and echoes the request's
        // state; for a share the auth code extra is null.
        Intent answer = new Intent().setComponent(request.getParcelableExtra(DouYinOpenApiFactory.EXTRA_CALLBACK))
                .putExtra(DouYinOpenApiFactory.EXTRA_RESP_TYPE, type).putExtra(DouYinOpenApiFactory.EXTRA_ERROR_CODE, 0)
                .putExtra(DouYinOpenApiFactory.EXTRA_AUTH_CODE, authCode)
                .putExtra(DouYinOpenApiFactory.EXTRA_STATE, request.getStringExtra(DouYinOpenApiFactory.EXTRA_STATE));
        return open(DouYinEntryActivity.class, answer);
    }

    /** The other app starts the entry: the manifest declares it, exported. */
    private Activity open(Class<? extends Activity> entry, Intent answer) {
        try {
            // An entry the manifest does not export fails the test, and so does one it does not
            // declare.
            assertTrue(app.getPackageManager().getActivityInfo(answer.getComponent(), 0).exported);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        // setup takes the activity through create, start and resume; idling the main looper
        // afterwards lets posted work, such as broadcasts, finish before the checks.
        Activity activity = Robolectric.buildActivity(entry, answer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
