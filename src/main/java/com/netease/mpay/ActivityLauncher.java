/*
 * Opens the SDK's pages by starting the host activity that an ActivityType names and letting that
 * host rebuild the page from its intent. launch builds the intent from the page's data and launch
 * options and marks it with the type; the host then calls ActivityType.fromActivity, which reads
 * the type back and constructs the page class by reflection. register and onResumed keep a shared,
 * synchronized list of weak references to open pages, ordered so the page resumed most recently is
 * last. launch must write the type into the intent before fromActivity can find a page, and a type
 * without a page class yields none.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentKey;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Opens the SDK's pages. A page (a BasePage) runs inside one of the SDK's host activities; the
 * intent names the page by its ActivityType, whose ordinal travels in the intent, and the host
 * creates the page from it.
 */
public class ActivityLauncher {

    /** How a page is opened: fullscreen, or inside the game's window. */
    public static class LaunchOptions {
        /**
         * Read only by launch, which copies it into the extras under IntentKey.FULLSCREEN; a
         * launch given no options leaves that key out entirely rather than writing false.
         */
        public final boolean fullscreen;

        public LaunchOptions(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }
    }

    /** The SDK's pages: the host activity each runs in, and its page class (null: none yet). */
    public enum ActivityType {
        /**
         * Constants map to pages only through their host and page classes; two constants may share
         * a page class, as this one and HuaBeiActivity both build AlipayActivity, and differ only
         * in the type the intent carries.
         */
        AlipayActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.AlipayActivity.class),
        AlipayVerifyActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.realname.activity.AlipayVerifyActivity.class),
        AppealActivity(com.netease.mpay.login.activity.MpayLoginActionBarActivity.class, com.netease.mpay.login.activity.AppealActivity.class),
        AppleLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.AppleLoginActivity.class),
        BankCardPayActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.ServerPayActivity.class),
        BattleNetGetCredentialsActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.BattleNetAccountActivity.class),
        BattleNetLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.BattleNetLoginActivity.class),
        BindActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.PhoneLoginActivity.class),
        CBGLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.outauth.CbgLoginActivity.class),
        DaShenLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.DaShenLoginActivity.class),
        DouYinGetCredentialsActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.DouYinCredentialsActivity.class),
        DouYinLogin2Activity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.DouYinLoginActivity.class),
        DouYinLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.DouYinAuthActivity.class),
        DouyinPayActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.DouyinPayActivity.class),
        EcardActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.EcardWebPayActivity.class),
        EcardDepositActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.EcardDepositActivity.class),
        EnterMobile2Activity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.Mobile2LoginController.class),
        EnterMobileActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.DebugLog.class),
        EpayActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.EpayActivity.class),
        /**
         * No page class: launch still starts the pay host, but fromActivity returns null for this
         * type, so the host gets no page to run.
         */
        ExitDialogActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, null),
        FacebookLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.extras.FacebookLoginFragment.class),
        GoogleLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.extras.GoogleLoginActivity.class),
        HuaBeiActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.AlipayActivity.class),
        KKLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.KkLoginActivity.class),
        LoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.LoginPresenter2.class),
        McardActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.McardPayActivity.class),
        McardDepositActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.McardDepositActivity.class),
        MoWangLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.MAuthActivity.class),
        Mobile2LoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.CaptchaLoginActivity.class),
        MobileDisabledActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.MobileDisabledActivity.class),
        MobileLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.SmsLoginActivity.class),
        MobileRelatedLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.VerifyLoginActivity.class),
        MobileSetPassActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.LoginActivity.class),
        MobileVerifyActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.CaptchaLoginProcess.class),
        NetTestActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.NetTestPage.class),
        OAuthPullSelfActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.FinishPage.class),
        PayChannelQrCodeActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.QrCodePayActivity.class),
        PayResult2Activity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.PayResultActivity2.class),
        PayResultActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.PayResultActivity.class),
        PermissionActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.PermissionPresenter.class),
        ContentPermissionActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.GuestRecoverActivity.class),
        PaymentManageActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.PaymentManageActivity.class),
        QQLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.QQLoginActivity.class),
        QrCodeLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.QrLoginActivity.class),
        RegistrationActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.RegistrationActivity.class),
        RoleBindLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.LoginPresenter.class),
        // a scanned code's page (and the H5 link's login code)
        ScanCodeActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.codescanner.ScanCodePresenter.class),
        ScanCodeLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.codescanner.ScanCodeOtherLoginPresenter.class),
        ScanCodePayActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.codescanner.ScanCodeLoginController.class),
        SelectDepositAmountActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.DepositAmountPresenter.class),
        SelectDepositChannelActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.DepositActivity.class),
        SelectPayChannel2Activity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.Checkstand2Activity.class),
        SelectPayChannel3Activity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.SelectPayChannel3Activity.class),
        SelectPayChannelActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.CheckStandActivity.class),
        SelectPlatformActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.SelectPlatformActivity.class),
        SetRealnameNativeActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.realname.activity.SetRealnameNativeActivity.class),
        SignChannelSelectActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.signpay.SimpleSignPayController.class),
        SignPayActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.signpay.SignPayFlowController.class),
        SignPayChannelActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.signpay.SignPayController.class),
        SignPayDispatchPayChannelActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.signpay.SignPayChannelHandler.class),
        SignPayDispatchQrCodeActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.signpay.SignPayQrCodeHandler.class),
        SignPayLoadResultActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.signpay.SignPayLoadResultHandler.class),
        SignPayQrCodeActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.signpay.QrSignPay.class),
        TapTapLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.TapTapLoginActivity.class),
        TenpayActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.OrderPayActivity.class),
        UrsLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.UrsLoginActivity.class),
        UrsOAuthLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.NeteaseOauthLoginActivity.class),
        UserCenterActivity(com.netease.mpay.usercenter.activity.MpayUserCenterActivity.class, com.netease.mpay.usercenter.activity.UserCenterPresenter.class),
        UserMessageCenter2Activity(com.netease.mpay.usercenter.activity.MpayUserCenterActivity.class, com.netease.mpay.usercenter.activity.UserMessageListActivity.class),
        UserMessageDetailActivity(com.netease.mpay.usercenter.activity.MpayUserCenterActivity.class, com.netease.mpay.usercenter.activity.UserMessageDetailActivity.class),
        WebLinksActivity(com.netease.mpay.login.activity.MpayLoginActionBarActivity.class, com.netease.mpay.WebLinksHandler.class),
        WeiboSSOLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.WeiboSsoLoginActivity.class),
        WeixinGetCredentialsActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.WeixinLoginActivity.class),
        WeixinLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.WeixinOAuthLoginActivity.class),
        WeixinPayActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.WeixinH5PayActivity.class),
        WxQrCodeLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.WxQrCodeLoginActivity.class),
        YiXinLoginActivity(com.netease.mpay.login.activity.MpayLoginActivity.class, com.netease.mpay.login.activity.YixinLoginActivity.class),
        /**
         * The semicolon ends the constants; a new page needs a constant here with its host and
         * page class, and a page class that fromActivity can construct.
         */
        YunShanFuPayActivity(com.netease.mpay.pay.activity.MpayPayActivity.class, com.netease.mpay.pay.activity.YunShanFuPayActivity.class);


        /**
         * The activity class that launch targets with its explicit intent; every constant gives
         * one of the SDK's host activities, so many types share a host.
         */
        private final Class<? extends Activity> host;
        /**
         * Must have a public constructor taking a FragmentActivity, because fromActivity finds it
         * with getConstructor; null marks a type with no page.
         */
        private final Class<? extends BasePage> page;

        ActivityType(Class<? extends Activity> host, Class<? extends BasePage> page) {
            this.host = host;
            this.page = page;
        }

        /**
         * Shared by all types and guarded by the class lock of the synchronized methods; weak
         * references let a closed page be collected, and cleared entries are pruned only when
         * onResumed walks the list.
         */
        private static final ArrayList<WeakReference<BasePage>> pages = new ArrayList<WeakReference<BasePage>>();

        /** The page that the host's intent names, or null if it names none. */
        public static BasePage fromActivity(FragmentActivity host) {
            // A null type, or a type whose page class is null such as ExitDialogActivity, ends
            // here with null, so callers must handle a host with no page.
            ActivityType type = IntentData.getActivityClass(host.getIntent());
            if (type == null || type.page == null) {
                return null;
            }
            try {
                // getConstructor sees only public constructors; a missing one, an abstract class
                // or an exception thrown by the constructor (wrapped in InvocationTargetException)
                // all land in the catch below.
                return type.page.getConstructor(FragmentActivity.class).newInstance(host);
            } catch (ReflectiveOperationException e) {
                // The failure is logged and the host gets null, just as for a type with no page,
                // so a broken page class shows up only in the log.
                Logger2.logException(e);
                return null;
            }
        }

        /** Keeps the pages that are open, the latest resumed last. */
        public static synchronized void register(BasePage page) {
            // Appends without checking for the page or for cleared entries, so registering the
            // same page twice leaves two entries until its next onResumed.
            pages.add(new WeakReference<BasePage>(page));
        }

        /**
         * Both methods lock ActivityType.class, so a register from one thread and this reordering
         * never interleave on the list.
         */
        public static synchronized void onResumed(BasePage page, boolean fromPause) {
            // One pass drops both the entries whose page was collected and any earlier entry for
            // this page, so the page ends up listed once. Example: [A, B, C] with B resumed and A
            // collected becomes [C] here, then [C, B] after the append.
            for (Iterator<WeakReference<BasePage>> it = pages.iterator(); it.hasNext(); ) {
                BasePage open = it.next().get();
                if (open == null || open == page) {
                    // Removing through the iterator, not the list, avoids a
                    // ConcurrentModificationException in this loop.
                    it.remove();
                }
            }
            // Appended last, so the list's tail is the page resumed most recently; a page never
            // registered is added here as well.
            pages.add(new WeakReference<BasePage>(page));
        }
    }

    /** Opens the page with its data; with a request code, its result comes back to the caller. */
    public static void launch(Activity activity, ActivityType type, IntentData data, LaunchOptions options, Integer requestCode) {
        // Explicit intent to the type's host activity; the page itself is not named by class here,
        // only through the type added below.
        Intent intent = new Intent(activity, type.host);
        // Null data gives an empty bundle, so only the fullscreen flag (when options are given)
        // and the type are added for the host.
        Bundle extras = data != null ? data.toBundle() : new Bundle();
        if (options != null) {
            // Written into the bundle before putExtras copies it, so it travels with the data's
            // own extras.
            IntentData.putBoolean(extras, IntentKey.FULLSCREEN, options.fullscreen);
        }
        intent.putExtras(extras);
        // Added after the extras, directly on the intent; fromActivity reads it back in the host
        // to pick the page class.
        IntentData.putActivityClass(intent, type);
        // With a code the caller's onActivityResult hears the page's result; Android only returns
        // a result for codes of zero or more. Without one the page starts with no result sent
        // back.
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
