/*
 * Logs in with a one-pass token from the QuickLogin SDK, which the server verifies before an
 * account login. createRequest waits on fetchOnePassToken. If that yields nothing, or the server
 * rejects the token, it allows one retry that first prefetches the phone number. The first retry
 * clears retryAllowed, so the flow never retries twice. Both SDK helpers wait on a ResultWaiter
 * set from timeoutSeconds and report timing to OnePassLoginMgr. As in the SMS flow, a verify
 * response that lists related accounts is kept in loginResponse, and dispatchResult reports it as
 * data instead of an error.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.login.OnePassLoginMgr;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.AccountLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.VerifyOneClickRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.OneClickVerifyResponse;
import com.netease.mpay.storage.module.MobileState;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;
import com.netease.mpay.widget.ResultWaiter;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class OnePassLoginTask extends BaseLoginTask {

    public interface OnePassCallback {
        void onOnePassLoginData(OneClickVerifyResponse response);
        void onOnePassResult(LoginResp response);
        void onOnePassError(TaskCallback.TaskError error, String message);
    }

    /**
     * 闪验结果封装类
     */
    public static class OnePassResult {
        /**
         * Holds the SDK token and access token or, from the fallback in fetchOnePassToken, the
         * prefetched mobile number and carrier; createRequest sends the pair as the two token
         * fields of VerifyOneClickRequest.
         */
        String primary;
        String secondary;

        OnePassResult(String primary, String secondary) {
            this.primary = primary;
            this.secondary = secondary;
        }
    }

    private final OnePassCallback onePassCallback;
    private final String appKey;
    private final int timeoutSeconds;
    /**
     * One-shot: whichever retry path runs first clears it, which also keeps the recursive
     * createRequest call to a single level.
     */
    private boolean retryAllowed;
    /**
     * Set only when the verify response lists related accounts and needBind is off; dispatchResult
     * treats a non-null value as a data result.
     */
    private OneClickVerifyResponse loginResponse;

    public OnePassLoginTask(Activity activity, String appId, String productId, LoginOptions options,
            boolean allowRetry, String appKey, int timeoutSeconds, OnePassCallback callback) {
        super(activity, appId, productId, options, true, null);
        this.onePassCallback = callback;
        this.retryAllowed = allowRetry;
        this.appKey = appKey;
        this.timeoutSeconds = timeoutSeconds;
        this.loginResponse = null;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) throws ServerException {
        String channelParam = (String) ChannelSupport.getParam(activity, 7);

        // An empty channel value fails at once with the switch-to-another-login message, before
        // any SDK call.
        if (TextUtils.isEmpty(channelParam)) {
            throw new ServerException.UnknownServerException(PluginFacade.getText(activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
        }

        QuickLogin quickLogin = QuickLogin.getInstance(activity.getApplicationContext(), channelParam);

        OnePassResult result = fetchOnePassToken(quickLogin);

        // First retry path: a missing token leads to one number prefetch, and a second token fetch
        // follows only if that prefetch returned a number; a failed prefetch leaves result null.
        if (null == result && retryAllowed) {
            retryAllowed = false;
            boolean prefetched = prefetchPhoneNumber(quickLogin);

            if (prefetched) {
                result = fetchOnePassToken(quickLogin);
            } else {
                result = null;
            }
        }

        if (null == result) {
            // Cleared here too, so no retry is left after this failure.
            retryAllowed = false;
            throw new ServerException.UnknownServerException(PluginFacade.getText(activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
        } else {
            String udid = context.storage.getPrefStore().getUdid(activity);
            OneClickVerifyResponse verifyResp;
            try {
                verifyResp = (OneClickVerifyResponse) new ServerClient(activity, gameId, productId)
                        .execute(new VerifyOneClickRequest(gameId, context.profile.deviceId,
                                productId, channelParam, appKey, result.primary, result.secondary, udid, options.needBind));
            } catch (ServerException ex) {
                // Second retry path: if no retry has been used yet, a successful prefetch restarts
                // the whole flow; in that inner call retryAllowed is false, so a second server
                // failure is rethrown.
                if (retryAllowed) {
                    retryAllowed = false;
                    boolean prefetched = prefetchPhoneNumber(quickLogin);
                    if (prefetched) {
                        return createRequest(context);
                    }
                }
                throw ex;
            }

            // Same branch as the SMS flow, with the verified mobile number used as the account
            // name.
            if (verifyResp.relatedAccounts == null || verifyResp.relatedAccounts.isEmpty() || options.needBind) {
                return new AccountLoginRequest(context.profile.deviceId, productId, verifyResp.mobile, verifyResp.ticket, null, udid);
            }

            loginResponse = verifyResp;
            // The throw only stops the login step; loginResponse is set just before it, so onError
            // reports the data instead of the error.
            throw new ServerException.UnknownServerException();
        }
    }

    /**
     * 尝试预取本机号码
     * 返回true代表预取成功；false代表预取失败，本机号码获取失败
     */
    private boolean prefetchPhoneNumber(QuickLogin quickLogin) {
        // The SDK's total timeout and the wait below both come from timeoutSeconds, given here in
        // seconds and below in milliseconds.
        quickLogin.setPrefetchNumberTotalTimeout(timeoutSeconds);
        final ResultWaiter cell = new ResultWaiter();
        Logger2.d("OnePassLoginTask: one prefetch at " + System.currentTimeMillis() + ", version " + quickLogin.getSdkVersion());

        OnePassLoginMgr.getInstance().logQuickPassStartType1();
        final long prefetchStartTime = System.currentTimeMillis();
        final OnePassLoginMgr.QuickPassLogInfo prefetchInfo = new OnePassLoginMgr.QuickPassLogInfo();
        // These defaults describe a timeout; each callback overwrites them, so if neither callback
        // has run when the wait ends, the report shows a timed-out failure.
        prefetchInfo.isTimeout = true;
        prefetchInfo.result = "fail";
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberError(String token, int errorCode, String msg) {
                Logger2.d("OnePassLoginTask: " + String.format("one prefetch error: at %s, %s, %s, %s", System.currentTimeMillis(), token, errorCode, msg));
                prefetchInfo.isTimeout = false;
                prefetchInfo.result = "fail";
                prefetchInfo.ydToken = token;
                prefetchInfo.ydErrCode = errorCode;
                prefetchInfo.ydErrMsg = msg;
                cell.setResult(null);
            }

            @Override
            public void onGetMobileNumberSuccess(String token, String mobileNumber) {
                Logger2.d("OnePassLoginTask: " + String.format("one prefetch done: at %s, %s, %s", System.currentTimeMillis(), token, mobileNumber));
                prefetchInfo.isTimeout = false;
                prefetchInfo.result = "success";
                prefetchInfo.ydToken = token;
                cell.setResult(mobileNumber);
            }
        });

        // The L suffix makes the multiplication long, so 5 seconds becomes 5000 ms and large
        // values cannot overflow an int.
        cell.setTimeout(timeoutSeconds * 1000L);
        cell.waitForResult();
        prefetchInfo.consumeTime = System.currentTimeMillis() - prefetchStartTime;
        OnePassLoginMgr.getInstance().reportQuickPassType1(prefetchInfo);
        // Error callbacks store null, so only a non-empty number counts as a successful prefetch.
        return !TextUtils.isEmpty((CharSequence) cell.getResult());
    }

    /**
     * 尝试获取闪验 access_token
     * 如果成功返回{@link OnePassResult}
     * 如果失败返回null
     */
    private OnePassResult fetchOnePassToken(QuickLogin quickLogin) {
        final ResultWaiter cell = new ResultWaiter();
        Logger2.d("OnePassLoginTask: one access at " + System.currentTimeMillis());
        OnePassLoginMgr.getInstance().logQuickPassStartType2();
        final long onePassStartTime = System.currentTimeMillis();
        final OnePassLoginMgr.QuickPassLogInfo onePassInfo = new OnePassLoginMgr.QuickPassLogInfo();
        // Timeout defaults, as in prefetchPhoneNumber.
        onePassInfo.isTimeout = true;
        onePassInfo.result = "fail";

        try {
            quickLogin.onePass(new QuickLoginTokenListener() {
                @Override
                public void onGetTokenError(String token, int errorCode, String errorMessage) {
                    Logger2.d("OnePassLoginTask: " + String.format("one access error: at %s, %s, %s, %s", System.currentTimeMillis(), token, errorCode, errorMessage));
                    onePassInfo.isTimeout = false;
                    onePassInfo.result = "fail";
                    onePassInfo.ydToken = token;
                    onePassInfo.ydErrCode = errorCode;
                    onePassInfo.ydErrMsg = errorMessage;
                    cell.setResult(null);
                }

                @Override
                public void onGetTokenSuccess(String token, String accessToken) {
                    Logger2.d("OnePassLoginTask: " + String.format("one access done: at %s, %s", System.currentTimeMillis(), token));
                    OnePassResult result = null;
                    // A success callback with an empty token or access token still yields null,
                    // although the report records success.
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(accessToken)) {
                        result = new OnePassResult(token, accessToken);
                    }
                    onePassInfo.isTimeout = false;
                    onePassInfo.result = "success";
                    onePassInfo.ydToken = token;
                    cell.setResult(result);
                }
            });
        } catch (Exception ex) {
            // An exception from the SDK call stores a null result and is logged, which gives the
            // same outcome as an error callback.
            cell.setResult(null);
            Logger2.logException(ex);
        }

        // The cast widens before the multiplication, so timeoutSeconds 3 becomes 3000 ms computed
        // in long arithmetic.
        cell.setTimeout((long) timeoutSeconds * 1000);
        cell.waitForResult();
        onePassInfo.consumeTime = System.currentTimeMillis() - onePassStartTime;
        OnePassLoginMgr.getInstance().reportQuickPassType2(onePassInfo);

        if (null == cell.getResult()) {
            // Fallback: when no token arrived, PrefetchData held in ServerConfig.sTaskCallback
            // supplies the mobile number and carrier as the result pair; if that is null too, null
            // is returned.
            final PrefetchMobileTask.PrefetchData callbackInfo = ServerConfig.sTaskCallback;
            if (null != callbackInfo) {
                return new OnePassResult(callbackInfo.mobileNumber, callbackInfo.carrier);
            }
        }

        return (OnePassResult) cell.getResult();
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp response) {
        persistLoginInfo(context, response, new MobileState.SmsBindInfo(response, true), !response.verified);
    }

    @Override
    protected void dispatchResult(TaskResult result, final LoginResultCallback callback) {
        super.dispatchResult(result, new LoginResultCallback() {
            @Override
            public void onComplete(LoginResp response) {
                onePassCallback.onOnePassResult(response);
            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {
                if (loginResponse != null) {
                    onePassCallback.onOnePassLoginData(loginResponse);
                } else {
                    onePassCallback.onOnePassError(error, message);
                }
            }
        });
    }
}
