/*
 * Opens the privacy rule page by tapping the link in the login screen's rule text, then drives the
 * page's WebViewEx through Robolectric shadows. Bridge calls are sent as JS prompts to its
 * WebChromeClient and their answers read back, while URL loads go to its WebViewClient. It checks
 * that bridge calls are carried out only for the page's own origin and known methods, that outside
 * links start a browser activity, and that closeWindow finishes the hosting activity.
 */
package com.netease.mpay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.view.Screens;
import com.netease.mpay.widget.webview.js.WebViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A web page of the SDK (WebViewEx) as the login screen opens it: its JS bridge and its URL rules. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * The prompt's default value that marks a prompt as a bridge call; call passes it as
     * onJsPrompt's defaultValue, with the JSON as the message.
     */
    private static final String BRIDGE = "mpay-js-bridge";

    /** What the page's bridge call answered ("true" done, "false" refused). */
    private static String call(WebView page, String pageUrl, String json) {
        // A one-element array lets the anonymous receiver hand the answer back.
        String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult done) {
                answer[0] = ((JsPromptResult) done).getStringResult();
            }
        });
        // onJsPrompt must return true, meaning the client took the prompt; the answer is read
        // right away, so a result confirmed only later would return null here.
        assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, pageUrl, json, BRIDGE, result));
        return answer[0];
    }

    @Test
    public void privacyRulePageTakesBridgeCallsFromItsSiteAndSendsOutsideLinksToTheBrowser() throws Exception {
        Screens screens = new Screens();
        try {
            screens.game.sdk().ntLogin();
            screens.settle();
            TextView rule = (TextView) screens.view(R.id.netease_mpay__privacy_rule);
            ClickableSpan link = ((Spanned) rule.getText()).getSpans(0, rule.length(), ClickableSpan.class)[0];
            // Time passes first so the tap is not ignored by the pages' guard against a second tap
            // within a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            link.onClick(rule);
            screens.settle();

            Activity pageHost = screens.top();
            WebViewEx page = pageHost.findViewById(R.id.netease_mpay__link_pay_webview);
            String pageUrl = shadowOf(page).getLastLoadedUrl();
            // The page is loaded from the test's own server, whose origin the bridge accepts
            // below.
            assertEquals(screens.server.url() + "/pages/global_privacy_rule", pageUrl);

            // the bridge: calls from the page's own site are carried out, from another site refused
            ClipboardManager clipboard = (ClipboardManager) pageHost.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("true", call(page, pageUrl, "{\"method\":\"saveToClipboard\",\"args\":[\"gift code\"]}"));
            assertEquals("false", call(page, "https://other.example/x", "{\"method\":\"saveToClipboard\",\"args\":[\"other\"]}"));
            // Only the port differs from a local address, and the call is still refused, so the
            // origin check covers more than the host.
            assertEquals("false", call(page, "http://127.0.0.1:1/x", "{\"method\":\"saveToClipboard\",\"args\":[\"other port\"]}"));
            // Even from the page's own site, an unknown method is answered "false".
            assertEquals("false", call(page, pageUrl, "{\"method\":\"noSuchCall\"}"));
            // Settling before the clipboard is read lets any posted copy complete.
            screens.settle();
            assertEquals("gift code", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            // links under the configured outside prefixes go to the browser, the others load in the page
            String outside = "https://outside.example/terms";
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "com.example.browser";
            browser.activityInfo.name = "Browser";
            // The package manager has no activity for a VIEW intent until this browser entry is
            // registered for the outside URL.
            shadowOf(pageHost.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(outside)), browser);
            // true means the WebView does not load the URL itself; the link is handed to the
            // browser activity instead.
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, outside));
            Intent opened = shadowOf(pageHost).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(outside, opened.getDataString());
            // A fragment on the page's own URL returns false, so the WebView loads it in the page.
            assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, pageUrl + "#more"));

            assertEquals("true", call(page, pageUrl, "{\"method\":\"closeWindow\"}"));
            screens.settle();
            // After closeWindow answers "true" and the work settles, the hosting activity is
            // finishing.
            assertTrue(pageHost.isFinishing());
        } finally {
            screens.stop();
        }
    }
}
