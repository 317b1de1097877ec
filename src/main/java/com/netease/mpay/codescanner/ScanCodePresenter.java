/*
 * Entry page for a scanned code: onCreate parses the code from QrScanData, shows a progress layout
 * and then dispatches on the kind of code. An order code first starts payment; it then either
 * hands off to the host's fetch-order handler or opens the pay page. A uuid or URS code runs
 * WebLoginTask, and the response type picks the login page or the pay check. Results from those
 * pages come back in onActivityResult under request codes 1 (login), 2 (pay) and 3 (order pay).
 * Most exits go through finishWithCode or finishWithLogoutCheck, which finish the activity and
 * report a logout if the cached login account has changed.
 */
package com.netease.mpay.codescanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BasePage;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.PlainCloseIntent;
import com.netease.mpay.intent.PlainStartIntent;
import com.netease.mpay.intent.QrPayData;
import com.netease.mpay.intent.QrScanData;
import com.netease.mpay.intent.QrScanResultData;
import com.netease.mpay.intent.ReasonActivityResult;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.server.response.PayInitResponse;
import com.netease.mpay.server.response.QrPayResponse;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.WebLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.WebLoginPayTask;
import com.netease.mpay.widget.Alerter2;

public class ScanCodePresenter extends BasePage {
    /** The kinds of scanned code the server names in QrPayResponse.type. */
    private static final int QRCODE_LOGIN = 1;
    private static final int QRCODE_PAY = 2;

    private Resources resources;
    /**
     * Account info from the prefs store; launchQrLogin reads its loginFlagConfig.
     */
    private AccountInfo userModule;
    /**
     * Snapshot of the "login" account taken in onCreate; finishWithLogoutCheck compares it with
     * the store when the page exits.
     */
    private AccountRecord loginAccount;
    /**
     * Null when onCreate returns early, which makes finishWithLogoutCheck skip the logout check.
     */
    private StorageManager2 storage;
    /**
     * Scene from the intent; it is sent with the web login credentials and stamped onto login
     * responses.
     */
    private String sourceTag;

    /**
     * The parsed code, kept so that an order code can be fetched again when the order-pay page
     * closes.
     */
    private QrScanData.ParsedQrCode pendingAction;

    public ScanCodePresenter(FragmentActivity activity) {
        super(activity);
        ChannelSupport.applyLoginTheme(activity);
    }

    /**
     * Finishes first, then calls onLogout when the account snapshotted at onCreate was logged in
     * and the cached "login" account is now missing or has a different non-null token. Example:
     * snapshot token A and cached token B leads to onLogout(userId, false); a cached token of null
     * or A returns without a call.
     */
    private void finishWithLogoutCheck() {
        activity.finish();

        if (null == storage) {
            return;
        }

        // notify logout when the cached login account was removed or has changed
        AccountRecord accountInCache = storage.getAccountStore().getAccount("login");
        if (null != loginAccount && loginAccount.loggedIn) {
            if (null != accountInCache && (null == accountInCache.token || accountInCache.token.equals(loginAccount.token))) {
                return;
            }

            ((QrScanData) intentData).callback.onLogout(loginAccount.userId, false);
        }
    }

    private void showProgressDialog() {
        // This progress layout replaces the content view while the async tasks run.
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
    }

