/*
 * Shows an H5 payment page in a web view and turns what the page reports into one result on a
 * PaymentCallback. onCreate looks up the callback by id, rebuilds the PaymentRequest from the
 * intent and calls openH5PayWebView. That method parses the request through H5PayHelper, builds
 * the final URL, reports the load start, opens the page with a WebViewCallbackImpl and starts a
 * load timeout. The page then talks back through onExecuteExtendFunc: notifyLoadFinish stops the
 * timeout, and closeNativePay stores a code and payload that onClose later turns into success or
 * failure before finishing. If the timeout fires first, the activity either reports a load failure
 * or offers to pay in the external browser, and regaining focus after that launch reports a
 * pending success. Lifecycle, permission, back and configuration events are forwarded to the
 * H5PayWebView wrapper while it exists.
 */
package com.netease.ntunisdk.paylib.h5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.netease.epay.sdk.core.EpayHelper;
import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.h5.payments.H5PaymentCallback;
import com.netease.ntunisdk.paylib.h5.payments.H5PaymentProcessor;
import com.netease.ntunisdk.paylib.h5.payments.H5PaymentProcessorFactory;
import com.netease.ntunisdk.paylib.h5.webview.H5PayWebView;
import com.netease.ntunisdk.paylib.h5.webview.WebViewCallback;
import com.netease.ntunisdk.paylib.h5.webview.WebViewConfig;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.model.CallbackManager;
import com.netease.ntunisdk.paylib.model.DataManager;
import com.netease.ntunisdk.paylib.track.H5PaymentClientLog;
import com.netease.ntunisdk.paylib.util.ConfigUtil;
import com.netease.ntunisdk.unifix.view.ImmersiveUtil2;
import com.netease.ntunisdk.paylib.util.WebSoftInputHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * H5 payment activity
 * Handles H5 payment page with WebView or browser fallback
 */
public class UniH5PayActivity extends Activity {
    private static final String TAG = "UniH5PayActivity";
    
    /**
     * Resolved in onCreate from the "paymentCallbackId" extra and null when that extra is missing;
     * every result path checks for null before calling it.
     */
    private PaymentCallback callback;
    /**
     * Created with the field, so it is non-null until onDestroy clears it; the null checks in the
     * lifecycle methods guard calls that arrive after destruction.
     */
    private H5PayWebView h5PayWebView = new H5PayWebView();
    /**
     * Filled in onCreate, first from the marshalled byte extra and then from the Parcelable extra;
     * openH5PayWebView finishes the activity when it, its params or their "url" entry is missing.
     */
    private PaymentRequest<H5PayParams> mPaymentRequest;

    /**
     * Read from the "isDebug" extra and handed to the web view's debug mode in openH5PayWebView.
     */
    private boolean isDebug = false;
    /**
     * Milliseconds before the timeout task treats the page as not loaded; openH5PayWebView
     * replaces the 5000 default with parseResult.loadTimeout before the timer starts.
     */
    private long loadTimeout = 5000L;
    /**
     * Chooses the timeout outcome: true sends a load failure and finishes, false keeps the
     * activity open and shows the browser button.
     */
    private boolean doLoadFailCb = false;
    
    // Callback executed flag to prevent duplicate callbacks
    private final AtomicBoolean hasHandledCallback = new AtomicBoolean(false);
    
    // H5 page load timeout task (Handler + Runnable)
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The pending timeout task, kept so cancelLoadTimeoutTimer can remove it from mHandler; null
     * when no timeout is pending.
     */
    private Runnable mTimeoutRunnable;
    /**
     * Set by the page's notifyLoadFinish message and checked again inside the timeout task, so a
     * task that still runs after the page reported finish does nothing.
     */
    private final AtomicBoolean mLoadFinished = new AtomicBoolean(false);
    
