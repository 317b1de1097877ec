/*
 * Lists the calls a page can make through the bridge. JsChromeClient's dispatch maps a call's
 * method name to the method of the same name and takes its arguments in order from the call's args
 * array, so an argument that is missing arrives as an empty string, 0 or false.
 */
package com.netease.mpay.widget.webview.js;

/**
 * What a page may ask of the SDK through the JS bridge ({@link JsChromeClient}): each method is one bridge call.
 */
public interface InjectedJsExternalInterface {
    void alert(String msg);

    void changeNavigationTitle(String title);

    void clientLog(String info);

    void closeWindow();

    void jumpToMobileChangePage();

    void onError(int errorCode);

    void onGLFaceDetect(String param);

    void onLogout(String data);

    void onMobileBindRelatedAccount(String data);

    void onMobileChanged(String data);

    void onPayFinished(int payResult);

    void onPayRedirect(int payResult);

    /**
     * The first argument is the trace id and the second the digest.
     */
    void onQrcodeLogin(String traceId, String digest);

    void onReady();

    void onRealnameVerify(String data);

    void onSignOneStepPay(String data);

    void onTokenRefresh(String data);

    void onUrsMobileLogin(String data);

    void onUserLogin(String data);

    void onUserLogout();

    void onVerify(String data);

    void onVerifyFailure(String data);

    /**
     * Chosen when the call carries no arguments at all; with one or more, the String overload
     * below gets the first.
     */
    void onVerifyRelatedMobile();

    void onVerifyRelatedMobile(String param);

    void onYiDunAliveDetect(String param);

    void saveImage(String data);

    void saveToClipboard(String text);

    void setBackButton(boolean visibility);

    void setNavigationVisibility(String data);

    void toast(String msg);
}
