/*
 * Runs a custom WebView page inside a host FragmentActivity and answers the JavaScript bridge
 * callbacks that the WebView raises through WebViewExListener. onCreate must run first: it
 * inflates the layout, finds the WebView, registers this page with a Config, extends the user
 * agent, sets a download listener, loads the list of jump prefixes and may show an upgrade dialog.
 * Bridge codes for pay redirects and pay results become protected hooks that subclasses override,
 * while many other callbacks are empty here. Top-level navigation passes through
 * shouldOverrideUrlLoading, and sub-resource requests may be answered by NetworkManager, until
 * onDetachedFromWindow destroys the WebView.
 */
package com.netease.mpay.widget.webview;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.BasePage;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.store.AccountStore2;
import com.netease.mpay.task.SaveImageTask;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ClipboardHelper;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.net.HttpRequest;
import com.netease.mpay.widget.net.NetworkManager;
import com.netease.mpay.widget.webview.js.Config;
import com.netease.mpay.widget.webview.js.WebViewEx;
import com.netease.mpay.widget.webview.js.WebViewExListener;

import java.util.ArrayList;

/**
 * Abstract base page; subclasses supply behaviour by overriding the empty hooks, since the bridge
 * entry points that translate codes are final.
 */
public abstract class BaseWebViewActivity extends BasePage implements WebViewExListener {
    protected WebViewEx webView;

    /**
     * Raw list of URL prefixes filled in onCreate and read as strings in shouldOverrideUrlLoading,
     * so that method relies on onCreate having run.
     */
    private ArrayList whiteList;

    /**
     * Layout resource inflated into the host activity, and the id of the WebViewEx inside it;
     * viewId must resolve to a WebViewEx in that layout or onCreate fails when it looks the view
     * up.
     */
    private int layoutId;
    private int viewId;

    public BaseWebViewActivity(FragmentActivity activity, int layoutId, int viewId) {
        super(activity);
        this.layoutId = layoutId;
        this.viewId = viewId;
    }

    @Override
    public void changeNavigationTitle(final String title) {
        Logger2.d("WebViewAct: WebViewJs: changeNavigationTitle - " + title);
        setTitle(title);
    }

    @Override
    public void setNavigationVisibility(String visibility) {
        Logger2.d("WebViewAct: WebViewJs: setNavigationVisibility - " + visibility);
        // Only "0" or "1" and a case-insensitive "false" or "true" are understood; any other
        // value, null included, leaves the action bar as it is.
        if ("0".equals(visibility) || "false".equalsIgnoreCase(visibility)) {
            setActionBarVisible(false);
        } else if ("1".equals(visibility) || "true".equalsIgnoreCase(visibility)) {
            setActionBarVisible(true);
        }
    }

    @Override
    public final void onPayRedirect(int type) {
        // Code 2 goes straight to closeWindow, the others to their own hook, and unknown codes are
        // dropped; the method is final, so subclasses react by overriding the hooks.
        switch (type) {
            case 1:
                onRedirectOne();
                break;
            case 2:
                closeWindow();
                break;
            case 3:
                onRedirectThree();
                break;
            case 4:
                onRedirectFour();
                break;
            case 5:
                onRedirectFive();
                break;
            default:
                break;
        }
    }

    @Override
    public final void toast(final String msg) {
        super.toast(msg);
    }