    // Browser payment related fields
    private WebSoftInputHelper mInputHelper; // WebView soft keyboard processing helper
    /**
     * Receives a half-transparent background only when the timeout offers browser payment.
     */
    private FrameLayout mainLayout; // Main layout used to set background color
    private Button btnOpenBrowserPay; // Button to open browser for payment
    /**
     * Set just before the browser is launched and consumed by getAndSet in onWindowFocusChanged,
     * so one launch reports at most once; it is reset on a failed launch so a later focus change
     * does not report a payment that never started.
     */
    private final AtomicBoolean mBrowserPayTriggered = new AtomicBoolean(false); // Flag to track browser payment trigger
    /**
     * Starts as the parsed URL and then gets custom parameters appended; the same string is loaded
     * in the web view, opened by the browser button and written into every load and close report.
     */
    private String mPayUrl = ""; // Payment URL for browser payment

    /**
     * Kept from openH5PayWebView; supplies the timeout, the failure mode, the URL parts, the user
     * agent values and the log base map.
     */
    private H5PayHelper.PaymentRequestParseResult parseResult;

    // Client log reporting
    private Map<String, Object> uploadMap = new HashMap<>();
    /**
     * Load-start report payload with the url, the step name and the preload flag.
     */
    private JSONObject startParams = new JSONObject();
    // Close interception parameters
    private JSONObject closeParams = new JSONObject();

    /**
     * Wall-clock start of the page load; both the notifyLoadFinish path and the timeout path pass
     * it to reportWebViewLoadFinish, and onDestroy resets it to 0.
     */
    private long mStartTime = 0;
    /**
     * Code received with closeNativePay; it stays -1 when the page closes without sending one, and
     * a type "2" close then counts as a cancel because only 0 means success.
     */
    private int closeRawCode = -1;
    /**
     * transParams from closeNativePay, sent as the success payload and logged as rawMsg; null
     * until that message arrives.
     */
    private String closeTransParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Immersive mode is applied here and again on every window focus change.
        ImmersiveUtil2.applyImmersive(this, getWindow());

        // Initialize soft keyboard helper to solve WebView soft keyboard occlusion issue
        mInputHelper = WebSoftInputHelper.assistActivity(this);

        // EPay H5 preloading
        epayH5Preload();

        // Initialize H5PayWebView lifecycle
        if (h5PayWebView != null) {
            // The wrapper gets onCreate before the intent is read, so it also receives the later
            // lifecycle calls when the activity finishes early below.
            h5PayWebView.onCreate(this, savedInstanceState);
        }
        
        // Any exception while reading the intent or opening the page is only logged before
        // finishing; no failure reaches the callback on this path.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                isDebug = intent.getBooleanExtra("isDebug", false);
                
                // Get payment callback ID from intent extras and retrieve Activity callback from CallbackManager
                String paymentCallbackId = getIntent().getStringExtra("paymentCallbackId");
                if (paymentCallbackId != null) {
                    // The callback is looked up by its id and typed as PaymentCallback; an unknown
                    // id leaves it null.
                    callback = CallbackManager.getInstance().getCallback(paymentCallbackId, PaymentCallback.class);
                }

                // Try to deserialize PaymentRequest from byte[] first
                byte[] paymentRequestBytes = intent.getByteArrayExtra("h5_payment_request_bytes");
                // An empty array is treated like a missing one, so control goes straight to the
                // Parcelable extra.
                if (paymentRequestBytes != null && paymentRequestBytes.length > 0) {
                    Parcel parcel = Parcel.obtain();
                    try {
                        parcel.unmarshall(paymentRequestBytes, 0, paymentRequestBytes.length);
                        // unmarshall leaves the read position at the end of the data; without
                        // going back to 0, createFromParcel would start reading past the bytes.
                        parcel.setDataPosition(0); // Reset position to beginning
                        mPaymentRequest = PaymentRequest.CREATOR.createFromParcel(parcel);
                        LogHelper.d(TAG, "PaymentRequest deserialized from byte[]");
                    } catch (Exception e) {
                        LogHelper.e(TAG, "Failed to unmarshall PaymentRequest from byte[], fallback to Parcelable", e);
                        // Clearing the field on failure lets the Parcelable fallback below run
                        // instead of keeping a half-built request.
                        mPaymentRequest = null; // Clear and try fallback below
                    } finally {
                        // The parcel is returned to the pool whether parsing succeeded or threw.
                        parcel.recycle();
                    }
                }

