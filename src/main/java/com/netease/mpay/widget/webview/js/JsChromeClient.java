/*
 * Carries bridge calls and file inputs between a page and its host. A bridge call goes through
 * onJsPrompt, which checks the page's URL and hands the parsed call to dispatch, and the prompt's
 * answer reports whether it was carried out. File choosing takes two steps: onShowFileChooser
 * keeps the page's callback in pendingFiles and starts a chooser activity, and the host must then
 * pass the activity's result to uploadFiles, which answers and clears that callback.
 */
package com.netease.mpay.widget.webview.js;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The JS bridge of a {@link WebViewEx}. A page calls the SDK with
 * {@code prompt(JSON.stringify({method: "onUserLogin", args: ["..."]}), "mpay-js-bridge")}; the call is carried out
 * only for a page that the config's whitelist allows, and the prompt answers "true" when it was, "false" when not.
 * It also serves the page's file inputs once uploads are enabled.
 */
public class JsChromeClient extends WebChromeClient {
    public static final String BRIDGE_MARK = "mpay-js-bridge";
    /**
     * The request code for the chooser activity; uploadFiles ignores results that carry any other
     * code.
     */
    static final int REQUEST_SELECT_FILE = 0x4a53;

    private final Activity activity;
    private final Config config;
    private final WebViewJsListener listener;
    private boolean uploadEnabled;
    /**
     * Kilobytes; -1, the starting value, means no limit.
     */
    private int maxSizeKb = -1;
    /**
     * The page's callback awaiting the chooser's result; at most one is held at a time.
     */
    private ValueCallback<Uri[]> pendingFiles;

    public JsChromeClient(Activity activity, Config config, WebViewJsListener listener) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Prompts without the bridge mark are ordinary page prompts and get WebChromeClient's
        // default handling.
        if (!BRIDGE_MARK.equals(defaultValue)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        boolean done = false;
        // With no config every page's call is carried out.
        if (config == null || config.checkWhiteList(url)) {
            try {
                JSONObject call = new JSONObject(message);
                // A message that is not JSON or has no "method" throws, and the answer stays
                // "false".
                done = dispatch(call.getString("method"), call.optJSONArray("args"));
            } catch (Exception e) {
                Logging.logStackTrace(e);
            }
        } else {
            Logging.log("js bridge call refused for " + url);
        }
        // confirm gives the page its prompt result, and returning true tells the WebView the
        // prompt is handled, so no prompt dialog is shown. For example
        // {"method":"toast","args":["hi"]} calls listener.toast("hi") and answers "true".
        result.confirm(String.valueOf(done));
        return true;
    }