    @Override
    public final void onPayFinished(final int result) {
        Logger2.d("WebViewAct: WebViewJs: onPayFinished - " + result);
        // The bridge result is shifted down by one before it reaches onPayResult: 1 becomes 0, 2
        // becomes 1, 3 becomes 2, and any other value is ignored.
        switch (result) {
            case 1:
                onPayResult(0);
                break;
            case 2:
                onPayResult(1);
                break;
            case 3:
                onPayResult(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        Logger2.d("WebViewAct: onProgressChanged: " + newProgress);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        Logger2.d("WebViewAct: onReceivedTitle: " + title);
        if (!(TextUtils.equals(webView.getUrl(), "file:///android_asset/netease_mpay/loading.html") ||
                TextUtils.isEmpty(title) ||
                title.startsWith("http"))) {
            changeNavigationTitle(title);
        } else {
            changeNavigationTitle("");
        }
    }

    /**
     * The empty callbacks below do nothing unless a subclass overrides them; the ones marked final
     * can never be given behaviour.
     */
    @Override
    public void onLogout(final String callback) {

    }

    @Override
    public final void onUserLogout() {

    }

    @Override
    public final void onQrcodeLogin(String jsCallback, String extra) {

    }

    @Override
    public void onVerifyRelatedMobile() {

    }

    @Override
    public final void onUrsMobileLogin(final String s) {

    }

    @Override
    public void onVerifyRelatedMobile(final String s) {

    }

    @Override
    public void onUserLogin(final String s) {

    }

    @Override
    public void onMobileBindRelatedAccount(final String s) {

    }

    @Override
    public void onRealnameVerify(final String s) {

    }

    @Override
    public void onMobileChanged(String s) {

    }

    @Override
    public void onVerify(String s) {

    }

    @Override
    public void onError(int url) {

    }

    @Override
    public void onGLFaceDetect(String jsCallback) {

    }

    @Override
    public void onSignOneStepPay(String extra) {

    }

    @Override
    public void onVerifyFailure(String jsCallback) {

    }

    @Override
    public void onYiDunAliveDetect(String s) {

    }

    @Override
    public void onTokenRefresh(String newToken) {
        // Storage is opened per call for the current game; the record is only rewritten when an
        // account exists for this user type and the parsed token is non-empty, otherwise nothing
        // is saved.
        String token = LoginRequest.parseToken(newToken);
        StorageManager2 manager = new StorageManager2(activity, intentData.getGameId());
        AccountStore2 store = manager.getAccountStore();
        AccountRecord accountRecord = store.getAccount(intentData.getUserType());
        if (accountRecord != null && !TextUtils.isEmpty(token)) {
            accountRecord.token = token;
            store.saveAccount(accountRecord, intentData.getUserType(), true);
        }
    }

    @Override
    public void saveImage(String url) {
        // setUrl is called before checkPermissionAndSave so the task knows the image address when
        // it starts; the listener only reports the outcome through a toast.
        new SaveImageTask(activity, intentData.getGameId(), intentData.getUserType(),
                intentData.getMpayConfig(),
                new SaveImageTask.SaveListener() {
                    @Override
                    public void onSuccess() {
                        toast(PluginFacade.getText(activity, R.string.netease_mpay__save_photo_album_done));
                    }

                    @Override
                    public void onFailure() {
                        toast(PluginFacade.getText(activity, R.string.netease_mpay__save_photo_album_fail));
                    }
                }).setUrl(url).checkPermissionAndSave();
    }

    @Override
    public void saveToClipboard(String msg) {
        // The toast confirms the copy unconditionally, after the copy call returns.
        ClipboardHelper.copyText(activity, msg);
        toast(PluginFacade.getText(activity, R.string.netease_mpay__save_to_clipboard_done));
    }

    @Override
    public void clientLog(String log) {

    }

    @Override
    public final void alert(final String msg) {
        // Shows the message with a single OK button.
        getDialogHelper().showMessage(msg, PluginFacade.getText(activity, R.string.netease_mpay__ok));
    }

    @Override
    public final void onReady() {

    }

    @Override
    public void closeWindow() {

    }

    @Override
    public void setBackButton(final boolean visible) {

    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Returning false tells the WebView that no new window is created for the request.
        return false;
    }

    @Override
    public void applyWindowStyle() {
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        ViewUtils.clearFullscreenFlag(activity);
        whiteList = new GlobalConfigStore(activity).getCommonConfig().jumpUrlPrefixes;
        // The layout must be set before findViewById, otherwise the WebView cannot be found.
        activity.setContentView(layoutId);

        webView = activity.findViewById(viewId);
        // This page is passed as the listener, so all bridge callbacks in this class start flowing
        // from here; the WebView's own white list is a separate config value from the jump
        // prefixes stored in whiteList.
        webView.regist(activity,
                new Config(
                        // The page's orientation as the game's config sets it.
                        com.netease.mpay.widget.ViewUtils.isLandscape(activity),
                        "a5.19.0",
                        ServerConfig.sFlagCheckA,
                        ServerConfig.sTvMode ? "tv" : "games")
                        .enableUploadFile(1080)
                        .setWhiteList(new GlobalConfigStore(activity).getCommonConfig().webViewWhiteList),
                this);
        WebSettings webSettings = webView.getSettings();
        // The SDK tag is appended to the existing string, so the default agent is kept;
        // "Mozilla/5.0 ..." becomes "Mozilla/5.0 ...;MPSDK/5.19.0".
        webSettings.setUserAgentString(webSettings.getUserAgentString() + String.format(";MPSDK/%s", "5.19.0"));
        // Compatibility mode lets a secure page still load some insecure sub-resources instead of
        // blocking all of them.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Downloads are handed to ViewUtils.openUrl; a cancelled download steps back one page if
        // the WebView has history.
        webView.setDownloadListener(new FileDownloadListener(activity, new FileDownloadListener.DownloadCallback() {
            @Override
            public void onDownload(String url) {
                ViewUtils.openUrl(activity, url);
            }

            @Override
            public void cancel() {
                goBackIfPossible();
            }

            private void goBackIfPossible() {
                // webView is checked because onDetachedFromWindow may already have nulled it when
                // the callback fires.
                if (webView != null && webView.canGoBack())
                    webView.goBack();
            }
        }));

        // When an upgrade is needed but cannot be started here, only an informational dialog with
        // OK is shown; the cancel and OK listeners deliberately do nothing.
        if (UpgradeChecker.needsUpgrade()) {
            if (UpgradeChecker.canUpgrade(activity)) {
                new Alerter2(activity).createDialog(
                        PluginFacade.getText(activity, R.string.netease_mpay__webview_need_upgrade),
                        PluginFacade.getText(activity, R.string.netease_mpay__upgrade),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UpgradeChecker.startUpgrade(activity);
                            }
                        },
                        PluginFacade.getText(activity, R.string.netease_mpay__cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        },
                        false);

            } else {
                new Alerter2(activity).showWithPositive(
                        PluginFacade.getText(activity, R.string.netease_mpay__webview_need_upgrade),
                        PluginFacade.getText(activity, R.string.netease_mpay__ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {

    }

    /**
     * Receives 0, 1 or 2 from onPayFinished.
     */
    public void onPayResult(final int pay_result) {

    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String url) {

    }

    @Override
    public void onPageFinished(WebView webview, String url) {

    }

    /**
     * Hook for redirect code 5.
     */
    public void onRedirectFive() {

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        HttpRequest httpRequest = HttpRequest.fromWebRequest(request);
        // When the request cannot be converted, null is returned so the WebView loads it itself;
        // NetworkManager may also return null with the same effect.
        return httpRequest != null ? NetworkManager.getInstance().interceptRequest(httpRequest) : null;
    }

    public void onRedirectFour() {

    }

    public void onRedirectOne() {

    }

    public void onRedirectThree() {

    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A null request or URL becomes an empty string, which returns false so the WebView loads
        // the page normally; otherwise the string overload decides.
        String url = request != null && request.getUrl() != null ? request.getUrl().toString() : "";
        return !TextUtils.isEmpty(url) && shouldOverrideUrlLoading(view, url);
    }

    // URLs starting with a configured prefix are handed over to ViewUtils instead of the WebView
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Logger2.d("WebViewAct: shouldOverrideUrlLoading: " + url);
        if (!TextUtils.isEmpty(url)) {
            for (String protocol : (ArrayList<String>) whiteList) {
                if (url.startsWith(protocol)) {
                    Logger2.d("WebViewAct: jump to " + protocol);
                    return ViewUtils.openUrl(activity, url);
                }
            }
        }
        return false;
    }

    @Override
    public void jumpToMobileChangePage() {

    }

    /**
     * Tears the WebView down when the host's window is detached, as the host is destroyed (a
     * pause keeps it): it is detached from its parent first, then destroyed,
     * then nulled. In this class only onCreate assigns webView, so after that the page has no
     * WebView until onCreate runs again, and code touching webView must check for null.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView != null) {
            ViewParent viewParent = webView.getParent();
            if (viewParent instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) viewParent;
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean interceptBack() {
        // Back is always consumed here and handed to closeWindow, so it never walks the WebView's
        // history.
        closeWindow();
        return true;
    }
}
