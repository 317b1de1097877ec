/*
 * Fetches the device's mobile number through the QuickLogin SDK for one-tap login, either in the
 * foreground for an account or in the background to fill a cache. A static PrefetchData cache is
 * shared by all instances: prefetchInBackground fills it, and tryPrefetch uses it once and then
 * clears it. The background work picks a carrier, starts the SDK prefetch and waits for its
 * listener up to a timeout, reporting timing and outcome to OnePassLoginMgr. Every path ends in
 * notifyCallback, which records the number and calls the caller's PrefetchCallback.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.login.OnePassLoginMgr;
import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.task.core.TaskBase;
import com.netease.mpay.widget.ConnectionChecker;
import com.netease.mpay.widget.LoginProgressDialog;
import com.netease.mpay.widget.ResultWaiter;
import com.netease.mpay.widget.ViewUtils;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;

public class PrefetchMobileTask extends TaskBase<Void, Void, PrefetchMobileTask.PrefetchData> {
    private static final String TAG = "ApiPrefetchMobileTask: ";
    private final Activity activity;
    private final String accountName;
    /**
     * Set only by setForceRefresh. When true, no loading dialog is shown and the start and report
     * calls use their Type4 variants instead of Type0.
     */
    private boolean forceNew;
    /**
     * True for background prefetches. It selects the carrier lookup and whether the result is
     * stored in cachedPrefetch.
     */
    private boolean prefetchCache;
    /**
     * Static, so a background prefetch from one instance can serve a later tryPrefetch from
     * another.
     */
    private static PrefetchData cachedPrefetch = null;
    private LoginProgressDialog loadingDialog;
    private final int timeoutSeconds;
    private final PrefetchCallback callback;

    public PrefetchMobileTask(Activity activity, String accountName, int timeoutSeconds, PrefetchCallback callback) {
        this.activity = activity;
        this.accountName = accountName;
        this.timeoutSeconds = timeoutSeconds;
        this.callback = callback;
        this.prefetchCache = false;
        this.forceNew = false;
    }

    public void tryPrefetch(boolean checkSavedAccounts, boolean cachedOk) {
        prefetchCache = false;
        // When saved accounts exist and the caller asked to check them, no prefetch happens and
        // the callback gets no number.
        if (checkSavedAccounts && LoginContext.hasSavedAccounts()) {
            notifyCallback(false, null, null);
            return;
        }

        // A valid cached result is used only if prefetching is still allowed for this account. In
        // that case the callback is the only one with silence set to true.
        if (cachedOk && cachedPrefetch != null && cachedPrefetch.isValid()) {
            String carrierName = PrefetchMobileTask.getCarrierForAccount(activity, accountName);
            if (carrierName != null) {
                notifyCallback(true, cachedPrefetch.mobileNumber, cachedPrefetch.carrier);
            } else {
                notifyCallback(false, null, null);
            }
            // The cache is cleared whether or not it was used, so each cached result is given out
            // at most once.
            cachedPrefetch = null;
            return;
        }
        cachedPrefetch = null;
        execute();
    }

    public void prefetchInBackground() {
        prefetchCache = true;

        // Unlike tryPrefetch, this check always applies, and it still notifies the callback with
        // no number.
        if (LoginContext.hasSavedAccounts()) {
            Logger2.d(TAG + "account list not empty, ignore");
            notifyCallback(false, null, null);
            return;
        }
        // An existing valid cache is kept, and the task does not run and does not call the
        // callback.
        if (cachedPrefetch == null || !cachedPrefetch.isValid()) {
            execute();
        }
    }

    public PrefetchMobileTask setForceRefresh() {
        forceNew = true;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The loading dialog appears only for a foreground, non-forced prefetch. onPostExecute
        // dismisses it.
        if (!prefetchCache && !forceNew) {
            loadingDialog = LoginProgressDialog.newInstance(activity, false);
            loadingDialog.show();
        }
    }

    @Override
    protected PrefetchData doInBackground(Void... params) {
        String carrier;
        if (prefetchCache) {
            // Background runs skip the per-account config checks that the foreground path applies
            // through getCarrierForAccount.
            carrier = getPrefetchCarrier(activity);
        } else {
            carrier = getCarrierForAccount(activity, accountName);
        }
        PrefetchData result = null;
        // With no carrier, the SDK is never called and the result stays null.
        if (carrier != null) {
            String yidunKey = (String) ChannelSupport.getParam(activity, 7);
            QuickLogin quickLogin = QuickLogin.getInstance(activity.getApplicationContext(), yidunKey);
            quickLogin.setPrefetchNumberTotalTimeout(timeoutSeconds);
            final ResultWaiter waiter = new ResultWaiter();
            Logger2.d(TAG + "one prefetch at " + System.currentTimeMillis() + ", version " + quickLogin.getSdkVersion() + ", prefetchCache " + prefetchCache);
            if (forceNew) {
                OnePassLoginMgr.getInstance().logQuickPassStartType4();
            } else {
                OnePassLoginMgr.getInstance().logQuickPassStartType0();
            }
            final long startTime = System.currentTimeMillis();
            final OnePassLoginMgr.QuickPassLogInfo logInfo = new OnePassLoginMgr.QuickPassLogInfo();
            // These defaults stay in place if neither listener method runs before the wait ends,
            // so a timeout is reported as a failure with isTimeout true.
            logInfo.isTimeout = true;
            logInfo.result = "fail";
            quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                @Override
                public void onGetMobileNumberError(String token, int errorCode, String msg) {
                    Logger2.d(TAG + String.format("one prefetch error: at %s, %s, %s, %s", System.currentTimeMillis(), token, errorCode, msg));
                    logInfo.isTimeout = false;
                    logInfo.result = "fail";
                    logInfo.ydToken = token;
                    logInfo.ydErrCode = errorCode;
                    logInfo.ydErrMsg = msg;

                    waiter.setResult(null);
                }

                @Override
                public void onGetMobileNumberSuccess(String token, String mobileNumber) {
                    Logger2.d(TAG + String.format("one prefetch done: at %s, %s, %s", System.currentTimeMillis(), token, mobileNumber));
                    logInfo.isTimeout = false;
                    logInfo.result = "success";
                    logInfo.ydToken = token;

                    waiter.setResult(new PrefetchData(mobileNumber, carrier));
                }
            });
            // The timeout is given in seconds and converted to milliseconds. For example, 5
            // becomes 5000 ms, the same limit also passed to the SDK as its total timeout.
            waiter.setTimeout(timeoutSeconds * 1000l);
            waiter.waitForResult();
            // The result is null after an SDK error, or when no result was set before the wait
            // ended.
            result = (PrefetchData) waiter.getResult();
            logInfo.consumeTime = System.currentTimeMillis() - startTime;
            if (forceNew) {
                OnePassLoginMgr.getInstance().reportQuickPassType4(logInfo);
            } else {
                OnePassLoginMgr.getInstance().reportQuickPassType0(logInfo);
            }
        }
        if (prefetchCache) {
            // Background runs always store an entry. A failed run stores a null number, which
            // isValid rejects, so later calls fetch again.
            cachedPrefetch = (result != null ? result : new PrefetchData(null, carrier));
        }
        return result;
    }

    @Override
    protected void onPostExecute(PrefetchData result) {
        super.onPostExecute(result);
        Logger2.d(TAG + "one prefetch task done at " + System.currentTimeMillis());
        // The dialog is dismissed only if it is showing and the activity is not destroyed, and the
        // field is cleared so it is not dismissed twice.
        if (loadingDialog != null && loadingDialog.isShowing() && !ViewUtils.isActivityDestroyed(activity)) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (result != null) {
            notifyCallback(false, result.mobileNumber, result.carrier);
        } else {
            // With no fresh result, the number and carrier held in ServerConfig.sTaskCallback are
            // used if it is set. Otherwise the callback gets nulls.
            if (ServerConfig.sTaskCallback != null) {
                notifyCallback(false, ServerConfig.sTaskCallback.mobileNumber, ServerConfig.sTaskCallback.carrier);
            } else {
                notifyCallback(false, null, null);
            }
        }
    }

    private static String getPrefetchCarrier(Activity activity) {
        // Returns null when there is no connection or the login type is not supported. Otherwise
        // it asks the SDK for the network's carrier.
        if (!ConnectionChecker.isConnected()) {
            return null;
        }
        if (!ChannelSupport.isLoginSupported(activity, 7)) {
            return null;
        }
        String carrier = getCarrierName(activity);
        OnePassLoginMgr.getInstance().logShouldQuickLogin(!TextUtils.isEmpty(carrier));
        if (TextUtils.isEmpty(carrier)) {
            // An empty SDK carrier is replaced by the one held in ServerConfig.sTaskCallback when
            // that is set.
            if (ServerConfig.sTaskCallback != null) {
                carrier = ServerConfig.sTaskCallback.carrier;
            }
        }
        return carrier;
    }

    private void notifyCallback(boolean silence, String mobileNumber, String carrier) {
        // The number is recorded even when it is null, so a failed prefetch overwrites any earlier
        // value.
        OnePassLoginMgr.getInstance().setSnsapiMobile(mobileNumber);
        if (callback != null) {
            callback.onPrefetchResult(silence, mobileNumber, carrier);
        }
    }

    public interface PrefetchCallback {
        void onPrefetchResult(boolean silence, String mobileNumber, String carrier);
    }

    public static class PrefetchData {
        public String mobileNumber;
        String carrier;
        /**
         * Set from elapsedRealtime, which is not affected by wall-clock changes. isValid uses it
         * only in its log line.
         */
        long timestamp = 0;

        public PrefetchData(String mobileNumber, String carrier) {
            this.mobileNumber = mobileNumber;
            this.carrier = carrier;
            this.timestamp = SystemClock.elapsedRealtime();
            Logger2.d(TAG + String.format("PrefetchData currentTimestamp: %s", System.currentTimeMillis()));
        }

        private boolean checkQuickLoginValid() {
            boolean isResultValid;
            try {
                // Any Throwable from the SDK, including one thrown because the SDK is not ready,
                // makes the result count as invalid instead of propagating.
                isResultValid = QuickLogin.getInstance().isPreLoginResultValid();
            } catch (Throwable e) {
                isResultValid = false;
                Logger2.logException(e);
            }
            return isResultValid;
        }

        boolean isValid() {
            long elapsedTimeMillis = SystemClock.elapsedRealtime() - timestamp;
            boolean isResultValid = checkQuickLoginValid();
            Logger2.d(TAG + String.format("PrefetchData isResultValid: %s", isResultValid));
            // Valid needs three things together: a non-empty number, a non-empty carrier, and the
            // SDK reporting that its pre-login result is still valid.
            boolean isValid = !TextUtils.isEmpty(mobileNumber) && !TextUtils.isEmpty(carrier)
                    && isResultValid;
            Logger2.d(TAG + String.format("PrefetchData isValid: %s, elapsedTimeMillis: %s", isValid, elapsedTimeMillis));
            return isValid;
        }
    }

    public static boolean isPrefetchAvailable(Activity activity, String accountName) {
        return getCarrierForAccount(activity, accountName) != null;
    }

    private static String getCarrierName(Activity activity) {
        int yidunNetwork = QuickLogin.getInstance().checkNetWork(activity);
        // The SDK's network code is turned into a carrier name only if the carrier helper supports
        // it. Otherwise the result is null.
        boolean networkSupport = LoginTypeUtil.carrierHelper.isSupported(yidunNetwork);
        Logger2.d(TAG + String.format("getCarrier2: yidunNetwork: %s, networkSupport: %s", yidunNetwork, networkSupport));
        String yidunCarrier = null;
        if (networkSupport) {
            yidunCarrier = LoginTypeUtil.carrierHelper.getCarrier(yidunNetwork);
        }
        return yidunCarrier;
    }

    private static String getCarrierForAccount(Activity activity, String accountName) {
        // The per-account login config must enable the entrance and allow prefetching before the
        // carrier is looked up.
        LoginConfigResponse config = LoginConfigResponse.load(activity, accountName);
        if (!config.getEntrance(7).enabled) {
            return null;
        }
        if (!config.getOptions(7).prefetchAllowed) {
            return null;
        }
        return getPrefetchCarrier(activity);
    }

}
