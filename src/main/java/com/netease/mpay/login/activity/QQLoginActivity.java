/*
 * Runs QQ sign-in through the Tencent SDK, with this class as the SDK's IUiListener. The first
 * onResume after creation builds a Tencent instance from channel param 10 and starts the login;
 * the SDK's answer arrives in onComplete, onCancel or onError. A parsed credential is exchanged
 * with OpenIdLoginTask, and its response finishes the AuthIntent with a LoginResult2. Cancellation
 * and SDK errors finish it with a PlainAckIntent, while a failed credential parse or failed task
 * shows a retry dialog (a failure with an empty message finishes instead). Each outcome is also
 * recorded in stats and the client log.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.PlainAckIntent;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.OpenIdLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

public class QQLoginActivity extends BaseLoginActivity2 implements IUiListener {
    /**
     * Guards onResume so that one creation starts at most one SDK login.
     */
    private boolean loginStarted;
    /**
     * Set from the SDK in startQqLogin; until then it is false, so getLoginMode reports "qq_qr".
     */
    private boolean qqInstalled = false;
    private Tencent tencent;

    /**
     * Passed as the SDK's scope value on every login.
     */
    private final static String scope = null;

    public QQLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected AuthIntent parseIntentData(Intent intent) {
        return new AuthIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait only when QQ is installed and Base64Util is not enabled; otherwise the
        // orientation is left as it is.
        if (PackageUtils.isQqInstalled(activity) && !Base64Util.isEnabled()) {
            ChannelSupport.setOrientationSafely(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Reset here so that onResume starts the SDK login once per creation.
        loginStarted = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {
        // Only the SDK's login request code goes to Tencent, which reports to this listener; every
        // result still goes to the superclass.
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_LOGIN) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
        super.onActivityResult(requestCode, resultCode, data, result);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps repeated onResume calls from starting a second login.
        if (loginStarted) {
            return;
        }

        loginStarted = true;
        startQqLogin();
        StatsTracker.trackThirdApp(activity, getLoginMode());
        ClientLogTracker.traceLoginSpecTypeStart();
    }

    private void startQqLogin() {
        // The permission flag is set before createInstance, and each call, including retries,
        // builds a new instance.
        Tencent.setIsPermissionGranted(true);
        tencent = Tencent.createInstance((String) ChannelSupport.getParam(activity, 10), activity.getApplicationContext());
        qqInstalled = tencent.isQQInstalled(activity);

        Map<String, Object> extraParams = new HashMap<String, Object>();
        // Landscape restore is requested only for sensor-landscape orientation.
        if (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == activity.getRequestedOrientation()) {
            extraParams.put(com.tencent.connect.common.Constants.KEY_RESTORE_LANDSCAPE, true);
        }
        extraParams.put(com.tencent.connect.common.Constants.KEY_SCOPE, scope);
        extraParams.put(com.tencent.connect.common.Constants.KEY_QRCODE, true);
        tencent.login(activity, this, extraParams);
    }

    @Override
    public void onCancel() {
        ((AuthIntent) intentData).finishAuth(activity, new PlainAckIntent());
        StatsTracker.trackThirdAppSimple(activity, getLoginMode(), "cancel");
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    public void onComplete(Object o) {
        OpenIdLoginTask.OpenIdCredential credential = OpenIdLoginTask.parseCredential(o);
        // A null credential means the SDK response could not be parsed, so it fails with the
        // generic login-failed text.
        if (credential == null) {
            showErrorDialog(PluginFacade.getText(activity, R.string.netease_mpay__login_failed));

            StatsTracker.trackThirdAppSimple(activity, getLoginMode(), "fail");
            ClientLogTracker.traceLoginSpecTypeDone(1, 0);
        } else {
            // The server result is handled in the callbacks: success finishes with the response,
            // and failure goes to the retry dialog.
            new OpenIdLoginTask(activity, ((AuthIntent) intentData).getGameId(), ((AuthIntent) intentData).getUserType(), ((AuthIntent) intentData).createRequest(), credential, new BaseLoginTask.LoginResultCallback() {
                @Override
                public void onComplete(LoginResp data) {
                    ((AuthIntent) intentData).finishAuth(activity, new LoginResult2(data));
                }

                @Override
                public void onError(TaskCallback.TaskError reason, String message) {
                    showErrorDialog(message);
                }
            }).execute();
            // Recorded as "success" once a credential is parsed, before the server task has
            // returned.
            StatsTracker.trackThirdAppSimple(activity, getLoginMode(), "success");
            ClientLogTracker.traceLoginSpecTypeDone(0, 0);
        }
    }

    private void showErrorDialog(final String message) {
        // With no text to show, the auth ends at once, without a dialog.
        if (TextUtils.isEmpty(message)) {
            ((AuthIntent) intentData).finishAuth(activity, new PlainAckIntent());
            return;
        }

        Alerter2 dialog = new Alerter2(activity);
        dialog.createDialog(message,
                PluginFacade.getText(activity, R.string.netease_mpay__retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry restarts the SDK login directly; loginStarted is not involved
                        // here.
                        startQqLogin();
                    }
                },
                PluginFacade.getText(activity, R.string.netease_mpay__return),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AuthIntent) intentData).finishAuth(activity, new PlainAckIntent());
                    }
                },
                false);
    }

    @Override
    public void onError(UiError e) {
        // Any SDK error shows the same toast and ends the auth; stats get the error code, message
        // and detail when the error object is present.
        getDialogHelper().showToast(PluginFacade.getText(activity, R.string.netease_mpay__network_err_no_perr_certificate));
        ((AuthIntent) intentData).finishAuth(activity, new PlainAckIntent());

        if (e != null) {
            Map variables = new HashMap<>();
            variables.put("errorCode", e.errorCode);
            variables.put("errorMessage", e.errorMessage);
            variables.put("errorDetail", e.errorDetail);
            StatsTracker.trackThirdAppData(activity, getLoginMode(), "fail", variables);
            ClientLogTracker.traceLoginSpecTypeDone(1, 0);
        } else {
            StatsTracker.trackThirdAppSimple(activity, getLoginMode(), "fail");
            ClientLogTracker.traceLoginSpecTypeDone(1, 0);
        }
    }

    @Override
    public void onWarning(int i) {
        Logger2.d("QQLoginActivity : onWarning : code = " + i);
    }

    private String getLoginMode() {
        // The mode reflects whether QQ was found installed at the last login start.
        return qqInstalled ? StatsTracker.EventCodes.CODE_10 : "qq_qr";
    }
}
