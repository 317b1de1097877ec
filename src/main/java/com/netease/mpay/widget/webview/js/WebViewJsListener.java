/*
 * Joins URL handling and injected script callbacks into one listener type.
 */
package com.netease.mpay.widget.webview.js;

public interface WebViewJsListener extends WebViewUrlHandler, InjectedJsExternalInterface {
}
