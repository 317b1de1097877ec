/*
 * Hosts the web page of a web-link screen and connects it to native flows. onCreate checks the
 * intent data, then either loads a pre-marked URL straight into the WebView or runs an ActionType2
 * task that resolves the page. Overridden bridge callbacks (verify, one-step pay, liveness and
 * face detection, logout) start native work and report back either to callbacks carried in
 * WebLinkIntentData or to the page, by loading javascript: URLs into the WebView. The fields
 * dialogFinished, logoutResult and alipayPending carry state between those callbacks and
 * closeWindow, onDialogClosed and onVisibilityChanged.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.OpenAuthTask;
import com.netease.mcount.ClientLogAgent;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.PlainResultIntent;
import com.netease.mpay.intent.WebLinkIntentData;
import com.netease.mpay.pay.EpayPayHandler;
import com.netease.mpay.pay.onesteppay.AlipayOneStepPayHandler;
import com.netease.mpay.pay.onesteppay.EpayOneStepPayHandler;
import com.netease.mpay.pay.onesteppay.OneStepPayParams;
import com.netease.mpay.realname.RealNameCallback;
import com.netease.mpay.realname.RealNameVerifier;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.webview.WebViewHandler;
import com.netease.mpay.widget.webview.js.WebViewEx;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLinksHandler extends WebViewHandler {

    /**
     * Set once verifyCallback.onDialogFinish has been reached through closeWindow, onVerify or
     * onVerifyFailure, so onDialogClosed does not report the dialog finishing a second time;
     * onCreate resets it.
     */
    private boolean dialogFinished;

    /**
     * Remembers the last logout code sent by the page; it is only delivered to logoutCallback when
     * the window closes, and stays null if no valid code arrived.
     */
    private LogoutResult logoutResult;

    public WebLinksHandler(FragmentActivity activity) {
        super(activity);
    }

    /**
     * The base class stores this result as intentData, which every method below casts back to
     * WebLinkIntentData.
     */
    @Override
    protected WebLinkIntentData parseIntentData(Intent intent) {
        return new WebLinkIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogFinished = false;
        WebLinkIntentData webLinkIntentData = (WebLinkIntentData) intentData;

        // A page is shown only when the game id is non-empty and the target is neither null nor
        // ILLEGAL; any other input closes the window without loading anything.
        if (!TextUtils.isEmpty(webLinkIntentData.getGameId()) &&
                (null != webLinkIntentData.webLinkTarget) && (ActionType2.ActionKind.ILLEGAL != webLinkIntentData.webLinkTarget)) {
            // URLs registered through DirectLoadRegistry.markDirectLoad skip the task and load as
            // they are, so the login parameters and WEB_LOGIN tracing below are not applied to
            // them.
            if (DirectLoadRegistry.isMarked(webLinkIntentData.url)) {
                webView.loadUrl(webLinkIntentData.url);
            } else {
                // The task carries the URL, the outgoing flag, the module and the login
                // parameters; its result and errors come back through the base class, with errors
                // reaching onTaskError.
                ActionType2 actionType2 = new ActionType2(activity, webLinkIntentData.getGameId(),
                        webLinkIntentData.getUserType(), webLinkIntentData.webLinkTarget).setUrl(webLinkIntentData.url)
                        .setOutgoing(webLinkIntentData.outgoing)
                        .setModule(webLinkIntentData.module);
                runTask(actionType2.setLoginParams(webLinkIntentData.loginUrl, webLinkIntentData.uid, webLinkIntentData.guestBind));
                // For WEB_LOGIN the start trace here pairs with traceLoginSpecTypeDone in
                // onPageStart and closeWindow.
                if (webLinkIntentData.webLinkTarget == ActionType2.ActionKind.WEB_LOGIN) {
                    ClientLogTracker.traceLoginSpecTypeStart();
                }
            }
        } else {
            closeWindow();
        }
    }

    /**
     * Errors that ask to finish end the activity with a plain result instead of using the base
     * class error handling.
     */
    @Override
    protected void onTaskError(TaskCallback.TaskError taskError) {
        if (taskError.shouldFinish()) {
            new PlainResultIntent().finishActivity(activity);
        } else {
            super.onTaskError(taskError);
        }
    }

    /**
     * Request code 1090 is the one startAliveDetect uses to launch YiDunAliveDetectActivity, so
     * its result goes to the liveness handler; every other request code goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 activityResult2) {
        if (requestCode == 1090) {
            handleYidunAliveDetectResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data, activityResult2);
        }
    }

    @Override
    public void closeWindow() {
        super.closeWindow();
        WebLinkIntentData webLinkIntentData = (WebLinkIntentData) intentData;
        // This call does not check dialogFinished; it sets the flag so a later onDialogClosed
        // skips its own call.
        if(webLinkIntentData.verifyCallback != null){
            webLinkIntentData.verifyCallback.onDialogFinish();
            dialogFinished = true;
        }
        // 如果触发了登出逻辑 在closeWindow中进行处理
        if (logoutResult != null) {
            // The message is always empty, because onLogout builds LogoutResult with an empty
            // string; nothing is sent when the page never called onLogout or sent a non-numeric
            // code.
            if (webLinkIntentData.logoutCallback != null) {
                webLinkIntentData.logoutCallback.onResult(logoutResult.code, logoutResult.message);
            }
        }

        if (webLinkIntentData.webLinkTarget == ActionType2.ActionKind.WEB_LOGIN) {
            ClientLogTracker.traceLoginSpecTypeDone(1, 0);
        }
    }

    @Override
    protected WebViewHandler.LoadState createLoadState() {
        // The load state is built from the common data (game id, user type, config) that travels
        // in the intent.
        return new WebViewHandler.LoadState(((WebLinkIntentData) intentData).getCommonData());
    }

    @Override
    protected void onPageStart() {
        super.onPageStart();

        // Marks the WEB_LOGIN page as started loading; closeWindow sends the other done trace when
        // the window closes.
        if (((WebLinkIntentData)intentData).webLinkTarget == ActionType2.ActionKind.WEB_LOGIN) {
            ClientLogTracker.traceLoginSpecTypeDone(0, 0);
        }
    }

    @Override
    public void onDialogClosed() {
        super.onDialogClosed();
        WebLinkIntentData webLinkIntentData = (WebLinkIntentData) intentData;
        // The flag check means the dialog finish is reported here only when closeWindow, onVerify
        // or onVerifyFailure has not already done so.
        if(null != webLinkIntentData.verifyCallback && (!dialogFinished)) {
            webLinkIntentData.verifyCallback.onDialogFinish();
            dialogFinished = true;
        }
    }

    @Override
    public void onVerify(String result) {
        // With a verifyCallback the result goes to the caller, the activity finishes and the base
        // handling is skipped; without one the base class handles it.
        WebLinkIntentData webLinkIntentData = (WebLinkIntentData)intentData;
        if (webLinkIntentData.verifyCallback != null) {
            webLinkIntentData.verifyCallback.onSuccess(result);
            activity.finish();
            dialogFinished = true;
            return;
        }
        super.onVerify(result);
    }

    @Override
    public void onVerifyFailure(String result) {
        // Same as onVerify, but failures are passed to onLinkResult rather than onSuccess.
        WebLinkIntentData webLinkIntentData = (WebLinkIntentData)intentData;
        if (webLinkIntentData.verifyCallback != null) {
            webLinkIntentData.verifyCallback.onLinkResult(result);
            activity.finish();
            dialogFinished = true;
            return;
        }
        super.onVerifyFailure(result);
    }

    @Override
    public void clientLog(String message) {
        Logger2.d("WebLinksAct: clientLog: " + message);
        ClientLogAgent.getInst().saveClientLog(activity, message);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // alipayPending is set in onSignOneStepPay before Alipay opens; the first time the page
        // becomes visible again it reloads once and clears the flag, even when alipayCallback
        // never reported a result.
        if (visible && alipayPending) {
            reloadWebView();
            alipayPending = false;
        }
    }

    @Override
    public void onSignOneStepPay(String data) {
        Logger2.d("WebLinksAct: onSignOneStepPay: " + data);
        // Data that cannot be parsed is ignored, and so is a payMethod other than "alipay" or
        // "epay"; the page gets no reply in these cases.
        OneStepPayParams oneStepPayParams = OneStepPayParams.parse(data);
        if (oneStepPayParams == null) {
            return;
        }

        WebLinkIntentData webLinkIntentData = ((WebLinkIntentData) intentData);
        if ("alipay".equals(oneStepPayParams.payMethod)) {
            // Without Alipay installed only a toast is shown; neither alipayPending nor the page
            // is touched.
            if (!PackageUtils.isAlipayInstalled(activity)) {
                Alerter2 alerter = new Alerter2(activity);
                alerter.showToast(PluginFacade.getText(activity, R.string.netease_mpay__alipay_not_install));
                return;
            }

            // Set before startAuth so that returning to this screen reloads the page even if the
            // auth callback does not lead to a reload.
            alipayPending = true;
            AlipayOneStepPayHandler alipayOneStepPayHandler = new AlipayOneStepPayHandler(activity);
            alipayOneStepPayHandler.startAuth(oneStepPayParams.signParams, alipayCallback);
        } else if ("epay".equals(oneStepPayParams.payMethod)) {
            // Without the epay helper only a toast is shown and no payment starts.
            if (!ChannelSupport.hasEpayHelper()) {
                Alerter2 alerter = new Alerter2(activity);
                alerter.showToast(PluginFacade.getText(activity, R.string.netease_mpay__system_expired));
                return;
            }

            EpayOneStepPayHandler epayOneStepPayHandler = new EpayOneStepPayHandler(activity,
                    webLinkIntentData.getGameId(), webLinkIntentData.getUserType());
            // Both outcomes reload the page, which lets it pick up the new state either way.
            epayOneStepPayHandler.payWithScheme(oneStepPayParams.signParams, new EpayPayHandler.Listener() {
                @Override
                public void onFailure() {
                    Logger2.d("EpayOneStepPayHandler: openPasswdFreePay onFailure ");
                    reloadWebView();
                }

                @Override
                public void onSuccess() {
                    Logger2.d("EpayOneStepPayHandler: openPasswdFreePay onSuccess ");
                    reloadWebView();
                }
            });
        }
    }

    @Override
    public void onYiDunAliveDetect(String data) {
        // The data argument is only logged; liveness detection takes nothing from it.
        Logger2.d("WebLinksAct: onYiDunAliveDetect: " + data);

        // The toast codes -2 (no detector) and -3 (empty channel parameter 20002) tell these two
        // early exits apart; the page gets no token in either case.
        if (!ChannelSupport.hasAliveDetector()) {
            Logger2.d("WebLinksAct: onYiDunAliveDetect: not support, ignore");
            Alerter2 alerter = new Alerter2(activity);
            alerter.showToast("唤起人脸识别失败。(-2)");
            return;
        }

        if (TextUtils.isEmpty(ChannelSupport.getStringParam(activity, 20002))) {
            Logger2.d("WebLinksAct: onYiDunAliveDetect: no alive detect param, ignore");
            Alerter2 alerter = new Alerter2(activity);
            alerter.showToast("唤起人脸识别失败。(-3)");
            return;
        }

        startAliveDetect();
    }

    /**
     * Status codes sent to the page: 9999 when the scene cannot be parsed, 1 when the face SDK is
     * missing, 3 when detection fails (with face_detect_code), 2 on other failures and 0 with the
     * token on success.
     */
    @Override
    public void onGLFaceDetect(String data) {
        Logger2.d("WebLinksAct: onGLFaceDetect: " + data);
        RealNameVerifier.VerifyScene verifyScene = RealNameVerifier.VerifyScene.parse(data);
        if (verifyScene == null) {
            sendFaceDetectToken(webView, 9999, null, "");
            return;
        }

        if (!ChannelSupport.hasFaceDetectSdk()) {
            Logger2.d("WebLinksAct: onGLFaceDetect: not support, ignore");
            sendFaceDetectToken(webView, 1, null, "");
            return;
        }

        WebLinkIntentData webLinkIntentData = (WebLinkIntentData) intentData;
        RealNameVerifier verifier = new RealNameVerifier(activity, webLinkIntentData.getGameId(),
                webLinkIntentData.getUserType());
        // The verifier is built from the game id and user type in the intent data, and each
        // callback answers the page through sendFaceDetectToken.
        verifier.withScene(verifyScene).startVerify(new RealNameCallback() {
            @Override
            public void onDetectFailed(String errorMessage, int errorCode, String errorData) {
                sendFaceDetectToken(webView, 3, errorCode, errorMessage);
            }

            @Override
            public void onFailure(int errorCode, String errorData) {
                sendFaceDetectToken(webView, 2, null, "");
            }

            @Override
            public void onSuccess(String token) {
                sendFaceDetectToken(webView, 0, null, token);
            }
        });
    }

    @Override
    public void onLogout(String data) {
        Logger2.d("WebLinksAct: onLogout: " + data);
        try {
            // For example, "2" stores code 2; input such as "abc" or null throws
            // NumberFormatException, which is logged, and any earlier logoutResult is kept.
            int code = Integer.parseInt(data);
            logoutResult = new LogoutResult(code, "");
        } catch (NumberFormatException e) {
            Logger2.logException(e);
        }
    }

    /**
     * Holds the code and message that closeWindow passes to logoutCallback.
     */
    private static class LogoutResult {
        int code;
        String message;

        public LogoutResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Only result code 9000 is acted on; the page reloads when the response carries a non-empty
     * "alipay_user_agreement_page_sign_response" whose JSON "code" is non-empty and not "60001".
     */
    private final OpenAuthTask.Callback alipayCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int resultCode, String resultInfo, Bundle resultData) {
            Logger2.d("AlipayOneStepPayHandler: "
                    + String.format("结果码: %s\n结果信息: %s\n结果数据: %s", resultCode, resultInfo,
                    AlipayOneStepPayHandler.bundleToString(resultData)));
            if (resultCode == 9000) {
                if (resultData == null) {
                    return;
                }

                try {
                    String result = resultData.getString("alipay_user_agreement_page_sign_response");
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }

                    // Invalid JSON or a missing "code" key throws JSONException, which is logged
                    // and ends the callback without reloading.
                    JSONObject jsonObject = new JSONObject(result);
                    String retCode = jsonObject.getString("code");
                    if (TextUtils.isEmpty(retCode) || "60001".equals(retCode)) {
                        return;
                    }

                    reloadWebView();
                } catch (JSONException e) {
                    Logger2.logException(e);
                }
            }

        }
    };

    /**
     * Volatile because the Alipay flow and visibility changes both touch this flag.
     */
    private volatile boolean alipayPending = false;

    /**
     * Used by the pay flows; does nothing when the WebView is null.
     */
    private void reloadWebView() {
        if (webView == null) {
            return;
        }
        Logger2.d("AlipayOneStepPayHandler: mWebView.reload()");
        webView.reload();
    }

    private void startAliveDetect() {
        final WebLinkIntentData webLinkIntentData = ((WebLinkIntentData) intentData);
        // Asks for the camera permission first; detection starts only after it is granted.
        PermissionUtils.requestPermissions(activity, webLinkIntentData.getGameId(), webLinkIntentData.getUserType(),
                webLinkIntentData.getMpayConfig(), new ArrayList<PermissionUtils.PermissionItem>() {
                    {
                        add(new PermissionUtils.PermissionItem("android.permission.CAMERA",
                                R.string.netease_mpay__permission_alive_detect_confirm,
                                R.string.netease_mpay__permission_reject_warning_camera,
                                4, true));
                    }
                }, true, new PermissionPresenter.PermissionCallback() {
                    @Override
                    public void onSuccess() {
                        Logger2.d("WebLinksAct: onYiDunAliveDetect: get camera permission");
                        Intent intent = new Intent(activity, YiDunAliveDetectActivity.class);
                        // Request code 1090 sends the result back through onActivityResult to
                        // handleYidunAliveDetectResult.
                        HookManager.startActivityForResult(activity, intent, 1090);
                    }

                    // On denial nothing is sent to the page, so it gets no liveness token.
                    @Override
                    public void onDenied(String permission) {
                        Logger2.d("WebLinksAct: onYiDunAliveDetect: no camera permission");
                    }
                });
    }

    /**
     * Calls the page's onYiDunAliveDetectToken with {"status": code, "token": token};
     * JSONObject.put with a null token drops the key, so only status is sent; any exception is
     * logged.
     */
    private static void sendAliveDetectToken(WebViewEx webView, int resultCode, String resultToken) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", resultCode);
            jsonObject.put("token", resultToken);
            webView.loadUrl(String.format(
                    "javascript:NeteaseMpayJSBridgeCommon.prototype.onYiDunAliveDetectToken(%s);",
                    jsonObject.toString()));
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Builds {"status", optional "face_detect_code", optional "token"} and passes it to
     * onGLFaceDetectToken; face_detect_code is added only when non-null and the token only when
     * non-empty.
     */
    private static void sendFaceDetectToken(WebViewEx webView, int resultCode, Integer detectCode,
                                            String resultToken) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", resultCode);
            if (detectCode != null) {
                jsonObject.put("face_detect_code", detectCode);
            }
            if (!TextUtils.isEmpty(resultToken)) {
                jsonObject.put("token", resultToken);
            }
            webView.loadUrl(String.format(
                    "javascript:NeteaseMpayJSBridgeCommon.prototype.onGLFaceDetectToken(%s);",
                    jsonObject.toString()));
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Needs the WebView; when it is gone the result is dropped.
     */
    private void handleYidunAliveDetectResult(int resultCode, Intent data) {
        if (webView == null) {
            return;
        }
        Logger2.d("WebLinksAct: handleYidunAliveDetectResult: " + resultCode + " " + data);
        // Both RESULT_OK and RESULT_CANCELED take the status and token from the returned intent;
        // any other result code sends status -1 with no token.
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            YiDunAliveDetectActivity.DetectResult detectResult = YiDunAliveDetectActivity.DetectResult.fromIntent(data);
            Logger2.d("WebLinksAct: handleYidunAliveDetectResult: " + detectResult.resultCode + " "
                    + detectResult.resultToken);
            sendAliveDetectToken(webView, detectResult.resultCode, detectResult.resultToken);
        } else {
            sendAliveDetectToken(webView, -1, null);
        }
    }

    /**
     * A static registry of URLs that onCreate loads straight into the WebView without running a
     * task.
     */
    public abstract static class DirectLoadRegistry {
        /**
         * A static set shared by every handler for the life of the process; adding the same URL
         * twice has no effect, and nothing is ever removed.
         */
        private static final Set markedUrls = new HashSet();

        private static boolean isMarked(String url) {
            return markedUrls.contains(url);
        }

        public static void markDirectLoad(String url) {
            Logger2.d("markedDirectLoad: " + url);
            markedUrls.add(url);
        }
    }

}
