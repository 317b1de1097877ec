/*
 * Native page where a logged-in account enters or confirms its real-name identity. onCreate loads
 * the stored account record for the intent's user type and builds a RealnameContent view whose
 * listener routes each user action. ID and SMS submissions go to server tasks, face data to
 * RealNameVerifier, the back action to an Alipay authorization round trip, and the skip action to
 * a web page. Verification results are written back to the account record, and finishWithResult
 * closes the activity and reports a numeric outcome to the intent's callback. The view is rebuilt
 * on orientation or fold changes, and the previous content is released first.
 */
package com.netease.mpay.realname.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BasePage;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.GetCredentialsCallback;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.GetCredentialsIntent;
import com.netease.mpay.intent.SetRealnameData;
import com.netease.mpay.intent.WebLinkIntentData;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.realname.RealNameCallback;
import com.netease.mpay.realname.RealNameVerifier;
import com.netease.mpay.server.response.RealnameInfoResponse;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.IdVerifyTask;
import com.netease.mpay.task.RealnameAuthTask;
import com.netease.mpay.task.RealnameInfoTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.RealnameContent;
import com.netease.mpay.widget.LoginProgressDialog;
import com.netease.mpay.widget.ViewUtils;

import java.util.Map;

public class SetRealnameNativeActivity extends BasePage<SetRealnameData> {

    private StorageManager2 storageManager;
    /**
     * Loaded in onCreate and read by every listener action below, so initView runs only when it is
     * non-null.
     */
    private AccountRecord accountRecord;
    private RealnameContent contentView;
    private boolean isTabletLayout = false;

    public SetRealnameNativeActivity(FragmentActivity activity) {
        super(activity);
        ChannelSupport.applyLoginTheme(activity);
    }

    @Override
    protected SetRealnameData parseIntentData(Intent intent) {
        return new SetRealnameData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        storageManager = new StorageManager2(activity, intentData.getGameId());

        accountRecord = storageManager.getAccountStore().getAccount(intentData.getUserType());

        // Without a stored account there is nothing to verify, so the page closes and the callback
        // receives 999.
        if (null == accountRecord) {
            finishWithResult();
            return;
        }

        initView();
    }

