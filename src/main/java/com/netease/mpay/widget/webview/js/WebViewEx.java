/*
 * Extends WebView to fix its settings, forward page script callbacks and page-loading events to a
 * WebViewExListener, and send matching URLs to an outside app instead of loading them. regist
 * builds a JsChromeClient and a WebViewClient whose callbacks mostly pass through to the listener.
 * The page can supply URL prefixes through setWhiteList; every later navigation is checked against
 * them, and a match goes to openExternalUrl, which starts a VIEW intent from the weakly held
 * activity. regist must run with a listener before the prefixes, navigation hooks or uploadFiles
 * have any effect. customChromeHandle may be set at any time, because it is only read when a
 * file-chooser or permission event arrives.
 */
package com.netease.mpay.widget.webview.js;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mpay.widget.webview.js.third.CustomChromeHandle;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class WebViewEx extends WebView {
    /**
     * Weak, so this view does not keep the activity alive; openExternalUrl does nothing once it
     * has been cleared or was never set.
     */
    private WeakReference activityRef;
    /**
     * Prefix list set by page script through setWhiteList; while it is null, isWhiteListed returns
     * false for every URL.
     */
    private ArrayList whiteList;
    /**
     * Only created by regist when a listener is given, so uploadFiles does nothing while this is
     * null.
     */
    private JsChromeClient chromeClient;
    /**
     * Optional hook that gets the first chance at file-chooser and permission requests before the
     * default chrome behaviour.
     */
    private CustomChromeHandle customChromeHandle;

    public WebViewEx(Context context) {
        super(context);
        init();
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init();
    }

    /**
     * Every constructor calls this, so the hardware layer is used whichever one inflates the view.
     */
    private void init() {
        useHardwareLayer();
    }

    private void useHardwareLayer() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * When listener is non-null, config and config.uploadFile must be non-null because they are
     * read below. Calling this again installs new clients and replaces the earlier ones.
     */
    public void regist(final Activity activity, Config config, final WebViewExListener listener) {
        if(null != activity) {
            activityRef = new WeakReference(activity);
        }
        getSettings().setDefaultTextEncodingName("UTF-8");
        // These setters are wrapped so that a Throwable is only logged and the rest of the
        // settings are still applied.
        try {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
            getSettings().setJavaScriptEnabled(true);
        } catch (Throwable t) {
            Logging.logStackTrace(t);
        }
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheEnabled(true);
        // Without an activity, no cache path is set here.
        if(null != activity) {
            getSettings().setAppCachePath(activity.getApplicationContext().getCacheDir().getAbsolutePath());
        }
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // With no listener the view keeps the settings above but gets no chrome client or view
        // client, so prefixes, script callbacks and uploads are never wired up.
        if(null == listener) {
            return;
        }

        // Almost every script callback passes straight through to the listener; openUrl and
        // setWhiteList are the exceptions and are handled inside this view.
        chromeClient = new JsChromeClient(activity, config, new WebViewJsListener() {
            @Override
            public void alert(String msg) {
                listener.alert(msg);
            }

            @Override
            public void changeNavigationTitle(String title) {
                listener.changeNavigationTitle(title);
            }

            @Override
            public void clientLog(String info) {
                listener.clientLog(info);
            }

            @Override
            public void closeWindow() {
                listener.closeWindow();
            }

            @Override
            public void jumpToMobileChangePage() {
                listener.jumpToMobileChangePage();
            }

            @Override
            public void onError(int errorCode) {
                listener.onError(errorCode);
            }

            @Override
            public void onGLFaceDetect(String param) {
                listener.onGLFaceDetect(param);
            }

            @Override
            public void onLogout(String data) {
                listener.onLogout(data);
            }

            @Override
            public void onMobileBindRelatedAccount(String data) {
                listener.onMobileBindRelatedAccount(data);
            }

            @Override
            public void onMobileChanged(String data) {
                listener.onMobileChanged(data);
            }

            @Override
            public void onPayFinished(int payResult) {
                listener.onPayFinished(payResult);
            }

            @Override
            public void onPayRedirect(int payResult) {
                listener.onPayRedirect(payResult);
            }

            @Override
            public void onQrcodeLogin(String traceId, String digest) {
                listener.onQrcodeLogin(traceId, digest);
            }

            @Override
            public void onReady() {
                listener.onReady();
            }

            @Override
            public void onRealnameVerify(String data) {
                listener.onRealnameVerify(data);
            }

            @Override
            public void onSignOneStepPay(String data) {
                listener.onSignOneStepPay(data);
            }

            @Override
            public void onTokenRefresh(String data) {
                listener.onTokenRefresh(data);
            }

            @Override
            public void onUrsMobileLogin(String data) {
                listener.onUrsMobileLogin(data);
            }

            @Override
            public void onUserLogin(String data) {
                listener.onUserLogin(data);
            }

            @Override
            public void onUserLogout() {
                listener.onUserLogout();
            }

            @Override
            public void onVerify(String data) {
                listener.onVerify(data);
            }

            @Override
            public void onVerifyFailure(String data) {
                listener.onVerifyFailure(data);
            }

            @Override
            public void onVerifyRelatedMobile() {
                listener.onVerifyRelatedMobile();
            }

            @Override
            public void onYiDunAliveDetect(String param) {
                listener.onYiDunAliveDetect(param);
            }

            @Override
            public void saveImage(String data) {
                listener.saveImage(data);
            }

            @Override
            public void saveToClipboard(String text) {
                listener.saveToClipboard(text);
            }

            @Override
            public void setBackButton(boolean visibility) {
                listener.setBackButton(visibility);
            }

            @Override
            public void setNavigationVisibility(String data) {
                listener.setNavigationVisibility(data);
            }

            @Override
            public void toast(String msg) {
                listener.toast(msg);
            }

            // Opens the URL in an outside app through an intent rather than telling the listener.
            @Override
            public void openUrl(String data) {
                openExternalUrl(data);
            }

            // Keeps the given list object itself and replaces any earlier one; navigations after
            // this point are matched against it.
            @Override
            public void setWhiteList(ArrayList whiteListArray) {
                whiteList = whiteListArray;
            }

            @Override
            public void onVerifyRelatedMobile(String param) {
                listener.onVerifyRelatedMobile(param);
            }
        }) {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A true result from the listener means it handled the new window, so the default
                // behaviour is skipped.
                if (listener.onCreateWindow(view, isDialog, isUserGesture, resultMsg)) {
                    return true;
                }
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                listener.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title goes only to the listener; super is not called.
                listener.onReceivedTitle(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The default chrome behaviour is used when no handle is set or the handle returns
                // false.
                if (null != customChromeHandle && customChromeHandle.onShowFileChooser(webView, filePathCallback, fileChooserParams)) {
                    return true;
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                if (null != customChromeHandle && customChromeHandle.onPermissionRequest(request)) {
                    return;
                }
                super.onPermissionRequest(request);
            }
        };

        Config.UploadFile uploadFile = config.uploadFile;
        // Upload support is enabled only when the config asks for it, using its maxSize limit.
        if (uploadFile.enabled) {
            chromeClient.enableUploadFiles(activity, uploadFile.maxSize);
        }

        setWebChromeClient(chromeClient);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Always resends, so a form resubmission goes ahead without asking the user.
                resend.sendToTarget();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                listener.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    getSettings().setJavaScriptEnabled(!TextUtils.equals(url, "file://"));
                } catch (Throwable t) {
                    Logging.logStackTrace(t);
                }
                super.onPageStarted(view, url, favicon);
                // A matching URL has its load stopped and is sent outside, and the listener's
                // onPageStarted is not called for it.
                if (isWhiteListed(url)) {
                    view.stopLoading();
                    openExternalUrl(url);
                } else {
                    listener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A non-null response from the listener is served as is; null falls back to the
                // normal network load.
                WebResourceResponse webResourceResponse = listener.shouldInterceptRequest(view, url);
                if (null != webResourceResponse) {
                    return webResourceResponse;
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The order is prefix match first, then the listener, then the default, so a
                // matching URL is never offered to the listener. The newer request-based overload
                // below uses the same order.
                if (isWhiteListed(url)) {
                    openExternalUrl(url);
                    return true;
                }
                if (listener.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // For main-frame requests, the platform's default implementation calls the
                // four-argument onReceivedError above, which already forwards to the listener.
                super.onReceivedError(view, request, error);
                // Defaults used if reading the request or error throws: a null URL, code -1 and an
                // empty description.
                String url = null;
                int errorCode = -1;
                String description;
                try {
                    url = request.getUrl().toString();
                    errorCode = error.getErrorCode();
                    description = String.valueOf(error.getDescription());
                } catch (Exception e) {
                    Logging.logStackTrace(e);
                    description = "";
                }
                // Only errors not already forwarded through super are sent on here, so each error
                // reaches the listener once.
                if (null == request || !request.isForMainFrame()) {
                    listener.onReceivedError(view, errorCode, description, url);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse webResourceResponse = listener.shouldInterceptRequest(view, request);
                if (null != webResourceResponse) {
                    return webResourceResponse;
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The URL stays empty when the request or its URL is null, and an empty URL never
                // matches a prefix.
                String url = "";
                if (null != request && null != request.getUrl()) {
                    url = request.getUrl().toString();
                }
                if (isWhiteListed(url)) {
                    openExternalUrl(url);
                    return true;
                }
                // The listener receives the whole request, not just the URL string.
                if (listener.shouldOverrideUrlLoading(view, request)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    /**
     * Only stored here; it is read the next time a file-chooser or permission event arrives.
     */
    public void setCustomChromeHandle(CustomChromeHandle customChromeHandle) {
        Logging.log("setCustomChromeHandle: " + customChromeHandle);
        this.customChromeHandle = customChromeHandle;
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        // Any Throwable from the platform call is logged and swallowed instead of being passed to
        // the caller.
        try {
            super.setOverScrollMode(overScrollMode);
        } catch (Throwable t) {
            Logging.logStackTrace(t);
        }
    }

    /**
     * Hands activity-result data to the chrome client's upload handling; does nothing before
     * regist has run with a listener.
     */
    public void uploadFiles(int requestCode, Intent intent) {
        if(null != chromeClient) {
            chromeClient.uploadFiles(requestCode, intent);
        }
    }

    @Override
    public void addJavascriptInterface(Object obj, String interfaceName) {
        super.addJavascriptInterface(obj, interfaceName);
    }

    private void openExternalUrl(String url) {
        // Null when regist had no activity or the activity has been collected.
        final Activity activity = null == activityRef ? null : (Activity) activityRef.get();
        // Empty URLs, and a missing or finishing activity, are silently ignored.
        if (TextUtils.isEmpty(url) || null == activity || activity.isFinishing()) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Adding the browsable category and clearing the component and selector leave the
            // intent to resolve to any activity that accepts browsable VIEW intents.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // A missing handler app is only logged; any other exception from the launch reaches
            // the caller.
            HookManager.startActivity(activity, intent);
        } catch (ActivityNotFoundException e) {
            Logging.logStackTrace(e);
        }
    }

    // Urls starting with any prefix in the list are opened outside the WebView
    private boolean isWhiteListed(String url) {
        // With no URL or no list there is nothing to match.
        if (TextUtils.isEmpty(url) || null == whiteList) {
            return false;
        }
        Iterator it = whiteList.iterator();
        while (it.hasNext()) {
            String whiteUrl = (String) it.next();
            // Null and empty entries are skipped, and each entry is trimmed but the URL is not.
            // For example, the entry " abc:" matches "abc:pay", but not " abc:pay" or "ABC:pay",
            // because the match is case-sensitive.
            if (!TextUtils.isEmpty(whiteUrl) && url.startsWith(whiteUrl.trim())) {
                return true;
            }
        }
        return false;
    }
}
