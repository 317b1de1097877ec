/*
 * Runs the web flow for a disabled mobile account. onCreate starts a MOBILE_DISABLED_VERIFY task
 * for the intent's scene. The page can ask for face detection through onGLFaceDetect. A passed
 * check reports the user id through verifyCallback and closes the window. A failed check calls
 * initLink, which fetches a fallback URL with a MOBILE_DISABLED_FACE_FAILED task and loads it into
 * the web view. linkLoaded ensures verifyCallback gets at most one onDialogFinish from
 * onDialogClosed.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.intent.PlainResultIntent;
import com.netease.mpay.intent.WebLinkIntentData;
import com.netease.mpay.realname.RealNameCallback;
import com.netease.mpay.realname.RealNameVerifier;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.webview.WebViewHandler;

public class MobileDisabledActivity extends WebViewHandler {

	/**
	 * Set to true once verifyCallback has been told of a success or a finished dialog. After that,
	 * onDialogClosed stops notifying it.
	 */
	private boolean linkLoaded;
	/**
	 * Set only after a URL has been loaded. If the fetch fails, or the web view or response is
	 * null, a later failure can start the fetch again.
	 */
	private boolean initLinkStarted;

	public MobileDisabledActivity(FragmentActivity activity) {
		super(activity);
	}

	private void initLink() {
		if (initLinkStarted) {
			return;
		}
		new ActionType2(this.activity, ((WebLinkIntentData) this.intentData).getGameId(), ((WebLinkIntentData) this.intentData).getUserType(), ActionType2.ActionKind.MOBILE_DISABLED_FACE_FAILED)
        .setScene(((WebLinkIntentData) this.intentData).scene)
        .setCallback(new TaskCallback() {
            public void onTokenReceived(TokenResp resp) {
                // A missing web view or response returns early and leaves initLinkStarted false.
                if(MobileDisabledActivity.this.webView == null || resp == null){
                    return;
                }
                Logger2.d("InitLinkTask:"+resp.url);
                MobileDisabledActivity.this.webView.loadUrl(resp.url);
                MobileDisabledActivity.this.initLinkStarted = true;
            }

            @Override
            public void onSuccess(Object result) {
                onTokenReceived((TokenResp) result);
            }

            @Override
            public void onError(TaskError error, String errMessage) {
                // Errors that call for finishing end with a plain result. Other errors show the
                // message and close with a cancel result.
                if (error.shouldFinish()) {
                    new PlainResultIntent().finishActivity(MobileDisabledActivity.this.activity);
                } else {
                    MobileDisabledActivity.this.toast(errMessage);
                    MobileDisabledActivity.this.closeWindow();
                }
            }
        })
		.execute();
	}

	@Override
	public void closeWindow() {
		new CancelActivityResult().finishActivity(activity);
	}

	@Override
	public void onDialogClosed() {
		super.onDialogClosed();

		WebLinkIntentData data = (WebLinkIntentData) this.intentData;
		// Notifies only when a callback exists and no success or earlier dialog finish has been
		// reported.
		if (data.verifyCallback != null && !linkLoaded) {
			data.verifyCallback.onDialogFinish();
			linkLoaded = true;
		}
	}

    @Override
    public void onGLFaceDetect(String detect) {
        Logger2.d("MobileDisabled onGLFaceDetect: " + detect);
        // If the detect string does not parse to a scene, the toast carries code -1 and no
        // verification starts.
        RealNameVerifier.VerifyScene scene = RealNameVerifier.VerifyScene.parse(detect);
        if (scene == null) {
            new Alerter2(activity).showToast("\u5524\u8d77\u4eba\u8138\u8bc6\u522b\u5931\u8d25\u3002(-1)");
        } else {
            // Without the face-detect SDK, the toast carries code -2 and the request is dropped.
            if (!ChannelSupport.hasFaceDetectSdk()) {
                Logger2.d("WebLinks onGLFaceDetect: not support, ignore");
                new Alerter2(activity).showToast("\u5524\u8d77\u4eba\u8138\u8bc6\u522b\u5931\u8d25\u3002(-2)");
                return;
            }
            // Both onFailure and onDetectFailed fall back to the fallback link; only a success
            // ends the window.
            new RealNameVerifier(activity, ((WebLinkIntentData) this.intentData).getGameId(), ((WebLinkIntentData) this.intentData).getUserType())
                    .withScene(scene).startVerify(new RealNameCallback() {
                @Override
                public void onSuccess(String user) {
                    finishWithResult(user);
                }

                @Override
                public void onFailure(int code, String errMessage) {
                    initLink();
                }

                @Override
                public void onDetectFailed(String scene, int code, String msg) {
                    initLink();
                }
            });
        }
    }

	@Override
	protected LoadState createLoadState() {
		return new LoadState(((WebLinkIntentData) this.intentData).getCommonData());
	}

	@Override
	protected WebLinkIntentData parseIntentData(Intent intent) {
		return new WebLinkIntentData(intent);
	}

	/**
	 * The user id reaches the caller only through verifyCallback. The window itself always closes
	 * with a cancel result.
	 */
	private void finishWithResult(String userId) {
		WebLinkIntentData data = (WebLinkIntentData) this.intentData;
		if (data.verifyCallback != null) {
			data.verifyCallback.onSuccess(userId);
			linkLoaded = true;
		}
		closeWindow();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The verify task gets the same scene from the intent that initLink later uses.
        runTask(new ActionType2(this.activity, ((WebLinkIntentData) this.intentData).getGameId(), ((WebLinkIntentData) this.intentData).getUserType(), ActionType2.ActionKind.MOBILE_DISABLED_VERIFY)
                .setScene(((WebLinkIntentData) this.intentData).scene));
	}
}