                // Fallback: using getParcelableExtra
                if (mPaymentRequest == null) {
                    // Reached only when the byte path produced nothing; a Parcelable of another
                    // class fails the cast below and ends in the outer catch.
                    Parcelable tempPaymentRequest = intent.getParcelableExtra("h5_payment_request");
                    if (tempPaymentRequest != null) {
                        mPaymentRequest = (PaymentRequest<H5PayParams>) tempPaymentRequest;
                        LogHelper.d(TAG, "PaymentRequest deserialized from Parcelable (fallback)");
                    }
                }

                // Apply hardware acceleration configuration if PaymentRequest is available
                if (mPaymentRequest != null) {
                    // Runs before openH5PayWebView calls setContentView, so the window flag is
                    // settled before any view exists.
                    handleHardwareAcceleration();
                }
                
                // Also called when no request could be read; openH5PayWebView then sends
                // requestParamsIsNull and finishes.
                openH5PayWebView();
            } else {
                // No intent provided
                LogHelper.e(TAG, "No intent provided");
                if (callback != null) {
                    callback.onFailure(ErrorResult.requestParamsIsNull("No intent provided"));
                }
                finish();
            }
        } catch (Exception e) {
            // Parse PaymentRequest failed
            LogHelper.e(TAG, "Failed to parse payment request", e);
            finish();
        }
    }
    
    /**
     * Handle hardware acceleration based on PaymentRequest configuration
     * 
     * <p>This method checks the {@link H5PayParams#isHardwareAccelerationEnabled()}
     * configuration and enables or disables hardware acceleration for this Activity's Window.</p>
     */
    private void handleHardwareAcceleration() {
        // Null params leave the window flags as they are.
        if (mPaymentRequest.getParams() != null) {
            boolean hardwareAccelerationEnabled = mPaymentRequest.getParams().isHardwareAccelerationEnabled();

            // Enable or disable hardware acceleration for this Activity's Window
            if (hardwareAccelerationEnabled) {
                // Passing the flag as both value and mask turns on only this flag and leaves every
                // other window flag unchanged.
                getWindow().setFlags(
                        android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                );
                LogHelper.d(TAG, "Hardware acceleration enabled for this window");
            } else {
                getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                LogHelper.d(TAG, "Hardware acceleration disabled for this window");
            }
        }
    }
    
    /**
     * EPay H5 preloading; errors are logged and ignored.
     */
    private void epayH5Preload() {
        try {
            // Runs before the intent is parsed, so preloading starts even when the request later
            // proves invalid; catching Throwable keeps even an Error from this call from stopping
            // the activity.
            EpayHelper.h5cPreload(this);
        } catch (Throwable t) {
            LogHelper.e(TAG, "epay h5cPreload error", t);
        }
    }

    private void openH5PayWebView() {
        // The field is only null after onDestroy, so this branch covers a call made after
        // destruction.
        if (h5PayWebView == null) {
            // H5PayWebView is null
            LogHelper.e(TAG, "H5PayWebView is null");
            if (callback != null) {
                callback.onFailure(ErrorResult.unknownError("H5PayWebView is null"));
            }
            finish();
            return;
        }
        
        // The check reads the raw "url" entry of toRequestParams(), before H5PayHelper parses
        // anything; a missing or empty URL ends here with requestParamsIsNull.
        if (mPaymentRequest == null || mPaymentRequest.getParams() == null || 
            TextUtils.isEmpty((CharSequence)mPaymentRequest.getParams().toRequestParams().get("url"))) {
            // No payment request data or URL provided
            LogHelper.e(TAG, "No payment request data provided");
            if (callback != null) {
                callback.onFailure(ErrorResult.requestParamsIsNull("No payment request data provided"));
            }
            finish();
            return;
        }
        
        // Parse payment request parameters
        parseResult = H5PayHelper.parsePaymentRequest(this, mPaymentRequest);
        // These three values come from the parsed request and replace the field defaults before
        // the timer or the browser button can use them.
        loadTimeout = parseResult.loadTimeout;
        doLoadFailCb = parseResult.doLoadFailCb;
        mPayUrl = parseResult.url; // Save URL for browser payment

        // Initialize client log reporting
        uploadMap = H5PayHelper.initializeUploadMap(this, parseResult);
        // The client log is initialised with the base map here, before the load-start report below
        // is sent.
        H5PaymentClientLog.init(uploadMap);

        // Overwrites the URL saved above with the parsed URL plus transaction, version and custom
        // parameters from parseResult.
        mPayUrl = H5PayHelper.addCustomParams(mPayUrl, parseResult.uni_transaction_id, parseResult.transid, parseResult.base_version, parseResult.channel_version, parseResult.channel_uni_version, parseResult.urlCustomParams);

        // Set layout and initialize views
        setContentView(R.layout.pay_lib_activity_uni_h5_pay);

        // findViewById can only find these views after setContentView above.
        mainLayout = (FrameLayout) findViewById(R.id.main);
        // Initialize button to open browser for payment
        btnOpenBrowserPay = (Button) findViewById(R.id.btn_open_browser);
        btnOpenBrowserPay.setVisibility(View.GONE); // Initially hidden
        btnOpenBrowserPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty URL makes the click do nothing and leaves the flag unset.
                if (!TextUtils.isEmpty(mPayUrl)) {
                    try {
                        // Mark that we're triggering browser payment
                        mBrowserPayTriggered.set(true);
                        
                        // Open browser for payment
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPayUrl));
                        // Throws when no installed app handles ACTION_VIEW for the URL; the catch
                        // below logs it and clears the flag.
                        startActivity(intent);
                        LogHelper.d(TAG, "Opening browser for payment, URL: " + mPayUrl);
                    } catch (Exception e) {
                        // Failed to open browser
                        LogHelper.e(TAG, "Failed to open browser", e);
                        // Reset the flag if opening browser failed
                        mBrowserPayTriggered.set(false);
                    }
                }
            }
        });

        // Set debug mode
        h5PayWebView.setDebugMode(isDebug);
        
        // Configure UserAgent
        H5PayHelper.configureWebViewUserAgent(h5PayWebView, this, 
                parseResult.gameid, parseResult.channel, getPackageName(), parseResult.udid);
        
        // Set WebView configuration
        WebViewConfig config = new WebViewConfig();
        // Set transparent background to avoid white screen before loading
        // This allows the window background to show through
        config.setBackgroundColor("#000000,0.0"); // Fully transparent
        
        // Report load start
        try {
            // Same field names as the close report, so load and close reports share url, step and
            // preload_before.
            startParams.put("url", mPayUrl);
            startParams.put("step", "h5_pay_webview_load_start");
            startParams.put("preload_before", DataManager.getInstance().isPreloaded());
            H5PaymentClientLog.report(startParams.toString());
        } catch (Exception e) {
            LogHelper.e(TAG, "Error reporting start params", e);
        }
        // Taken after the start report and just before the page is opened, so the reported load
        // time covers only opening and loading the page.
        mStartTime = System.currentTimeMillis();
        // Open WebView to load payment URL
        h5PayWebView.openWebView(this, mPayUrl, config, new WebViewCallbackImpl(this));

        // Start load timeout timer to wait for load completion
        startLoadTimeoutTimer();
    }
    
    /**
     * Start H5 page load timeout timer.
     * If loadFinish message is not received within loadTimeout, handle as load failure:
     * - doLoadFailCb = true: Report failure callback to game and close Activity
     * - doLoadFailCb = false: Show payment button on UniH5PayActivity, allow user to go to browser payment
     */
    private void startLoadTimeoutTimer() {
        // Cancelling first keeps at most one timeout task pending, and resetting the flag lets the
        // new task act.
        cancelLoadTimeoutTimer();
        mLoadFinished.set(false);
        mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on mHandler's main looper; a finish reported in the meantime or a closing
                // activity makes it return without effect.
                if (mLoadFinished.get() || isFinishing()) {
                    return;
                }
                LogHelper.d(TAG, "WebView load timeout after " + loadTimeout + "ms");
                
                // Execute all UI operations on main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Report load finish event, indicate timeout occurred
                        H5PayHelper.reportWebViewLoadFinish(mPayUrl, 1, mStartTime, false);
                        
                        if (doLoadFailCb) {
                            // Report failure callback to game and close page
                            if (callback != null) {
                                // Fails with h5LoadFailError carrying a fixed message, then
                                // finishes without showing the browser option.
                                callback.onFailure(ErrorResult.h5LoadFailError("H5\u6536\u94f6\u53f0\u52a0\u8f7d\u5931\u8d25"));
                            }
                            finish();
                        } else {
                            // Set main layout to semi-transparent black background to cover buttons below
                            if (mainLayout != null) {
                                // Alpha 128 of 255 gives roughly half opacity over what lies
                                // beneath the activity.
                                mainLayout.setBackgroundColor(Color.argb(128, 3, 3, 3));
                            }
                            // Show payment button on UniH5PayActivity
                            if (btnOpenBrowserPay != null) {
                                btnOpenBrowserPay.setVisibility(View.VISIBLE);
                            }
                            // Hide WebView to prevent user interaction with unloaded page
                            if (h5PayWebView != null) {
                                h5PayWebView.controlWebView("hidden");
                            }
                            // Do not close page, let user choose to go to browser payment
                        }
                    }
                });
            }
        };
        // Counted from the end of openH5PayWebView; with the 5000 default the task runs five
        // seconds later unless notifyLoadFinish removes it first.
        mHandler.postDelayed(mTimeoutRunnable, loadTimeout);
    }
    
    /**
     * Cancel timeout timer.
     */
    private void cancelLoadTimeoutTimer() {
        // Can be called repeatedly: after the first call the task is null and later calls do
        // nothing.
        if (mTimeoutRunnable != null && mHandler != null) {
            mHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutRunnable = null;
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Every lifecycle forward here and below runs only while the wrapper exists, so none reach
        // it after onDestroy.
        if (h5PayWebView != null) {
            h5PayWebView.onStart();
        }
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        if (h5PayWebView != null) {
            h5PayWebView.onRestart();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (h5PayWebView != null) {
            h5PayWebView.onResume();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (h5PayWebView != null) {
            h5PayWebView.onPause();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if (h5PayWebView != null) {
            h5PayWebView.onStop();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Removing the pending timeout first keeps it from touching views or calling back after
        // the activity is gone.
        cancelLoadTimeoutTimer();
        if (h5PayWebView != null) {
            h5PayWebView.onDestroy();
            // Nulling the field turns every later forward into a no-op and makes getH5PayWebView
            // return null.
            h5PayWebView = null;
        }

        if (mInputHelper != null) {
            mInputHelper.release(); // Release soft keyboard help
            mInputHelper = null;
        }

        // Cleared so a timing report made after destruction does not reuse the old start time.
        mStartTime = 0;
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (h5PayWebView != null) {
            h5PayWebView.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (h5PayWebView != null) {
            h5PayWebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Delegate back key handling to WebView
        if (h5PayWebView != null) {
            // A false result from the wrapper falls back to the default handling, which finishes
            // the activity; a true result keeps it open.
            if (!h5PayWebView.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        ImmersiveUtil2.applyImmersive(this, getWindow());

        // Notify WebView window focus changed
        if (h5PayWebView != null) {
            h5PayWebView.onWindowFocusChanged(hasFocus);
        }
        
        // Check if returning from browser payment
        if (hasFocus && mBrowserPayTriggered.getAndSet(false)) {
            // Trigger success callback when returning from browser payment
            LogHelper.d(TAG, "Returned from browser payment, triggering success callback with code 1");
            if (callback != null) {
                callback.onSuccess(PaymentResult.paymentSuccessPending("Returned from browser payment, triggering success callback with code 1"));
            }

            // Finishing waits 500 ms on the main looper and is skipped if the activity is already
            // finishing.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }, 500L);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Notify WebView configuration changed
        if (h5PayWebView != null) {
            // Passes configuration changes to the wrapper while it still exists.
            h5PayWebView.onConfigurationChanged(newConfig);
        }
    }
    
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        
        // Notify WebView multi-window mode changed
        if (h5PayWebView != null) {
            // Passes multi-window changes to the wrapper while it still exists.
            h5PayWebView.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }
    
    /**
     * internal class WebViewCallback implement
     * Use WeakReference to avoid memory leak
     */
    private static class WebViewCallbackImpl implements WebViewCallback {
        /**
         * Held weakly so this callback does not keep the activity alive; each method that needs
         * the activity returns early once it has been collected.
         */
        private WeakReference<UniH5PayActivity> activityRef;
        
        public WebViewCallbackImpl(UniH5PayActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        
        @Override
        public void onClose(String url, String type, String closeNote) {
            UniH5PayActivity activity = activityRef.get();
            if (activity == null) {
                // UniH5PayActivity is null
                return;
            }
            
            try {
                // Close type "1" or "3" is reported with close_source 1, type "2" with close_source 0
                if ("1".equals(type) || "3".equals(type)) {
                    try {
                        activity.closeParams.put("step", "h5_pay_webview_close");
                        activity.closeParams.put("url", activity.mPayUrl);
                        activity.closeParams.put("close_source", 1);
                        activity.closeParams.put("preload_before", DataManager.getInstance().isPreloaded());
                        // rawCode is -1 and rawMsg null when the page closed without sending
                        // closeNativePay first.
                        activity.closeParams.put("rawCode", activity.closeRawCode);
                        activity.closeParams.put("rawMsg", activity.closeTransParams);

                        H5PaymentClientLog.report(activity.closeParams.toString());
                    } catch (Exception e) {
                        // Ignore
                    }
                    if (activity.callback != null) {
                        activity.callback.onFailure(ErrorResult.userCanceled());
                    }
                } else if ("2".equals(type)) {
                    try {
                        activity.closeParams.put("step", "h5_pay_webview_close");
                        activity.closeParams.put("url", activity.mPayUrl);
                        activity.closeParams.put("close_source", 0);
                        activity.closeParams.put("preload_before", DataManager.getInstance().isPreloaded());
                        activity.closeParams.put("rawCode", activity.closeRawCode);
                        activity.closeParams.put("rawMsg", activity.closeTransParams);

                        H5PaymentClientLog.report(activity.closeParams.toString());
                    } catch (Exception e) {
                        LogHelper.e(TAG, "Error reporting close params", e);
                    }

                    // Example: closeNativePay with code 0 then a type "2" close gives
                    // paymentSuccess with the stored transParams; code 2, or no closeNativePay at
                    // all (-1), gives userCanceled.
                    if (activity.closeRawCode == 0) {
                        if (activity.callback != null) {
                            activity.callback.onSuccess(PaymentResult.paymentSuccess(activity.closeTransParams));
                        }
                    } else {
                        if (activity.callback != null) {
                            activity.callback.onFailure(ErrorResult.userCanceled());
                        }
                    }
                } else {
                    // Any other type, including null, fails with unknownError carrying the page's
                    // closeNote.
                    if (activity.callback != null) {
                        activity.callback.onFailure(ErrorResult.unknownError(closeNote));
                    }
                }
            } catch (Exception e) {
                // Failed to handle h5PayWebView closed
                LogHelper.e(TAG, "Failed to handle h5PayWebView closed", e);
            }
            
            try {
                // Finishes on every path once the activity exists, even when result handling above
                // threw.
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public boolean onInterceptUrl(String url) {
            // Returns false for every URL.
            return false;
        }
        
        @Override
        public void onOpen(String url) {
        }

        @Override
        public void onPageFinish(WebView webView, String url) {

        }

        @Override
        public void onControl(String type) {

        }

        @Override
        public void onExecuteJS(String js) {
        }
        
        @Override
        public void onNotifyNative(String identifier, String reqData) {
            // A reqData that is not a JSON object throws and is only printed.
            try {
                // reqData must be a JSON object; anything else throws and is only printed.
                JSONObject jsonObject = new JSONObject(reqData);
                
                // optString returns "" for a missing key, so a message without methodId is
                // dropped.
                String submethodId = jsonObject.optString("methodId");
                if (TextUtils.isEmpty(submethodId)) {
                    return;
                }
                // Only "client_log" is handled, and its "body" object is reported unchanged; a
                // body that is not an object is ignored.
                if ("client_log".equals(submethodId)) {
                    if (jsonObject.has("body")) {
                        JSONObject body = jsonObject.optJSONObject("body");
                        if (body != null) {
                            H5PaymentClientLog.report(body.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onExecuteExtendFunc(String params) {
            try {
                // A collected activity ends the call before params are parsed.
                UniH5PayActivity activity = activityRef.get();
                if (activity == null) {
                    LogHelper.e(TAG, "execute_extend_func activity is null");
                    return;
                }

                JSONObject jsonObject = new JSONObject(params);
                
                String submethodId = jsonObject.optString("methodId");
                jsonObject.optString("channel");
                String callbackId = jsonObject.optString("callback_id");
                
                // Every function below, notifyLoadFinish included, needs both methodId and
                // callback_id; for example notifyLoadFinish without callback_id is ignored and the
                // timeout still fires.
                if (TextUtils.isEmpty(submethodId) || TextUtils.isEmpty(callbackId)) {
                    LogHelper.e(TAG, "execute_extend_func submethodId or callback_id is null");
                    return;
                }
                
                // notifyLoadFinish is handled immediately on the calling thread
                if ("notifyLoadFinish".equals(submethodId)) {
                    LogHelper.d(TAG, "execute_extend_func notifyLoadFinish");
                    
                    // Mark as loaded, prevent timeout from firing
                    activity.mLoadFinished.set(true);
                    
                    // Cancel timeout timer
                    activity.cancelLoadTimeoutTimer();
                    
                    // Reported with 0 where the timeout path passes 1; the start time is the one
                    // set just before the page was opened.
                    H5PayHelper.reportWebViewLoadFinish(activity.mPayUrl, 0, activity.mStartTime, false);
                    
                    return;
                }

                // Close native pay
                if ("closeNativePay".equals(submethodId)) {
                    // optInt falls back to -1 when "code" is missing; the value is kept for
                    // onClose, which treats only 0 as success.
                    int rawCode = jsonObject.optInt("code", -1);
                    activity.closeRawCode = rawCode;

                    String transParams = jsonObject.optString("transParams");
                    activity.closeTransParams = transParams;
                    
                    // The page is told 0 only for rawCode 0 and 1 for any other value, including
                    // the -1 default; for example code 3 sends 1 with the transParams.
                    H5PaymentCallback.notifyCloseNativePay(activity, callbackId, rawCode != 0 ? 1 : 0,
                            transParams);

                    return;
                }

                if ("supportedPayMethods".equals(submethodId)) {
                    try {
                        // Get all supported payment types
                        String[] supportedTypes = H5PaymentProcessorFactory.getInstance().getAllPaymentTypes();
                        
                        // Convert to JSON array
                        JSONArray supportedMethods = new JSONArray();
                        for (String type : supportedTypes) {
                            supportedMethods.put(type);
                        }

                        H5PaymentCallback.notifySupportedPayMethods(activity, callbackId,
                                supportedMethods.toString());
                        LogHelper.d(TAG, "supportedPayMethods result: " + supportedMethods.toString());
                    } catch (Exception e) {
                        LogHelper.e(TAG, "Error getting supported payment methods", e);
                        // Return empty array on error
                        H5PaymentCallback.notifySupportedPayMethods(activity, callbackId, "[]");
                    }
                    return;
                }
                
                if ("isAppInstalled".equals(submethodId)) {
                    // Check if specified app packages are installed
                    try {
                        // Expects a JSON array string; for example ["a",""] with "a" installed
                        // gives [0,1], one entry per input position.
                        String packageNames = jsonObject.optString("packageNames");
                        if (TextUtils.isEmpty(packageNames)) {
                            LogHelper.e(TAG, "isAppInstalled packageNames is null or empty");
                            H5PaymentCallback.notifyIsAppInstalled(activity, callbackId, "[]");
                            return;
                        }
                        
                        // Parse package names array
                        JSONArray packageArray = new JSONArray(packageNames);
                        JSONArray result = new JSONArray();
                        
                        // Check each package installation status
                        for (int i = 0; i < packageArray.length(); i++) {
                            String packageName = packageArray.optString(i);
                            if (!TextUtils.isEmpty(packageName)) {
                                // Check if app is installed
                                boolean isInstalled = ConfigUtil.hasPackageInstalled(activity, packageName);
                                // Return 1 for uninstalled, 0 for installed
                                result.put(isInstalled ? 0 : 1);
                            } else {
                                // Empty package name is treated as not installed
                                result.put(1);
                            }
                        }

                        H5PaymentCallback.notifyIsAppInstalled(activity, callbackId, result.toString());
                        LogHelper.d(TAG, "isAppInstalled result: " + result.toString());
                    } catch (Exception e) {
                        LogHelper.e(TAG, "Error checking app installation status", e);
                        // Return empty array on error
                        H5PaymentCallback.notifyIsAppInstalled(activity, callbackId, "[]");
                    }
                    return;
                }

                // Reached only for methodIds not handled above; methodKey picks the payment
                // processor used below.
                String methodKey = jsonObject.optString("methodKey");
                
                if (TextUtils.isEmpty(methodKey)) {
                    LogHelper.e(TAG, "execute_extend_func methodKey is null");
                    return;
                }
                
                // Get payment processor from factory
                H5PaymentProcessor processor = H5PaymentProcessorFactory.getInstance().getProcessor(methodKey);
                
                // An unknown key returns without any answer to the page.
                if (processor == null) {
                    LogHelper.e(TAG, "No payment processor available for type: " + methodKey);
                    return;
                }
                
                // Handle different extended functions
                if ("checkNativePay".equals(submethodId)) {
                    boolean canPay = processor.checkPaymentEnvironment(activity);
                    // The result is sent back together with methodKey so the page can tell which
                    // method was checked.
                    H5PaymentCallback.notifyPaymentEnvironmentCheck(activity, callbackId, methodKey, canPay);
                } else if ("openNativePay".equals(submethodId)) {
                    // payUrl stays empty when methodParams is empty or has no "url"; methodParams
                    // that is not valid JSON throws to the outer catch and processPay is not
                    // called.
                    String methodParams = jsonObject.optString("methodParams");
                    String payUrl = "";
                    
                    if (!TextUtils.isEmpty(methodParams)) {
                        JSONObject params_json = new JSONObject(methodParams);
                        
                        if (params_json.has("url")) {
                            payUrl = params_json.optString("url");
                        }
                    }

                    // The processor gets both the extracted URL and the full methodParams string,
                    // plus callback_id for its reply.
                    processor.processPay(activity, payUrl, methodParams, callbackId);
                }
            } catch (Exception e) {
                // Any parse or processor exception in this method is only logged, so the page gets
                // no answer.
                LogHelper.e(TAG, "Failed to parse payment request", e);
            }
        }
    }
    
    /**
     * Get H5PayWebView instance for external access
     * @return H5PayWebView instance or null if already destroyed
     */
    public H5PayWebView getH5PayWebView() {
        // Returns null once onDestroy has run.
        return h5PayWebView;
    }
}
