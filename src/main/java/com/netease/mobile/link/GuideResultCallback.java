/*
 * Handles the result of the guide query and decides which page, if any, the link activity shows
 * next. A failed query hides loading and finishes the flow with a result code. A successful query
 * in the GuideInLogin scene branches on the guide response held by the MobileLinkManager
 * singleton: forced guide, non-forced guide with a skip timer, guide-switch page, or finishing
 * with the manager's result code. Other scenes choose, in order, role upgrade, silent login, phone
 * linking, or the plain status page.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;

import com.netease.mobile.link.relatelogin.CheckGuideResp;

public final class GuideResultCallback implements DebugLog<GuideQueryResult> {

    public final MobileLinkActivity activity;
    public final LoginScene scene;

    public GuideResultCallback(MobileLinkActivity activity, LoginScene scene) {
        this.activity = activity;
        this.scene = scene;
    }

    @Override
    public final void onResult(ApiResult<GuideQueryResult> response) {

        if (response.success) {
            //调用查询指引成功
            if (scene == LoginScene.GuideInLogin) {
                // The guide details are read from the manager singleton, not from response.data.
                CheckGuideResp guideResp = MobileLinkManager.getInstance().guideResp;
                if (guideResp.isForceGuide()) {
                    //强引导
                    MobileLinkManager.getInstance().setSilentLogin(false);
                    activity.showGuidePage();
                } else if (guideResp.isNonForceGuide()) {
                    //非强引导
                    NonForceGuideTimer timer = NonForceGuideTimer.getInstance();
                    View skipView = activity.findViewById(R.id.tv_mobile_link__skip);
                    int skipTime = guideResp.skipTime;
                    SkipClickListener skipListener = new SkipClickListener(activity);
                    // The timer singleton is locked while it is reset and refilled, so the
                    // activity, skip view, click listener and skip time change as one step for
                    // other code that locks it.
                    synchronized (timer) {
                        MobileLinkLog.debug("MobileLink", "NonForceGuideTimer init");
                        // reset is called before the new fields are assigned, so whatever it
                        // clears cannot overwrite them.
                        timer.reset();
                        timer.activity = activity;
                        timer.skipView = skipView;
                        skipView.setOnClickListener(skipListener);
                        timer.skipTime = skipTime;
                    }
                    activity.showGuidePage();

                } else if (guideResp.isGuideSwitch()) {
                    //显示指引开关页面
                    LoadingManager.getInstance().hide();
                    activity.showContent();
                    activity.navigator.navigate(new PageInfo(LoginScene.GuideInLogin, GuideSwitchPage.class.getName(),"",activity.callback));
                } else {
                    //返回默认结果
                    LoadingManager.getInstance().hide();

                    // No guide type matched, so the flow ends here with the result code stored on
                    // the manager.
                    activity.callback.onFinish(MobileLinkManager.getInstance().getResultCode());
                }
            } else {
                LinkInfo linkInfo = MobileLinkManager.getInstance().linkInfo;
                // Role upgrade is checked first and needs both the config flag and roleStatus 3,
                // so it wins even when linkStatus is 7.
                if (MobileLinkManager.getInstance().getConfig().roleUpgradeEnabled && linkInfo.roleStatus==3){
                    LoadingManager.getInstance().hide();
                    activity.navigator.navigate(PageFactory.createStatusPage(LoginScene.RoleUpgrade,activity.callback));
                }else if (MobileLinkManager.getInstance().linkInfo.linkStatus == 7) {
                    LoadingManager.getInstance().hide();
                    MobileLinkManager.getInstance().setSilentLogin(true);
                    activity.navigator.navigate(new PageInfo(scene,SilentLoginPage.class.getName(),"",activity.callback));
                    return;
                } else if (MobileLinkManager.getInstance().needLinkPhone()) {
                    //进行绑定手机号
                    MobileLinkManager.getInstance().setSilentLogin(false);
                    // LoginScene.Link is a shared static value, so copying a non-empty source onto
                    // it also changes what later users of Link see; an empty source leaves its
                    // earlier value in place.
                    LoginScene linkScene = LoginScene.Link;
                    if (!TextUtils.isEmpty(scene.source)) {
                        linkScene.source = scene.source;
                    }
                    MobileLinkLog
                            .debug("MobileLink", "startLinkPhone: " + linkScene);
                    LinkInfo linkSceneLinkInfo = MobileLinkManager.getInstance().linkInfo;
                    // YD auth runs only when the config enables it and the manager reports it
                    // ready; otherwise loading is hidden and the user goes to the help page when
                    // no phone is known, or to the verify page when one is.
                    if (MobileLinkManager.getInstance().getConfig().isYdEnabled() && MobileLinkManager.getInstance().isYdReady()) {
                        MobileLinkLog
                                .debug("MobileLink", "startLinkPhone: YD is available");
                        YdAuthListener listener = new YdAuthListener(activity,
                                linkSceneLinkInfo);
                        YdAuthHelper auth = new YdAuthHelper(activity, listener);
                        auth.start();
                    } else {
                        MobileLinkLog
                                .debug("MobileLink", "startLinkPhone: YD is not available");
                        LoadingManager.getInstance().hide();
                        if (TextUtils.isEmpty(linkSceneLinkInfo.phone)) {
                            activity.navigator.navigate(PageFactory.createHelpPage(linkScene, "", activity.callback));
                        } else {
                            activity.navigator.navigate(PageFactory.createVerifyPage(linkScene, "", activity.callback));
                        }
                    }
                } else {
                    // 通用登录
                    LoadingManager.getInstance().hide();
                    // In the Status scene, a link that needs verification and is not yet verified
                    // goes to the Status_Verify page with silent login turned off; every other
                    // case shows the status page for the current scene.
                    if (scene == LoginScene.Status&&MobileLinkManager.getInstance().linkInfo.needVerify&&!MobileLinkManager.getInstance().verified){
                        MobileLinkManager.getInstance().setSilentLogin(false);
                        activity.navigator.navigate(PageFactory.createStatusPage(LoginScene.Status_Verify,activity.callback));

                    }else{
                        activity.navigator.navigate(PageFactory.createStatusPage(scene,activity.callback));

                    }
                }
            }
        } else {
            //调用查询指引失败
            LoadingManager.getInstance().hide();
            // For example, errorType 3 finishes with 103, and any other failure finishes with 102.
            activity.callback.onFinish(response.errorType== 3?103:102);
        }
    }
}
