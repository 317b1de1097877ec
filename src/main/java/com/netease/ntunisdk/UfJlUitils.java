/*
 * Collects app and device facts and posts JSON tracking events for patch and APK download steps;
 * it also hashes files, digests the app's signing certificates and looks up string resources by
 * name. initEventInfo fills the shared EventInfo from the package manager and SDK properties, and
 * the track* methods read it, so it should run first; until then gameCode and the version fields
 * are null. Each event flows from a track* wrapper that picks a URL from the config, through
 * trackEvent, which builds the endpoint, headers and merged key/value body, to postEvent, which
 * sends it asynchronously without waiting for the reply.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.hash.HashSinkFactory;
import com.dev.downloader.hash.HashSinkInterface;
import com.joom.xxhash.XxHash64;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UfJlUitils {

    /**
     * Shared by every event; written only by initEventInfo and read each time an event path or
     * body is built.
     */
    private static final EventInfo eventInfo = new EventInfo();

    public static void initEventInfo(Context context) {
        if (context != null) {
            eventInfo.packageName = context.getPackageName();
            PackageInfo packageInfo;
            try {
                // Flag 0 asks for basic package info only; if this throws, the exception is
                // printed and versionCode, versionName and gameCode all stay unset.
                packageInfo = context.getPackageManager().getPackageInfo(eventInfo.packageName, 0);
                // API 28 and later expose the long version code; older releases only have the int
                // field, so that one is read there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    eventInfo.versionCode = "" + packageInfo.getLongVersionCode();
                } else {
                    eventInfo.versionCode = "" + packageInfo.versionCode;
                }
                eventInfo.versionName = packageInfo.versionName;

                // Falls back to "unknown" when the YY_GAMEID property is absent; the value becomes
                // a path segment of every tracking endpoint.
                eventInfo.gameCode = SdkMgr.getInst().getPropStr("YY_GAMEID", "unknown");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams the whole file into a hash sink for the given algorithm and returns the sink's
     * result string, or null if opening, reading or hashing throws; try-with-resources closes both
     * source and sink.
     */
    static String digest(String path, String algorithm) {
        String ret = null;
        try (BufferedSource sourcex = Okio.buffer(Okio.source(new File(path)))) {
            HashSinkInterface hashSinkInterface = HashSinkFactory.createImpl(algorithm);
            try (Sink sink = hashSinkInterface.getSink()) {
                sourcex.readAll(sink);
                ret = hashSinkInterface.getResult();
            }
        }  catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Computes the 64-bit xxHash of a file by reading it through a 65536-byte buffer and feeding
     * each read's bytes to XxHash64. The hex text has no leading zeros, so it can be shorter than
     * 16 characters; any exception gives an empty string, not null.
     */
    static String getXxh_64(String path) {
        try (FileInputStream fis = new FileInputStream(path);) {
            try (FileChannel fci = fis.getChannel()) {
                XxHash64 xxHash64 = new XxHash64();
                ByteBuffer byteBuffer = ByteBuffer.allocate(65536);
                int length;
                while ((length = fci.read(byteBuffer)) != -1) {
                    // flip resets the position to 0, so the next read writes from the start of the
                    // array, which matches the offset 0 passed to update.
                    byteBuffer.flip();
                    xxHash64.update(byteBuffer.array(), 0, length);
                }
                long hash = xxHash64.digest();
                return Long.toHexString(hash);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Resolves a string resource by name in the app's own package at run time; getIdentifier
     * returns 0 when no such resource exists, and then an empty string is returned.
     */
    static String getString(Context context, String getName) {
        int resId = context.getResources().getIdentifier(getName, "string", context.getPackageName());
        if (0 < resId)
            return context.getString(resId);
        else return "";
    }

    /**
     * Builds or extends a JSONObject from alternating key, value arguments, turning each key into
     * a string with String.valueOf. An Object[] in a key slot is merged recursively into the same
     * object, so get(null, "a", 1, new Object[]{"b", 2}) yields {"a":1,"b":2}. A trailing key with
     * no value, or fewer than two arguments, adds nothing, and putOpt drops pairs whose value is
     * null. A null json starts a new object, and on an exception the partly filled object is
     * returned.
     */
    static JSONObject get(JSONObject json, Object... kvs) {
        if (json == null)
            json = new JSONObject();
        try {
            if (kvs != null && 1 < kvs.length) {
                for (int i = 0; i < kvs.length; i += 2) {
                    Object key = kvs[i];
                    if (key instanceof Object[])
                        json = get(json, (Object[]) key);
                    else {
                        String k = String.valueOf(key);
                        if ((i + 1) < kvs.length)
                            json.putOpt(k, kvs[i + 1]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Digests each non-null signature in input order; null entries are skipped, so the list can be
     * shorter than the array.
     */
    private static List<String> signatureDigest(Signature[] sigs, String digestAlgorithm) {
        List<String> digests = new ArrayList<>();
        for (Signature sig : sigs) {
            if (sig == null) {
                continue;
            }
            digests.add(signatureDigest(sig, digestAlgorithm));
        }
        return digests;
    }

    private static String signatureDigest(Signature sig, String digestAlgorithm) {
        byte[] signature = sig.toByteArray();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
            byte[] digest = messageDigest.digest(signature);
            StringBuilder hexString = new StringBuilder();
            for (final byte b : digest) {
                // OR-ing in 0x100 forces three hex digits, so the substring keeps a zero-padded
                // two-digit byte: 0x0A becomes "10a", then "0a".
                final String hex = Integer.toHexString(b & 0xFF | 0x100).substring(1, 3);
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An unavailable algorithm puts the literal "error!" in the list in place of a hex
            // digest instead of throwing.
            return "error!";
        }
    }

    /**
     * SHA1 digests of the app's signing certificates as a JSON array; a null or empty list from
     * getSignaturesList gives an empty array.
     */
    static JSONArray getSignaturesJsonArray(Context context) {
        List<String> sigs = getSignaturesList(context, "SHA1");
        JSONArray ja = new JSONArray();
        if (sigs != null && !sigs.isEmpty()) {
            for (String sig : sigs) {
                ja.put(sig);
            }
        }
        return ja;
    }

    /**
     * Returns hex digests of the app's own signing certificates, or null when the package info or
     * its signing data is missing or the package is not found.
     */
    public static List<String> getSignaturesList(Context context, String digestAlgorithm) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();

            Signature[] sigs;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pinfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (pinfo == null || pinfo.signingInfo == null) {
                    return null;
                } else if (pinfo.signingInfo.hasMultipleSigners()) {
                    sigs = pinfo.signingInfo.getApkContentsSigners();
                    return signatureDigest(sigs, digestAlgorithm);
                } else {
                    sigs = pinfo.signingInfo.getSigningCertificateHistory();
                    return signatureDigest(sigs, digestAlgorithm);
                }
            } else {
                // Before API 28 the deprecated signatures field is read; an empty array or a null
                // first entry counts as having no signature.
                PackageInfo pinfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (pinfo == null || pinfo.signatures == null || pinfo.signatures.length == 0 || pinfo.signatures[0] == null) {
                    return null;
                } else {
                    sigs = pinfo.signatures;
                    return signatureDigest(sigs, digestAlgorithm);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Reports a patch download step; the URL comes from config.patch.url, "unknown" when there is
     * no patch object, and optString's empty string when the object has no url.
     */
    static void trackPatchDownloadEvent(JSONObject config, String status, String message) {
        JSONObject patch = config.optJSONObject("patch");
        String url;
        if (patch != null) {
            url = patch.optString("url");
        } else {
            url = "unknown";
        }
        trackEvent(config, "sprite/api/" + eventInfo.gameCode + "/apk/logDownload",
                "type", "patch", "status", status, "message", message, "url", url);
    }

    /**
     * Same as the patch download event but typed "apk" and reading config.apk.url; both share the
     * logDownload endpoint, so the type field tells them apart.
     */
    public static void trackApkDownloadEvent(JSONObject config, String status, String message) {
        JSONObject apk = config.optJSONObject("apk");
        String url;
        if (apk != null) {
            url = apk.optString("url");
        } else {
            url = "unknown";
        }
        trackEvent(config, "sprite/api/" + eventInfo.gameCode + "/apk/logDownload",
                "type", "apk", "status", status, "message", message, "url", url);
    }

    /**
     * Sends patch status to the logPatch endpoint instead of logDownload, choosing the URL as
     * trackPatchDownloadEvent does.
     */
    static void trackPatchEvent(JSONObject config, String status, String message) {
        JSONObject patch = config.optJSONObject("patch");
        String url;
        if (patch != null) {
            url = patch.optString("url");
        } else {
            url = "unknown";
        }
        trackEvent(config, "sprite/api/" + eventInfo.gameCode + "/apk/logPatch",
                "type", "patch", "status", status, "message", message, "url", url);
    }

    /**
     * Adds a slash between the configured base URL and the path only when the base does not
     * already end with one, so base "x" and path "p" give "x/p". The token and token-type headers
     * default to "unknown". targetVersion is placed in the body ahead of the caller's pairs, which
     * reach get as one nested array.
     */
    static void trackEvent(JSONObject config, String path, Object... args) {
        String eventUrl = config.optString("eventurl", "https://events.example/");
        if (eventUrl.endsWith("/")) {
            eventUrl = eventUrl + path;
        } else {
            eventUrl = eventUrl + "/" + path;
        }
        String targetVersion = config.optString("targetVersion", "unknown");
        Headers headers = new Headers.Builder()
                .add("Content-Type", "application/json")
                .add("token", config.optString("token", "unknown"))
                .add("token-type", config.optString("token-type", "unknown"))
                .build();
        trackEvent(eventUrl, headers, "targetVersion", targetVersion, args);
    }

    /**
     * Merges the pairs into a new JSON body, then adds device and app fields. These are written
     * after the caller's pairs, so a caller key with the same name is overwritten, and putOpt
     * omits any EventInfo field that is still null. An exception while adding fields stops the
     * remaining ones, but the event is still sent.
     */
    static void trackEvent(String eventUrl, Headers headers, Object... args) {
        JSONObject eventParams = get(null, args);
        try {
            //标准公参
            eventParams.putOpt("deviceType", Build.MODEL);
            eventParams.putOpt("deviceFactory", Build.MANUFACTURER);
            eventParams.putOpt("systemVersion", "" + Build.VERSION.SDK_INT);
            eventParams.putOpt("packageName", eventInfo.packageName);
            eventParams.putOpt("version", eventInfo.versionName);
            eventParams.putOpt("versionCode", eventInfo.versionCode);
            String deviceId = "unknown";
            try {
                // A lookup that throws leaves "unknown"; a null result is dropped by putOpt, so
                // the body then has no deviceId.
                deviceId = ModulesManager.getInst().extendFunc("orbit3.7.2", "deviceInfo", "{\"methodId\":\"getUDID\"}");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            eventParams.putOpt("deviceId", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String body = eventParams.toString();
        postEvent(eventUrl, headers, body);
    }

    /**
     * Logs the URL, header names and body, then queues the POST on the shared DownloadClient and
     * returns before it completes; failures are only logged, with no retry.
     */
    static void postEvent(String eventUrl, Headers headers, String body) {
        UniSdkUtils.i("postEvent", eventUrl);
        // only header names are logged, the values may carry the token
        UniSdkUtils.i("postEvent", "" + headers.names());
        UniSdkUtils.i("postEvent", body);
        Request request = new Request.Builder()
                .url(eventUrl)
                .headers(headers)
                .post(newRequestBody(body))
                .build();
        DownloadClient.getClient(null).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UniSdkUtils.e("postEvnet", "onFailure: " + call + ", " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                UniSdkUtils.i("postEvent", "onResponse: " + call + ", " + response);
                // Closing releases the response's connection; its body is never read.
                response.close();
            }
        });
    }

    /**
     * Wraps the JSON string as an application/json body, encoded as UTF-8 each time it is written.
     */
    private static RequestBody newRequestBody(String jsonToSend) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/json");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.writeUtf8(jsonToSend);
            }
        };
    }

    /**
     * Package name, version code, version name and game code, all kept as strings; each stays null
     * until initEventInfo sets it.
     */
    static final class EventInfo {
        String packageName;
        String versionCode;
        String versionName;
        String gameCode;
    }
}
