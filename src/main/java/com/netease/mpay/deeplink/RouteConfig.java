/*
 * Describes where a deeplink login sends its outcome. Type "1" opens callbackUrl with result query
 * parameters; type "2" starts a fixed activity in callbackPkg with result extras. fromIntent and
 * saveToBundle read and write the same intent keys. canRoute checks only that the target is usable
 * on this device, while matchesRoute checks it against allow-lists passed in as JSON arrays. The
 * two send methods deliver a result and log any exception instead of throwing it.
 */
package com.netease.mpay.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentKey;
import com.netease.mpay.widget.ViewUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RouteConfig {
    private static final List trustedOrigins = new ArrayList<UrlOrigin>() {{
        add(new UrlOrigin("https", "market.example"));
    }};
    private static final List trustedApps = new ArrayList<AppInfo>() {{
        add(new AppInfo("com.netease.cbg", "07f55e16bef6eb8a7ca20f2cffa222ce"));
        add(new AppInfo("com.netease.cbg.debug", "2bb1856d44af5187570f47ee7a79fac1"));
    }};

    /**
     * "1" selects URL callbacks and "2" selects app callbacks; any other value makes every route
     * check false and every send a no-op.
     */
    public final String type;
    /**
     * Sent back only on the app path, as the req_code extra.
     */
    public final String reqCode;
    public final String callbackUrl;
    public final String callbackPkg;

    public RouteConfig(String type, String reqCode, String callbackUrl, String callbackPkg) {
        this.type = type;
        this.reqCode = reqCode;
        this.callbackUrl = callbackUrl;
        this.callbackPkg = callbackPkg;
    }

    /**
     * Reads the same four keys that saveToBundle writes, so a config survives being saved and
     * restored.
     */
    public static RouteConfig fromIntent(Intent intent) {
        return new RouteConfig(IntentData.getString(intent, IntentKey.CBG_TYPE),
                IntentData.getString(intent, IntentKey.CBG_REQ_CODE),
                IntentData.getString(intent, IntentKey.CBG_CALLBACK_URL),
                IntentData.getString(intent, IntentKey.CBG_CALLBACK_PKG_NAME));
    }

    /**
     * A null array gives an empty list, and strings that cannot be parsed as URLs are skipped. A
     * JSONException ends the loop but keeps the origins parsed before it.
     */
    private static List<UrlOrigin> parseOrigins(JSONArray arr) {
        List<UrlOrigin> result = new ArrayList<>();
        if (null == arr) {
            return result;
        }
        try {
            for (int i = 0; i < arr.length(); i++) {
                UrlOrigin parsed = parseOrigin(arr.getString(i));
                if (null != parsed) {
                    result.add(parsed);
                }
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return result;
    }

    public void saveToBundle(Bundle bundle) {
        IntentData.putString(bundle, IntentKey.CBG_TYPE, type);
        IntentData.putString(bundle, IntentKey.CBG_REQ_CODE, reqCode);
        IntentData.putString(bundle, IntentKey.CBG_CALLBACK_URL, callbackUrl);
        IntentData.putString(bundle, IntentKey.CBG_CALLBACK_PKG_NAME, callbackPkg);
    }

    public boolean isCbgType() {
        return "1".equals(type);
    }

    /**
     * Unlike matchesRoute, this checks no allow-list. Type "1" only needs a URL that java.net.URL
     * accepts, and type "2" only needs the package to be installed.
     */
    public boolean canRoute(Context context) {
        if ("1".equals(type)) {
            return !TextUtils.isEmpty(callbackUrl) && null != parseOrigin(callbackUrl);
        }
        if ("2".equals(type)) {
            return !TextUtils.isEmpty(callbackPkg) && PackageUtils.isAppInstalled(context, callbackPkg);
        }
        return false;
    }

    /**
     * For type "2", the first entry whose package matches decides. With appArr
     * [{pkg_name:"a",pkg_sign:"x"},{pkg_name:"a",pkg_sign:"y"}], only x is checked. A package
     * missing from the array returns false.
     */
    public boolean matchesRoute(Context context, JSONArray appArr, JSONArray originArr, JSONArray callbackPatternArr) {
        if ("1".equals(type)) {
            return isUrlAllowed(callbackUrl, originArr, callbackPatternArr);
        }
        if ("2".equals(type)) {
            if (TextUtils.isEmpty(callbackPkg)) {
                return false;
            }
            List<AppInfo> appInfos = parseAppInfos(appArr);
            for (AppInfo info : appInfos) {
                if (!TextUtils.equals(callbackPkg, info.packageName)) {
                    continue;
                }
                boolean installed = PackageUtils.isAppInstalled(context, callbackPkg);
                boolean appMatch = installed
                        && PackageUtils.hasSignatureHash(context, callbackPkg, info.signature);
                Logger2.d("MpayRoute: " + installed + " " + appMatch);
                return appMatch;
            }
        }
        return false;
    }

    private static boolean isUrlAllowed(String url, JSONArray originArr, JSONArray callbackPatternArr) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        UrlOrigin origin = parseOrigin(url);
        return null != origin && origin.isComplete() && (parseOrigins(originArr).contains(origin) ||
                matchesPattern(String.format("%s://%s", origin.protocol, origin.host), callbackPatternArr));
    }

    /**
     * Type "1" appends mpay_third_code=0, mpay_third_msg=ok and the ticket to the callback URL.
     * Type "2" puts the same values, plus req_code, into an explicit intent for the other app.
     * Failures such as a missing activity are only logged, so the caller is never told.
     */
    public void sendLoginSuccess(Activity activity, String ticket) {
        try {
            if ("1".equals(type)) {
                ViewUtils.openUrl(activity, Uri.parse(callbackUrl).buildUpon()
                        .appendQueryParameter("mpay_third_code", "0")
                        .appendQueryParameter("mpay_third_msg", "ok")
                        .appendQueryParameter("mpay_user_ticket", ticket)
                        .build().toString());
            } else if ("2".equals(type)) {
                Intent intent = new Intent();
                // NEW_TASK lets the other app's activity start in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(callbackPkg, "com.netease.cbg.urssdk.ui.activity.UrsLoginActivity");
                intent.putExtra("req_code", reqCode);
                intent.putExtra("cross_app_type", "mpay_auth_login_callback");
                intent.putExtra("mpay_third_code", "0");
                intent.putExtra("mpay_third_msg", "ok");
                intent.putExtra("mpay_user_ticket", ticket);
                HookManager.startActivity(activity, intent);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Result 4 maps to code "1" and message "cancel"; any other value maps to "2" and "fail". For
     * example, with type "1" and result 4, "?mpay_third_code=1&mpay_third_msg=cancel" is appended
     * to the URL.
     */
    public void sendLoginCallback(Activity activity, int result, String ticket) {
        boolean cancel = (result == 4);
        String code = cancel ? "1" : "2";
        try {
            if ("1".equals(type)) {
                ViewUtils.openUrl(activity, Uri.parse(callbackUrl).buildUpon()
                        .appendQueryParameter("mpay_third_code", code)
                        .appendQueryParameter("mpay_third_msg", cancel ? "cancel" : "fail")
                        .build().toString());
            } else if ("2".equals(type)) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(callbackPkg, "com.netease.cbg.urssdk.ui.activity.UrsLoginActivity");
                intent.putExtra("req_code", reqCode);
                intent.putExtra("cross_app_type", "mpay_auth_login_callback");
                intent.putExtra("mpay_third_code", code);
                intent.putExtra("mpay_third_msg", cancel ? "cancel" : "fail");
                HookManager.startActivity(activity, intent);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Each entry must be an object with pkg_name and pkg_sign. A bad entry throws and ends the
     * loop, keeping only the entries read before it.
     */
    private static List<AppInfo> parseAppInfos(JSONArray arr) {
        List<AppInfo> result = new ArrayList<>();
        if (null == arr) {
            return result;
        }
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                result.add(new AppInfo(obj.getString("pkg_name"), obj.getString("pkg_sign")));
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return result;
    }

    private static boolean matchesPattern(String url, JSONArray arr) {
        Logger2.d("MpayRoute: " + url + " \n" + arr);
        if (null == arr) {
            return false;
        }
        for (int i = 0; i < arr.length(); i++) {
            String pattern = arr.optString(i);
            if (TextUtils.isEmpty(pattern)) {
                continue;
            }
            if (Pattern.matches(pattern, url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when java.net.URL rejects the string. A value without a scheme, such as
     * "a.example/cb", gives null.
     */
    private static UrlOrigin parseOrigin(String url) {
        try {
            URL parsed = new URL(url);
            return new UrlOrigin(parsed.getProtocol(), parsed.getHost());
        } catch (MalformedURLException e) {
            Logger2.logException(e);
            return null;
        }
    }

    /**
     * Two origins are equal when protocol and host match exactly, case included; contains in
     * isUrlAllowed relies on this equals.
     */
    private static final class UrlOrigin {
        private final String protocol;
        private final String host;

        public UrlOrigin(String protocol, String host) {
            this.protocol = protocol;
            this.host = host;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (null == o || UrlOrigin.class != o.getClass()) return false;
            UrlOrigin urlOrigin = (UrlOrigin) o;
            return TextUtils.equals(protocol, urlOrigin.protocol) && TextUtils.equals(host, urlOrigin.host);
        }

        boolean isComplete() {
            return !TextUtils.isEmpty(protocol) && !TextUtils.isEmpty(host);
        }
    }

    /**
     * Pairs a package name with the signature hash that matchesRoute passes to
     * PackageUtils.hasSignatureHash.
     */
    private static final class AppInfo {
        private final String packageName;
        private final String signature;

        public AppInfo(String packageName, String signature) {
            this.packageName = packageName;
            this.signature = signature;
        }
    }
}