    /** Carries out one bridge call; false for an unknown method. */
    boolean dispatch(String method, JSONArray args) {
        // With no args, an empty array makes optString(0) give "", optInt(0) give 0 and
        // optBoolean(0) give false.
        JSONArray a = args == null ? new JSONArray() : args;
        switch (method) {
            case "alert": listener.alert(a.optString(0)); break;
            case "changeNavigationTitle": listener.changeNavigationTitle(a.optString(0)); break;
            case "clientLog": listener.clientLog(a.optString(0)); break;
            case "closeWindow": listener.closeWindow(); break;
            case "jumpToMobileChangePage": listener.jumpToMobileChangePage(); break;
            case "onError": listener.onError(a.optInt(0)); break;
            case "onGLFaceDetect": listener.onGLFaceDetect(a.optString(0)); break;
            case "onLogout": listener.onLogout(a.optString(0)); break;
            case "onMobileBindRelatedAccount": listener.onMobileBindRelatedAccount(a.optString(0)); break;
            case "onMobileChanged": listener.onMobileChanged(a.optString(0)); break;
            case "onPayFinished": listener.onPayFinished(a.optInt(0)); break;
            case "onPayRedirect": listener.onPayRedirect(a.optInt(0)); break;
            case "onQrcodeLogin": listener.onQrcodeLogin(a.optString(0), a.optString(1)); break;
            case "onReady": listener.onReady(); break;
            case "onRealnameVerify": listener.onRealnameVerify(a.optString(0)); break;
            case "onSignOneStepPay": listener.onSignOneStepPay(a.optString(0)); break;
            case "onTokenRefresh": listener.onTokenRefresh(a.optString(0)); break;
            case "onUrsMobileLogin": listener.onUrsMobileLogin(a.optString(0)); break;
            case "onUserLogin": listener.onUserLogin(a.optString(0)); break;
            case "onUserLogout": listener.onUserLogout(); break;
            case "onVerify": listener.onVerify(a.optString(0)); break;
            case "onVerifyFailure": listener.onVerifyFailure(a.optString(0)); break;
            case "onVerifyRelatedMobile":
                if (a.length() > 0) {
                    listener.onVerifyRelatedMobile(a.optString(0));
                } else {
                    listener.onVerifyRelatedMobile();
                }
                break;
            case "onYiDunAliveDetect": listener.onYiDunAliveDetect(a.optString(0)); break;
            case "saveImage": listener.saveImage(a.optString(0)); break;
            case "saveToClipboard": listener.saveToClipboard(a.optString(0)); break;
            case "setBackButton": listener.setBackButton(a.optBoolean(0)); break;
            case "setNavigationVisibility": listener.setNavigationVisibility(a.optString(0)); break;
            case "toast": listener.toast(a.optString(0)); break;
            case "openUrl": listener.openUrl(a.optString(0)); break;
            // The first argument should be an array of URLs; anything else gives an empty list.
            case "setWhiteList":
                ArrayList<String> list = new ArrayList<>();
                JSONArray urls = a.optJSONArray(0);
                for (int i = 0; urls != null && i < urls.length(); i++) {
                    list.add(urls.optString(i));
                }
                listener.setWhiteList(list);
                break;
            default:
                return false;
        }
        return true;
    }

    /** Lets the page's file inputs pick files of at most maxSizeKb kilobytes (no limit when negative). */
    public void enableUploadFiles(Activity host, Integer maxSizeKb) {
        uploadEnabled = true;
        this.maxSizeKb = maxSizeKb == null ? -1 : maxSizeKb;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Returning false lets the WebView fall back to its own handling, which opens no chooser.
        if (!uploadEnabled || activity == null) {
            return false;
        }
        // An earlier chooser still waiting is answered with null, so that page input is not left
        // waiting forever.
        if (pendingFiles != null) {
            pendingFiles.onReceiveValue(null);
        }
        pendingFiles = filePathCallback;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        String title = activity.getString(R.string.netease_mpay_webview_js__select_file_title);
        activity.startActivityForResult(Intent.createChooser(pick, title), REQUEST_SELECT_FILE);
        return true;
    }

    /** The result of the file chooser, handed on by the host activity. */
    public void uploadFiles(int requestCode, Intent intent) {
        // A result for another request, or one arriving after the callback was answered, is
        // ignored.
        if (requestCode != REQUEST_SELECT_FILE || pendingFiles == null) {
            return;
        }
        // A cancelled chooser gives a null intent, and the page receives null: no file.
        Uri uri = intent == null ? null : intent.getData();
        Uri[] files = null;
        // Only the single URI from getData is passed on; a file over the limit is refused with a
        // toast and the page receives null.
        if (uri != null && fitsSize(uri)) {
            files = new Uri[]{uri};
        } else if (uri != null) {
            Toast.makeText(activity, R.string.netease_mpay_webview_js__failed_to_select_file, Toast.LENGTH_SHORT).show();
        }
        pendingFiles.onReceiveValue(files);
        // Cleared so the next chooser starts afresh and a repeated result is ignored.
        pendingFiles = null;
    }

    private boolean fitsSize(Uri uri) {
        if (maxSizeKb < 0) {
            return true;
        }
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE},
                null, null, null)) {
            // When the provider gives no size, the file is allowed.
            if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) {
                return true;
            }
            // For example, maxSizeKb 500 allows up to 512000 bytes; the long multiplication keeps
            // large limits from overflowing int.
            return cursor.getLong(0) <= maxSizeKb * 1024L;
        } catch (Exception e) {
            Logging.logStackTrace(e);
            return false;
        }
    }
}