    private void dispatchPendingAction() {
        // An unrecognised or unparsed code kind finishes with a cancel result and never calls
        // scannerCallback.
        if (pendingAction instanceof QrScanData.QrOrderCode) {
            queryPayStatus((QrScanData.QrOrderCode) pendingAction);
        } else if (pendingAction instanceof QrScanData.QrUuidCode || pendingAction instanceof QrScanData.QrUrsCode) {
            WebLoginTask webLoginTask = new WebLoginTask(activity, ((QrScanData) intentData).getGameId(), new TaskCallback() {

                public void onResponse(QrPayResponse response) {
                    // Type 1 opens the login page only if the scanner options allow login, and
                    // finishes with code 5 if they do not; type 2 goes on to the pay check; any
                    // other type is ignored here.
                    switch (response.type) {
                        case QRCODE_LOGIN:
                            if (((QrScanData) intentData).scannerOptions.isAllowLogin()) {
                                // Stamps the scene onto the response so that launchQrLogin's flag
                                // check and the login page both see it.
                                response.sourceTag = sourceTag;
                                launchQrLogin(response);
                            } else {
                                finishWithCode(5);
                            }
                            break;
                        case QRCODE_PAY:
                            startScanPay(response);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    onResponse((QrPayResponse) o);
                }

                @Override
                public void onError(TaskError err, String reason) {
                    // A failed web login shows a dialog whose OK finishes with code 999.
                    showErrorDialog(reason);
                }
            });
            // Sends the uuid for a QrUuidCode or the ursId for a QrUrsCode, together with the
            // scene.
            webLoginTask.setCredentials(pendingAction instanceof QrScanData.QrUuidCode
                    ? ((QrScanData.QrUuidCode) pendingAction).uuid
                    : pendingAction instanceof QrScanData.QrUrsCode
                    ? ((QrScanData.QrUrsCode) pendingAction).ursId : "", sourceTag);
            webLoginTask.execute();
        } else {
            new CancelActivityResult().finishActivity(activity);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Back reports code 3, the same code that onActivityResult uses when a child page is
        // cancelled.
        finishWithCode(3);
        return super.handleBackPressed();
    }

    @Override
    public boolean interceptBack() {
        finishWithCode(3);
        return super.interceptBack();
    }

    @Override
    protected QrScanData parseIntentData(Intent intent) {
        return new QrScanData(intent);
    }

    private void launchQrLogin(QrPayResponse response) {
        // When the flag config allows this source tag and login is blocked, the user sees the "log
        // in first" alert, and OK finishes with code 4; otherwise the login page opens with
        // request code 1.
        if (ChannelSupport.isLoginFlagAllowed(userModule.loginFlagConfig, response.sourceTag) && LoginContext.getInstance().isLoginBlocked()) {
            new Alerter2(activity).showWithPositive(resources.getString(R.string.netease_mpay__login_please_login_before_qrcode_scan), resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishWithCode(4);
                }
            });
        } else {
            // The new QrScanResultData carries the game id, the "webLogin" tag, the config, the
            // scanner extra data and the server response.
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.ScanCodeLoginActivity,
                    new QrScanResultData(new IntentData.CommonData(((QrScanData) intentData).getGameId(), "webLogin", ((QrScanData) intentData).getMpayConfig()),
                            ((QrScanData) intentData).scannerExtraData, response),
                    new ActivityLauncher.LaunchOptions(false), 1);
        }
    }

    private void showErrorDialog(String reason) {
        Alerter2 dialog = new Alerter2(activity);
        dialog.showWithPositive(
                reason,
                resources.getString(R.string.netease_mpay__ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Code 999 is shared by every error dialog and by the invalid-intent exit
                        // in onCreate.
                        finishWithCode(999);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sourceTag = ((QrScanData) intentData).getScene();
        // A code that cannot be parsed, or a missing game id, finishes with 999 before storage is
        // created, so finishWithLogoutCheck finds storage null and skips the logout check.
        if (null == (pendingAction = ((QrScanData) intentData).parseContent()) || null == ((QrScanData) intentData).getGameId()) {
            finishWithCode(999);
            return;
        }

        resources = activity.getResources();
        storage = new StorageManager2(activity, ((QrScanData) intentData).getGameId());
        userModule = storage.getPrefStore().getAccountInfo();
        // Snapshot taken before any task runs, so a later login or logout made by a child page
        // shows up as a change.
        loginAccount = storage.getAccountStore().getAccount("login");

        // The progress layout goes up before the async task starts.
        showProgressDialog();
        dispatchPendingAction();
    }

    /**
     * Starts payment for the order; if the order's uid already has a stored token, fetchOrder
     * hands off to the host, and otherwise the pay page opens with request code 3.
     */
    private void queryPayStatus(final QrScanData.QrOrderCode action) {
        new WebLoginPayTask(activity, ((QrScanData) intentData).getGameId(), action.uid, action.dataId, new TaskCallback() {

            public void onResponse(PayInitResponse response) {
                // A new StorageManager2 is built here rather than using the field, and it reads
                // the account stored under the order's uid.
                AccountRecord accountInDb = new StorageManager2(activity, ((QrScanData) intentData).getGameId()).getAccountStore().getAccount(
                        action.uid);
                if (null != accountInDb && !TextUtils.isEmpty(accountInDb.token)) {
                    fetchOrder(action.uid, action.dataId);
                } else {
                    ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.ScanCodePayActivity,
                            new QrPayData(new IntentData.CommonData(((QrScanData) intentData).getGameId(), "webPay", ((QrScanData) intentData).getMpayConfig()),
                                    new QrPayData.OrderIndexPayAction(action.uid, response)),
                            null, 3);
                }
            }

            @Override
            public void onSuccess(Object o) {
                onResponse((PayInitResponse) o);
            }

            @Override
            public void onError(TaskError err, String reason) {
                // A failed pay query also ends through the error dialog and code 999.
                showErrorDialog(reason);
            }
        }).execute();
    }

    private void fetchOrder(String uid, String dataId) {
        QrScanData qrScanData = (QrScanData) intentData;
        // Without a fetch-order handler the page finishes with code 2; with one, the page is
        // finished (with the logout check) before the handler receives uid, dataId and the current
        // game login uid.
        if (null == qrScanData.scannerOptions || !qrScanData.scannerOptions.hasFetchOrderHandler()) {
            finishWithCode(2);
        } else {
            finishWithLogoutCheck();
            String gameLoginId = LoginContext.getInstance().getLoginInfo().uid;
            ((QrScanData) intentData).scannerOptions.getInnerOptionsCallback().onFetchOrder(uid, dataId, gameLoginId);
        }
    }

    private void startScanPay(QrPayResponse response) {
        // A disallowed payment finishes with code 6; an allowed one opens the pay page with
        // request code 2.
        if (!((QrScanData) intentData).scannerOptions.isAllowPay()) {
            finishWithCode(6);
        } else {
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.ScanCodePayActivity,
                    new QrPayData(new IntentData.CommonData(((QrScanData) intentData).getGameId(), "webPay", ((QrScanData) intentData).getMpayConfig()),
                            new QrPayData.OrderPayAction(response)),
                    null, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {
        super.onActivityResult(requestCode, resultCode, data, result);

        // The checks run in order: a reason result with text shows the error dialog, and a reason
        // result with empty text falls through to the request-code checks.
        if (result instanceof ReasonActivityResult) {
            ReasonActivityResult reasonResult = (ReasonActivityResult) result;
            if (!TextUtils.isEmpty(reasonResult.reason)) {
                showErrorDialog(reasonResult.reason);
                return;
            }
        } else if (result instanceof CancelActivityResult) {
            // A cancelled child page reports 3, the same code as back.
            finishWithCode(3);
            return;
        }

        // The order is fetched again only when a scannerCallback exists and the pending code is an
        // order code; otherwise request 3 matches no later branch and ends with 998.
        if (3 == requestCode && result instanceof PlainCloseIntent && null != ((QrScanData) intentData).scannerCallback) {
            if (pendingAction instanceof QrScanData.QrOrderCode) {
                QrScanData.QrOrderCode action = (QrScanData.QrOrderCode) pendingAction;
                fetchOrder(action.uid, action.dataId);
                return;
            }
        }

        // Login success needs request 1 with a LoginResult2, and pay completion needs request 2
        // with a PlainStartIntent, which reports 8; everything else reports 998.
        if (1 == requestCode && result instanceof LoginResult2) {
            handleLoginSuccess((LoginResult2) result);
        } else if (2 == requestCode && result instanceof PlainStartIntent) {
            finishWithCode(8);
        } else {
            finishWithCode(998);
        }
    }

    /**
     * Runs the logout check and finish first, then reports the code to scannerCallback when one
     * exists. Codes used in this class: 1 no login handler, 2 no fetch-order handler, 3 back or
     * cancel, 4 login blocked, 5 login not allowed, 6 pay not allowed, 8 pay page done, 998
     * unmatched result, 999 error.
     */
    private void finishWithCode(int code) {
        finishWithLogoutCheck();
        if (null != ((QrScanData) intentData).scannerCallback) {
            ((QrScanData) intentData).scannerCallback.onFinish(code);
        }
    }

    /**
     * Without a login handler the page finishes with code 1; with one, the page is finished first
     * and the handler then receives a User built from the result.
     */
    private void handleLoginSuccess(LoginResult2 result) {
        QrScanData qrScanData = (QrScanData) intentData;
        if (null == qrScanData.scannerOptions || !qrScanData.scannerOptions.hasLoginHandler()) {
            finishWithCode(1);
        } else {
            finishWithLogoutCheck();
            ((QrScanData) intentData).scannerOptions.getInnerOptionsCallback().onLoginSuccess(new User(result));
        }
    }
}
