/*
 * Static helpers that read SDK configuration to decide three things: the login channel, whether
 * the face-detect libraries are present, and which request-signing scheme applies. They also add
 * the chosen signature headers to an outgoing HTTPQueue request.
 */
package com.netease.ntunisdk.gl_face_detect;

import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.util.Map;

public class Utils {

    public static boolean isDebugMode() {
        return 1 == SdkMgr.getInst().getPropInt("DEBUG_MODE", 0);
    }

    public static boolean isNeteaseChannel() {
        return !is3rdLoginChannel();
    }

    public static boolean is3rdLoginChannel(){
        String channel = SdkMgr.getInst().getChannel();
        return is3rdLoginChannel(channel);
    }

    public static boolean is3rdLoginChannel(String channel){
        // A null or empty channel counts as not third-party, as do exactly "netease" and
        // "external_netease"; any other non-empty channel string returns true.
        return !(TextUtils.isEmpty(channel) || "netease".equals(channel) || "external_netease".equals(channel));
    }

    public static boolean isSupportGLFaceDetect() {
        return isClassInstalled("com.netease.glfacedetect.GLFaceDetectSDK")
                && isClassInstalled("com.netease.aoe.AIFaceSuite");
    }

    public static boolean isSupportXGasNonceSign() {
        return ("1.8.5".equalsIgnoreCase(SdkMgr.getBaseVersion()))
                || SdkMgr.getInst().hasFeature("FEATURE_HAS_INTERFACE_PROTECTION");
    }

    /**
     * Catching Throwable means a class that exists but fails to link or initialize is also
     * reported as not installed.
     */
    public static boolean isClassInstalled(String className) {
        try {
            Class.forName(className);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void addJFGasSign(HTTPQueue.QueueItem item, String body, Map<String, String> headers, String logKey) throws Exception {

        // When the nonce-sign scheme is available, ApiRequestUtil adds its headers. Otherwise an
        // HMAC-SHA256 of the method, URL and body, keyed by logKey, goes into X-Client-Sign.
        // Either way the signature covers body, so callers pass the exact string they set on the
        // item.
        if (Utils.isSupportXGasNonceSign()) {
            ApiRequestUtil.addSecureHeader(headers, logKey, item.method, item.url, body, false);
        } else {
            String src = Crypto.getSignSrc(item.method, item.url, body);
            String xSign = Crypto.hmacSHA256Signature(logKey, src);
            headers.put("X-Client-Sign", xSign);
        }
    }

}
