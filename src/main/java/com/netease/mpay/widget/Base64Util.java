package com.netease.mpay.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.netease.mpay.ServerConfig;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import com.netease.mpay.widget.net.NameValuePair;

/**
 * Static helpers of the mpay SDK: Base64 and digests, strings, input normalisation, id and zone rules, device
 * facts.
 */
public final class Base64Util {
    /** The mainland country code of the realname zones and of phone numbers. */
    private static final String MAINLAND_CODE = "86";
    /** Zones whose residents verify like the mainland (Hong Kong, Macao, Taiwan). */
    private static final String[] SUPPORTED_CODES = {"852", "853", "886"};
    /** The id type of a mainland resident identity card; an empty type is one too. */
    private static final String MAINLAND_ID_TYPE = "0";

    private Base64Util() {
    }

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encode(String text) {
        return text == null ? null : encode(text.getBytes());
    }

    public static byte[] decode(String text) {
        return text == null ? null : Base64.decode(text, Base64.NO_WRAP);
    }

    /** SHA-256 of the data. */
    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** Hex SHA-256 of the parts joined; "" when a part is missing. */
    public static String sha256(String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (part == null) {
                return "";
            }
            joined.append(part);
        }
        return toHexString(digest(joined.toString().getBytes()));
    }

    public static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** text.substring(start, end) with the bounds kept inside the text; "" for null. */
    public static String substring(String text, int start, int end) {
        if (text == null) {
            return "";
        }
        int from = Math.max(0, Math.min(start, text.length()));
        return text.substring(from, Math.max(from, Math.min(end, text.length())));
    }

    /** The part after `open` (or from the start when null) up to `close` (or to the end when null or absent). */
    public static String substringBetween(String text, String open, String close) {
        if (text == null) {
            return null;
        }
        int from = 0;
        if (open != null) {
            int at = text.indexOf(open);
            if (at < 0) {
                return null;
            }
            from = at + open.length();
        }
        int to = close == null ? -1 : text.indexOf(close, from);
        return to < 0 ? text.substring(from) : text.substring(from, to);
    }

    public static boolean matches(String regex, String text) {
        return text != null && Pattern.matches(regex, text);
    }

    public static String normalize(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }

    /**
     * Replaces each key of the dictionary found in the text by its value (for instance full-width characters that
     * an input method gives by their plain forms). A null dictionary leaves the text as it is.
     */
    public static String normalize(String text, JSONObject dictionary) {
        if (text == null || dictionary == null) {
            return text;
        }
        String result = text;
        Iterator<String> keys = dictionary.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!TextUtils.isEmpty(key)) {
                result = result.replace(key, dictionary.optString(key));
            }
        }
        return result;
    }

    /** The query of the URL as a map of decoded names to decoded values. */
    public static Map<String, String> getQueryParams(URL url) {
        Map<String, String> params = new HashMap<>();
        String query = url.getQuery();
        if (TextUtils.isEmpty(query)) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception ignored) {
                // a pair that does not decode is left out
            }
        }
        return params;
    }

    /** The pairs as a URL-encoded query. */
    public static String toQuery(List<NameValuePair> pairs) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            } catch (Exception ignored) {
                // UTF-8 is always there
            }
        }
        return sb.toString();
    }

    /**
     * The password that a create-account page sends (CreateAccountTask's account request carries it, inside the
     * request's own encryption): the password as typed.
     */
    public static String decodeNickname(String password) {
        return password;
    }

    /** The password level sent with it: -1, none (the request then leaves it out). */
    public static int decodeGender(String password) {
        return -1;
    }

    public static boolean isMainlandCode(String countryCode) {
        return TextUtils.isEmpty(countryCode) || MAINLAND_CODE.equals(countryCode);
    }

    public static boolean isSupportedCode(String countryCode) {
        if (isMainlandCode(countryCode)) {
            return true;
        }
        for (String code : SUPPORTED_CODES) {
            if (code.equals(countryCode)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMainlandId(String idType) {
        return TextUtils.isEmpty(idType) || MAINLAND_ID_TYPE.equals(idType);
    }

    public static boolean isIdCard(String idType) {
        return isMainlandId(idType);
    }

    /** True on the TV build of the SDK, which has no app share, no QQ portrait lock and logs in to WeChat by QR. */
    public static boolean isEnabled() {
        return Boolean.TRUE.equals(ServerConfig.sTvMode);
    }

    public static boolean supportsApply() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** An integer system property, or the default. */
    public static int getIntProp(String name, int defaultValue) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            return (Integer) props.getMethod("getInt", String.class, int.class).invoke(null, name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** The app's label. */
    public static String getDisplayName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    public static String getDeviceName(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceBrand(Context context) {
        return Build.BRAND;
    }

    public static String getOsName(Context context) {
        return "Android " + Build.VERSION.RELEASE;
    }

    /** "width*height" of the screen in pixels. */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
