/*
 * Bridges HTTP request/response headers and the WebView's shared CookieManager, so HTTP traffic
 * and web pages see one cookie jar. getCookies turns the manager's stored cookies for a URI into a
 * "Cookie" header map. setCookies stores every Set-Cookie value from a response, then asks the
 * inner scheduler to persist them. The useLegacySync constant chooses between a batched
 * CookieSyncManager sync and an immediate CookieManager.flush.
 */
package com.netease.epay.sdk.base.netcookie;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WebViewCookieStore {

    /**
     * With false, each cookie goes through the three-argument setCookie and is flushed at once.
     * With true, the legacy path uses CookieSyncManager with a sync delayed by 20 seconds.
     */
    private static final boolean useLegacySync = false;

    private Context context;

    protected WebViewCookieStore(Context context) {
        this.context = context;
    }

    private CookieManager cookieManager;

    /**
     * Resolved on first use. syncCookies runs before getInstance but acts only in legacy mode.
     */
    private CookieManager getCookieManager() {
        if (null == cookieManager) {
            syncCookies(context);
            cookieManager = CookieManager.getInstance();
            if (useLegacySync) {
                cookieManager.removeExpiredCookie();
            }
        }
        return cookieManager;
    }

    @SuppressWarnings("deprecation")
    private static void syncCookies(Context context) {
        if (useLegacySync && null != context) {
            CookieSyncManager.createInstance(context).sync();
        }
    }

    /**
     * Returns a header-shaped map of "Cookie" to a one-element list holding the manager's entire
     * cookie string for the URL. It returns an empty map when nothing is stored.
     */
    public Map getCookies(URI uri) {
        final String url = uri.toString();
        final String cookie = getCookieManager().getCookie(url);
        if (TextUtils.isEmpty(cookie)) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap("Cookie", Collections.singletonList(cookie));
    }

    /**
     * Only keys equal to Set-Cookie or Set-Cookie2, ignoring case, are used, and their values must
     * be Lists of Strings. Null keys and any other headers are skipped.
     */
    public void setCookies(URI uri, Map headers) {
        final String url = uri.toString();
        for (Object element : headers.entrySet()) {
            Map.Entry entry = (Map.Entry) element;
            final String headerKey = (String) entry.getKey();
            if (null == headerKey || !isCookieHeader(headerKey)) {
                continue;
            }
            storeCookieList(url, (List) entry.getValue());
        }
    }

    private void storeCookieList(String url, List cookies) {
        if (useLegacySync) {
            for (Object element : cookies) {
                getCookieManager().setCookie(url, (String) element);
            }
            // One sync is scheduled per header list, not one per cookie.
            scheduler.scheduleSync();
        } else {
            for (Object element : cookies) {
                storeCookie(url, (String) element);
            }
            scheduler.scheduleSync();
        }
    }

    private void storeCookie(String url, String cookie) {
        // The null callback means the result of each write is not observed.
        getCookieManager().setCookie(url, cookie, null);
    }

    private static boolean isCookieHeader(String headerKey) {
        return headerKey.equalsIgnoreCase("Set-cookie")
                || headerKey.equalsIgnoreCase("Set-cookie2");
    }

    /**
     * The scheduler is non-static, so it can reach the enclosing instance's getCookieManager.
     */
    private final CookieSyncScheduler scheduler = new CookieSyncScheduler();

    public class CookieSyncScheduler {
        /**
         * 20,000 ms: the delay before a batched legacy sync.
         */
        private static final int SYNC_INTERVAL = 20 * 1000;
        private static final int SYNC_NOW = 1;

        /**
         * Bound to the main looper, so delayed syncs run on the UI thread whichever thread
         * scheduled them.
         */
        private final Handler handler =
                new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case SYNC_NOW:
                                syncNow();
                                return true;
                            default:
                                return false;
                        }
                    }
                });

        @SuppressWarnings("deprecation")
        private void syncNow() {
            // Clears any other pending SYNC_NOW messages, so several queued requests collapse into
            // this single sync.
            handler.removeMessages(SYNC_NOW);

            try {
                CookieSyncManager.getInstance().sync();
            } catch (Exception e) {
                // A failing sync is reported under an error code and not rethrown, so the handler
                // keeps running.
                ExceptionUtil.handleException(e, "EP0135");
            }
        }

        public void scheduleSync() {
            if (useLegacySync) {
                // 延迟批量同步，期间的新请求会合并到同一次同步
                handler.sendEmptyMessageDelayed(SYNC_NOW, SYNC_INTERVAL);
            } else {
                // Persists the cookies right away on the calling thread, with no delay or
                // batching.
                getCookieManager().flush();
            }
        }
    }
}
