package com.netease.mobile.link;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mobile.link.relatelogin.CheckGuideResp;

/**
 * The host of a flow's pages. It asks the server for the account's phone and the game's settings, and the answer
 * picks the first page (GuideResultCallback); the flow's end finishes it and goes to the flow's listener.
 */
public class MobileLinkActivity extends Activity {
    static final String EXTRA_SCENE = "scene";

    public Navigator navigator;
    public LoginListener callback;
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_link__activity);
        final MobileLinkManager manager = MobileLinkManager.getInstance();
        final LoginListener listener = manager.listener;
        LoginScene scene = LoginScene.of(getIntent().getIntExtra(EXTRA_SCENE, 0));
        callback = new LoginListener() {
            @Override
            public void onFinish(int code) {
                if (finished) {
                    return;
                }
                finished = true;
                LoadingManager.getInstance().hide();
                NonForceGuideTimer.getInstance().reset();
                finish();
                if (listener != null) {
                    listener.onFinish(code);
                }
            }
        };
        navigator = new Navigator(this, (ViewGroup) findViewById(R.id.fl_mobile_link__fragment_content));
        // the login's guide shows only once the guide is known
        findViewById(R.id.mobile_link__content).setVisibility(scene == LoginScene.GuideInLogin ? View.INVISIBLE : View.VISIBLE);
        if (manager.userInfo == null) {
            callback.onFinish(2);
            return;
        }
        LoadingManager.getInstance().show(this);
        new GuideQueryTask(manager.userInfo, scene, new GuideResultCallback(this, scene)).start();
    }

    public void showContent() {
        findViewById(R.id.mobile_link__content).setVisibility(View.VISIBLE);
    }

    /** The login's guide page, with its skip button for a non-force guide. */
    public void showGuidePage() {
        LoadingManager.getInstance().hide();
        showContent();
        CheckGuideResp guide = MobileLinkManager.getInstance().guideResp;
        navigator.navigate(PageFactory.createWebPage(LoginScene.GuideInLogin, guide.url, "", callback));
        if (guide.isNonForceGuide()) {
            NonForceGuideTimer.getInstance().start();
        }
    }

    @Override
    public void onBackPressed() {
        BasePage page = navigator.current();
        if (page != null) {
            page.onBack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BasePage page = navigator.current();
        if (page != null) {
            page.onConfigChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closed by the system: the flow ends unfinished
        callback.onFinish(MobileLinkManager.getInstance().getResultCode());
    }
}
