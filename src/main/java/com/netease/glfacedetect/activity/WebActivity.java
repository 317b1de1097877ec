/*
 * In-app browser that SDKEntryActivity uses as a fallback for the policy page. It accepts only
 * http or https URLs from the url extra, configures WebView settings and the user agent, and
 * routes navigation through UrlOverrideClient and titles through TitleListener. File-chooser and
 * camera results are forwarded to WebViewChromeClient. Back walks web history before closing, and
 * onDestroy detaches and destroys the WebView.
 */
package com.netease.glfacedetect.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.toast.ToastUtil2;
import com.netease.glfacedetect.utils.CacheFileUtils;
import com.netease.glfacedetect.webview.WebViewChromeClient;

import java.io.File;

public class WebActivity extends BaseActivity {

    private WebView webView;

    /**
     * A null view is ignored. Enables JavaScript, zoom, DOM storage, and a database and app cache
     * under the CacheFileUtils web cache dir. Blocks mixed content and turns off saved passwords
     * and form data, then appends the SDK tag to the user agent.
     */
    public static void configureWebView(WebView webView) {
        if (webView == null) {
            return;
        }

        WebSettings webSettings = webView.getSettings();

        // Basic
        webSettings.setJavaScriptEnabled(true);

        // Zoom
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLightTouchEnabled(true);

        // Misc
        webSettings.setSavePassword(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setGeolocationEnabled(true);

        // Cache and storage
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);

        // Database
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(CacheFileUtils.getWebViewCacheDir(webView.getContext()));

        // Cache
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(CacheFileUtils.getWebViewCacheDir(webView.getContext()));
        // App cache limit in bytes, 6164480 bytes being about 5.9 MB.
        webSettings.setAppCacheMaxSize(6164480L);

        // Image
        webSettings.setLoadsImagesAutomatically(true);

        appendUserAgent(webView);
    }

    public static void appendUserAgent(WebView webView) {
        if (webView == null) {
            return;
        }

        if (webView.getSettings() == null) {
            return;
        }

        // Appends a space and the gl_Identify tag to the existing user agent, so the platform's
        // own string stays intact.
        String userAgent = webView.getSettings().getUserAgentString() + " gl_Identify/1.2.2";
        webView.getSettings().setUserAgentString(userAgent);
    }

    /**
     * A null view is ignored. The view is detached from its parent first, then loading stops and
     * JavaScript, history and cache are cleared before destroy is called.
     */
    public void releaseWebView(WebView mWebView) {
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.freeMemory();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * Holds the pending upload callbacks; it stays null until onCreate sets it up, so results
     * arriving earlier are ignored.
     */
    private WebViewChromeClient chromeClient;

    /**
     * Only request codes 1 and 2 with a pending upload are handled. On RESULT_OK, code 1 takes the
     * chosen Uri from the Intent. Code 2 treats acceptType as a file path, broadcasts a media scan
     * for it and returns its file Uri. In every other case null is delivered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1: file chooser, 2: camera capture
        if ((requestCode == 1 || requestCode == 2)
                && chromeClient != null
                && (chromeClient.uploadMessage != null || chromeClient.uploadMessageAboveL != null)) {

            Uri result = null;
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 1:
                        if (intent != null) {
                            result = intent.getData();
                        }
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(chromeClient.acceptType)) {
                            File file = new File(chromeClient.acceptType);
                            Uri contentUri = Uri.fromFile(file);
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                            sendBroadcast(mediaScanIntent);
                            result = Uri.fromFile(file);
                        }
                        break;
                    default:
                        break;
                }
            }
            chromeClient.deliverFileResult(result);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back in web history when possible; back closes the activity only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Set once UrlOverrideClient handles the first neteasegl link; it gates the install toast on
     * later failures.
     */
    boolean schemeHintShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_facedetect_web);

        findViewById(R.id.iv_back).setOnClickListener(new WebBackClickListener(this));
        webView = (WebView) findViewById(R.id.web);
        // A missing Intent, or a url that is empty or not http/https, shows a toast and closes the
        // screen before any WebView setup.
        if (getIntent() == null) {
            ToastUtil2.show(this, "链接有误");
            finish();
            return;
        }
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url) || !isWebUrl(url)) {
            ToastUtil2.show(this, "链接有误");
            finish();
            return;
        }
        // Settings and both clients are set before loadUrl, so the first page load already uses
        // them.
        configureWebView(webView);
        webView.setWebViewClient(new UrlOverrideClient(this));
        chromeClient = new WebViewChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        chromeClient.setTitleCallback(new TitleListener(this));
        webView.loadUrl(url);
    }

    /**
     * The scheme match ignores case, so HTTPS passes too; a URL with no scheme yields null and
     * fails.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before calling super.onDestroy.
        releaseWebView(webView);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