    @Override
    public boolean handleBackPressed() {
        finishWithResult();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // A rotation that changes the landscape flag rebuilds the content for the new layout. The
        // null check covers the case where onCreate already closed the page.
        if (ViewUtils.isOrientationChanged(isTabletLayout, config)) {
            if (null != accountRecord) {
                initView();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 intentData) {
        super.onActivityResult(requestCode, resultCode, data, intentData);
        // Request code 1 is the help page opened from onRealnameStatus, so returning from it
        // closes this page too.
        if (requestCode == 1) {
            finishWithResult();
        }
    }

    private void initView() {

        // Skips the rebuild while isViewAlive() reports true.
        if (isViewAlive()) {
            return;
        }

        // When the remind cache asks for it, a toast shows the name stored on the matching
        // logged-in account; an empty name shows nothing.
        if (LoginContext.RealnameRemindCache.shouldRemind(accountRecord.userId)) {
            AccountRecord record = LoginContext.getInstance().getUserByAccount(accountRecord.userId);
            final String realname = record.getRealname(activity);
            Logger2.d("SetRealnameNativeActivity: populate: name="+realname);
            if (!TextUtils.isEmpty(realname)) {
                toast(PluginFacade.getFormattedText(activity, R.string.netease_mpay__realname_match_toast, realname));
            }
        }

        // Remembered so onConfigurationChanged can tell whether the orientation actually changed.
        isTabletLayout = ViewUtils.isLandscape(activity);

        CommonConfig commonConfig = new GlobalConfigStore(activity).getCommonConfig();

        final AccountInfo accountInfo = storageManager.getPrefStore().getAccountInfo();

        // The previous content is released before a new one replaces it, so a rebuild leaves a
        // single live view.
        if (null != contentView) {
            contentView.release();
        }

        // Combines the intent's force flag and message, the tips, country codes and notice from
        // the global config, and the account's face and Alipay switches. The second flag is true
        // only when realnameStatus equals 3.
        RealnameContent.RealnameParams config = new RealnameContent.RealnameParams(
                intentData.force,
                accountInfo.realnameStatus == 3,
                intentData.message,
                commonConfig.realnameTips,
                commonConfig.getAasCountryCodes(),
                commonConfig.realnameNotice,
                accountInfo.faceVerifyEnabled,
                accountInfo.alipayVerifyEnabled);

        contentView = new RealnameContent(activity, config, new RealnameContent.RealnameListener() {
            @Override
            public void onCancel() {
                finishWithResult();
            }

            @Override
            public void onBack() {
                // The back action starts the Alipay authorization flow instead of leaving the
                // page; see requestCredentials.
                requestCredentials();
            }

            @Override
            public void onSkip() {
                openRealnameWeb();
            }

            @Override
            public void onAuthSubmit(String realname, String idNumber, String idRegion, String ticket, String verifyCode, RealnameInfoTask.RealnameInfoCallback cb) {
                // what the update page confirms (RealNameUpdateView: name, id number, its region); no mobile on it
                new RealnameInfoTask(activity, intentData.getGameId(), intentData.getUserType(), accountRecord.userId,
                        accountRecord.token, idRegion, null, null, cb).setRealname(realname).setIdNumber(idNumber).execute();
            }

            @Override
            public void onSmsSent(String realname, String idNumber, String countryCode, IdVerifyTask.IdVerifyCallback cb) {
                // The input page's name and id number, verified for the logged-in account; the
                // country code goes as the region, no city or signature.
                new IdVerifyTask(activity, intentData.getGameId(), intentData.getUserType(), realname,
                        idNumber, countryCode, null, null, cb).execute();
            }

            @Override
            public void onFaceVerified(GLFaceDetectData data, RealNameCallback cb) {
                // Face data goes to RealNameVerifier, which reports straight to the content's
                // callback.
                RealNameVerifier verifier = new RealNameVerifier(activity, intentData.getGameId(), intentData.getUserType());
                verifier.withRegisterData(data).startVerify(cb);
            }

            /** The update page's notices show as a toast. */
            @Override
            public void onNotice(String msg) {
                getDialogHelper().showToast(msg);
            }

            @Override
            public void onRealnameStatus(boolean realname, boolean isAdult) {
                // The status is saved before the help page opens, so the result reported after
                // returning under request code 1 reflects it.
                saveRealnameState(realname, isAdult);

                String url = accountInfo.realnameHelpUrl;
                // Falls back to a fixed help page when the account carries no help URL.
                if (TextUtils.isEmpty(url)) {
                    url = "http://gm.163.com/user_help.html?paper_id=4517";
                }

                openWebLink(url, 1);
            }

            @Override
            public void onRealnameChecked(boolean realname, boolean isAdult) {
                // The state is saved before finishing, so finishWithResult picks the code from the
                // updated record.
                saveRealnameState(realname, isAdult);

                finishWithResult();
            }

            @Override
            public void onClose() {
                finishWithResult();
            }

            @Override
            public void onTaskError(TaskCallback.TaskError error, String msg) {
                getDialogHelper().showToast(msg);
            }
        });

        contentView.show();
    }

    /**
     * Sets the verified and adult flags on the in-memory record and saves it under its own store
     * key, so finishWithResult and later reads see the new state.
     */
    private void saveRealnameState(boolean realnameStatus, boolean adultStatus) {
        accountRecord.adult = adultStatus;
        accountRecord.realnameVerified = realnameStatus;
        storageManager.getAccountStore().saveAccount(accountRecord, accountRecord.storeKey, false);
    }

    /**
     * The activity finishes before the callback runs, and the callback is skipped when the intent
     * has none. For example, after onRealnameChecked(true, false) the saved record is verified, so
     * the callback gets 2.
     */
    private void finishWithResult() {
        activity.finish();
        SetRealnameData intent = intentData;
        if (null != intent.callback) {
            // 999 when no account record is loaded, 2 when verified, else 1
            int result;
            if (null == accountRecord) {
                result = 999;
            } else if (accountRecord.realnameVerified) {
                result = 2;
            } else {
                result = 1;
            }

            intent.callback.onFinish(result);
        }
    }

    private void requestCredentials() {

        // Without a content view there is nowhere to load a successful authorization, so nothing
        // is started.
        if (null == contentView) {
            return;
        }

        // The progress dialog stays up until AlipayVerifyActivity reports back; both callback
        // paths dismiss it.
        final LoginProgressDialog dialog = LoginProgressDialog.newInstance(activity, false);
        dialog.show();
        GetCredentialsIntent credentialsIntent = new GetCredentialsIntent(intentData.getCommonData(), new GetCredentialsCallback() {
            @Override
            public void onFail(GetCredentialsErrCode code) {
                dialog.dismiss();
                Logger2.d(String.format("SetRealnameNativeActivity: AlipayVerify2 获取第三方凭证失败 %s", code));
            }

            @Override
            public void onSuccess(Map params) {
                dialog.dismiss();
                // only the keys are logged, the values hold the auth code
                Logger2.d(String.format("SetRealnameNativeActivity: AlipayVerify2 获取第三方凭证成功 %s", params.keySet()));

                // The auth code arrives under the key code in the credentials map.
                final String authCode = (String) params.get("code");

                // Uses the same channel parameter that AlipayVerifyActivity used as its app id.
                // Both it and the code must be non-empty; otherwise the flow stops with only a log
                // line.
                String appid = (String) ChannelSupport.getParam(activity, 20001);

                if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(authCode)) {
                    Logger2.d(String.format("SetRealnameNativeActivity: AlipayVerify2 参数为空 %s, %s", appid, authCode));
                    return;
                }

                submitRealname(appid, authCode, new TaskCallback<RealnameInfoResponse>() {

                    @Override
                    public void onSuccess(RealnameInfoResponse data) {
                        Logger2.d("SetRealnameNativeActivity: AlipayVerify2 onSuccess");
                        // The identity returned by the server fills the content view.
                        contentView.loadInfo(data);
                    }

                    @Override
                    public void onError(TaskError error, String message) {
                        Logger2.d(String.format("SetRealnameNativeActivity: AlipayVerify2 onFailure， %s, %s", error, message));
                        toast(message);
                    }
                });
            }
        });
        // AlipayVerifyActivity receives this intent, and its outcome comes back through the
        // GetCredentialsCallback above.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.AlipayVerifyActivity, credentialsIntent, null, null);
    }

    /**
     * Sends the app id and auth code together with the account's user id and token; the response
     * is what requestCredentials loads into the content view.
     */
    private void submitRealname(String appId, String authCode, TaskCallback<RealnameInfoResponse> cb) {
        new RealnameAuthTask(activity, intentData.getGameId(), intentData.getUserType(), accountRecord.userId,
                accountRecord.token, appId, authCode, cb).execute();
    }

    private void openRealnameWeb() {
        // Requests an outgoing link for the gm_realname target and opens the returned token as a
        // URL; a null response opens nothing.
        new ActionType2(activity, intentData.getGameId(), intentData.getUserType(), ActionType2.ActionKind.OUTGOING)
                .setTarget("gm_realname")
                .setCallback(new TaskCallback<TokenResp>() {

                    @Override
                    public void onSuccess(TokenResp data) {
                        if (data != null) {
                            Logger2.d("GetWebLinkTask gm_realname onSuccess: " + data.token);
                            ViewUtils.openUrl(activity, data.token);
                        }
                    }

                    @Override
                    public void onError(TaskError error, String message) {
                        Logger2.d(String.format("GetWebLinkTask gm_realname onFailure: %s, %s", error, message));
                        toast(message);
                    }
                }).execute();
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        // On regaining focus, the first child of the content frame is asked to lay out again. Any
        // failure, such as an empty frame, is logged and ignored.
        if (hasFocus) {
            try {
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                FrameLayout content = decorView.findViewById(android.R.id.content);
                content.getChildAt(0).requestLayout();
            } catch (Throwable t) {
                Logger2.logException(t);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.d("SetRealnameNativeActivity: onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.d("SetRealnameNativeActivity: onResume");
    }

    @Override
    public void onFoldStateChanged() {
        super.onFoldStateChanged();
        // A fold change rebuilds the content the same way a rotation does, provided an account
        // record exists.
        if (null != accountRecord) {
            initView();
        }
    }

    /**
     * Opens the URL in WebLinksActivity with the given request code, which onActivityResult
     * checks; an empty URL does nothing.
     */
    private void openWebLink(String targetUrl, Integer requestCode) {
        if (TextUtils.isEmpty(targetUrl)) {
            return;
        }
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntentData(intentData.getCommonData(), ActionType2.ActionKind.LINK_URL).setUrl(targetUrl),
                null, requestCode);
    }
}
