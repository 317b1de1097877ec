/*
 * Builds the endpoint URLs for the certification API and the log service by joining a host, chosen
 * at call time, with fixed paths, and exposes named integer codes. The host is resolved again on
 * every getter call, so setDebug, setUrlHostReleaseInput and setUrlLogInput affect every URL built
 * afterwards but not strings already returned.
 */
package com.netease.glfacedetect.http;

import android.text.TextUtils;

public class HttpConstant {

    public static final String URL_PRIVACY_AGREEMENT = "https://privacy.service.example/face-privacy-policy.html";

    private static final String URL_HOST_LOG_DEFAULT = "https://log.service.example";

    private final static String URL_HOST_DEBUG = "https://certification-dev.service.example";
    private final static String URL_HOST_RELEASE_DEFAULT = "https://certification.service.example";

    private static final String URL_NOS_TOKEN = "/v1/certification/sdk/slim/nos/awarded";
    private static final String URL_INIT = "/v1/certification/sdk/slim/bio-detect/init";
    private static final String URL_CHECK = "/v1/certification/sdk/slim/bio-detect/check";
    private static final String URL_VALIDATE = "/v1/certification/sdk/slim/face-recognition/face-validate";

    private static final String URL_REAL_NAME = "/v1/certification/sdk/slim/real-name/info";

    private static final String URL_PROCEDURE_CHECK = "/v1/certification/sdk/slim/procedure/check";

    public static boolean DEBUG = false;
    public static final int CODE_SERVICE_DISABLE = 819;
    public static final int CODE_VALIDATE_TIME_OVER_LIMIT = 925;
    public static final int CODE_FREQUENTLY = 806;
    public static final int CODE_FORBIDDEN_OPERATION = 804;
    public static final int CODE_QPS_LIMIT = 906;
    private static String URL_HOST_RELEASE_INPUT = "";
    private static String URL_HOST_LOG_INPUT = "";

    /**
     * Debug mode wins over any host set through setUrlHostReleaseInput; otherwise a non-empty
     * input host is used, and an empty or null one falls back to the release default.
     */
    private static String getUrlHost() {
        if (DEBUG) {
            return URL_HOST_DEBUG;
        } else {
            if (!TextUtils.isEmpty(URL_HOST_RELEASE_INPUT)) {
                if (URL_HOST_RELEASE_INPUT.startsWith("https://") || URL_HOST_RELEASE_INPUT.startsWith("http://")) {
                   return URL_HOST_RELEASE_INPUT;
                } else {
                    return "https://" + URL_HOST_RELEASE_INPUT;
                }
            } else {
                return URL_HOST_RELEASE_DEFAULT;
            }
        }
    }

    /**
     * Each path getter appends its fixed path, which starts with a slash, to the host, so a host
     * given with a trailing slash yields a double slash before the path.
     */
    public static String getUrlNosToken() {
        return getUrlHost() + URL_NOS_TOKEN;
    }

    public static String getUrlInit() {
        return getUrlHost() + URL_INIT;
    }

    public static String getUrlCheck() {
        return getUrlHost() + URL_CHECK;
    }

    public static String getUrlValidate() {
        return getUrlHost() + URL_VALIDATE;
    }

    public static String getUrlRealName() {
        return getUrlHost() + URL_REAL_NAME;
    }

    public static String getUrlProcedureCheck() {
        return getUrlHost() + URL_PROCEDURE_CHECK;
    }

    /**
     * Resolves the log host the same way getUrlHost resolves the release host, except that debug
     * mode is ignored and no path is appended.
     */
    public static String getUrlLog() {
        if (!TextUtils.isEmpty(URL_HOST_LOG_INPUT)) {
            if (URL_HOST_LOG_INPUT.startsWith("https://") || URL_HOST_LOG_INPUT.startsWith("http://")) {
                return URL_HOST_LOG_INPUT;
            } else {
                return "https://" + URL_HOST_LOG_INPUT;
            }
        } else {
            return URL_HOST_LOG_DEFAULT;
        }
    }

    /**
     * Only switches the host used by the certification getters; getUrlLog never reads this flag.
     */
    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    /**
     * Passing null or an empty string restores the release default host.
     */
    public static void setUrlHostReleaseInput(String host) {
        URL_HOST_RELEASE_INPUT = host;
    }

    public static void setUrlLogInput(String host) {
        URL_HOST_LOG_INPUT = host;
    }
}
