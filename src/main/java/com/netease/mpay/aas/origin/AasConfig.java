/*
 * Holds the anti-addiction settings: prompt texts, endpoints, keys, channel, environment and auth
 * state. Values arrive in three ways. configure overwrites its fields unconditionally.
 * fillDefaults and fillUnRealNameTexts only fill fields that are still empty. updateMainHost and
 * updateUnRealNameTexts replace fields only with non-empty values. The channel falls back to
 * "netease" when empty, and that channel and "external_netease" count as non-external.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import com.netease.mpay.Logger2;

public class AasConfig {
    public String unRealNameForcedText;
    public String unRealNameOptionalText;
    public String clientVersion;
    public String deviceId;
    private String apiKey;
    private String channel;
    private String mainHost;
    int retryCount;
    int timeoutSeconds;
    String serverUrl;
    String accessKey;
    boolean debugMode;
    int loginType;
    boolean realnameRequired;
    /**
     * enabled starts true, while authType, verifyStatus and environment start at 0. Until they are
     * set, isAuthValid is therefore false and isDefaultEnvironment is true.
     */
    boolean enabled = true;
    int authType = 0;
    int verifyStatus = 0;
    private int environment = 0;
    private String appId;

    public String getApiKey() {
        return apiKey;
    }

    /**
     * The texts fill only fields that are still empty. updateUnRealNameTexts instead overwrites
     * them with any non-empty value.
     */
    public void fillUnRealNameTexts(String optionalText, String forcedText) {
        if (TextUtils.isEmpty(unRealNameOptionalText)) {
            unRealNameOptionalText = optionalText;
        }
        if (TextUtils.isEmpty(unRealNameForcedText)) {
            unRealNameForcedText = forcedText;
        }
    }

    public void updateMainHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        mainHost = host;
        Logger2.d("updateMainHost to " + mainHost);
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Writes the default back into the field, so after the first call the field itself holds
     * "netease" rather than an empty value.
     */
    public String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = "netease";
        }
        return channel;
    }

    public String getMainHost() {
        return mainHost;
    }

    public String getAccessKey() {
        return accessKey;
    }

    /**
     * Reads the raw field, not getChannel. An empty channel is still treated as non-external,
     * because isExternal returns false for it.
     */
    public boolean isExternalChannel() {
        return isExternal(channel);
    }

    public boolean isDefaultEnvironment() {
        return environment == 0;
    }

    // 认证类型与审核状态都在1到3之间时有效
    public boolean isAuthValid() {
        return authType >= 1 && authType <= 3 && verifyStatus >= 1 && verifyStatus <= 3;
    }

    /**
     * Requires both a non-empty host and ForegroundMonitor reporting that it is running.
     */
    public boolean isMainHostAvailable() {
        return !TextUtils.isEmpty(mainHost) && ForegroundMonitor.isRunning();
    }

    /**
     * Each field keeps its current non-empty value and otherwise takes the matching argument. For
     * example, serverUrl null with userApi "u" becomes "u", while serverUrl "s" stays "s".
     * TextUtils.isEmpty treats both null and zero-length strings as empty.
     */
    public void fillDefaults(String userApi, String defaultApiKey, String mvcsChannel, String sdkAccessKey, String shieldHost, String id) {
        serverUrl = pickNonEmpty(serverUrl, userApi);
        apiKey = pickNonEmpty(apiKey, defaultApiKey);
        channel = pickNonEmpty(channel, mvcsChannel);
        accessKey = pickNonEmpty(accessKey, sdkAccessKey);
        mainHost = pickNonEmpty(mainHost, shieldHost);
        appId = pickNonEmpty(appId, id);
    }

    public void updateUnRealNameTexts(String optionalText, String forcedText) {
        if (!TextUtils.isEmpty(optionalText)) {
            unRealNameOptionalText = optionalText;
        }
        if (!TextUtils.isEmpty(forcedText)) {
            unRealNameForcedText = forcedText;
        }
    }

    public int getAuthType() {
        return authType;
    }

    public void setChannel(String mvcsChannel) {
        if (TextUtils.isEmpty(mvcsChannel)) {
            channel = "netease";
        } else {
            channel = mvcsChannel;
        }
    }

    private String pickNonEmpty(String primary, String fallback) {
        return TextUtils.isEmpty(primary) ? fallback : primary;
    }

    /**
     * Unlike the fill and update methods, overwrites every field it takes, even with null or empty
     * values.
     */
    public void configure(int environment, int loginType, boolean realnameRequired, String clientVersion, String deviceId, boolean debugMode) {
        this.environment = environment;
        this.loginType = loginType;
        this.realnameRequired = realnameRequired;
        this.clientVersion = clientVersion;
        this.deviceId = deviceId;
        this.debugMode = debugMode;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Returns false for null, empty, "netease" and "external_netease", and true for any other
     * channel.
     */
    public static boolean isExternal(String channel) {
        if (TextUtils.isEmpty(channel) || "netease".equals(channel) || "external_netease".equals(channel)) {
            return false;
        }
        return true;
    }
}
