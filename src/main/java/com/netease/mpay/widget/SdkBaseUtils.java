/*
 * Wraps optional calls into the SdkMgr singleton for string properties, login state, channel and
 * image sharing. Each call returns a fixed default when the SDK classes are absent or no instance
 * exists. The ticket, debug, test-environment and QR share checks are built on these property
 * reads.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.deeplink.TicketLoginData;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

public abstract class SdkBaseUtils {
    /**
     * Checked once at class load; when it is false, no method touches SdkMgr.
     */
    final static private boolean sdkAvailable = ChannelSupport.isClassPresent("com.netease.ntunisdk.base.SdkBase");

    public static String getProp(String key, String defaultValue) {
        if (!sdkAvailable) {
            return defaultValue;
        }
        if (SdkMgr.getInst() == null) {
            return defaultValue;
        }
        return SdkMgr.getInst().getPropStr(key, defaultValue);
    }

    public static void setProp(String key, String value) {
        if (!sdkAvailable) {
            return;
        }
        if (SdkMgr.getInst() == null) {
            return;
        }
        SdkMgr.getInst().setPropStr(key, value);
    }

    public static TicketLoginData getChannelTicket() {
        String channelTicket = getProp("NTES_CHANNEL_TICKET", "");
        String ticketSource = getProp("NTES_CHANNEL_TICKET_SOURCE", "");
        // Both the ticket and its source must be non-empty; otherwise null is returned.
        if (!TextUtils.isEmpty(channelTicket) && !TextUtils.isEmpty(ticketSource)) {
            return new TicketLoginData(channelTicket, ticketSource, "");
        }
        return null;
    }

    public static String getOaid() {
        return getProp("OAID", "");
    }

    public static boolean hasLogin() {
        if (!sdkAvailable) {
            return false;
        }
        if (SdkMgr.getInst() == null) {
            return false;
        }
        return SdkMgr.getInst().hasLogin();
    }

    public static boolean isDebugLog() {
        // Only the exact string 1 turns debug logging on.
        return "1".equals(getProp("DEBUG_LOG", ""));
    }

    public static boolean isGasEnvTest() {
        final String gas3Url = getProp("UNISDK_JF_GAS3_URL", "");
        if (TextUtils.isEmpty(gas3Url)) {
            Logger2.d("SdkBaseUtils: isGasEnvTest: gas3Url empty, skip check.");
            return false;
        }
        // A plain substring match: any non-empty URL containing test counts as a test environment.
        return gas3Url.contains("test");
    }

    public static String getChannel() {
        if (!sdkAvailable) {
            return "netease";
        }
        if (SdkMgr.getInst() == null) {
            return "netease";
        }
        return SdkMgr.getInst().getChannel();
    }

    public static boolean isQrLoginShareEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // At least one share path is needed, either hasSdkNGShare or hasShareCompat.
        if (!ChannelSupport.hasSdkNGShare()) {
            if (!ChannelSupport.hasShareCompat()) {
                return false;
            }
        }
        if (!PackageUtils.isWeChatInstalled(context)) {
            return false;
        }
        // The property decides only when Base64Util.isEnabled is false; otherwise sharing stays
        // off.
        if (!Base64Util.isEnabled()) {
            return "1".equals(getProp("QRCODE_LOGIN_ENABLE_SHARE", ""));
        }
        return false;
    }

    public static void clearChannelTicket() {
        // Once these are set to empty values, getChannelTicket returns null.
        setProp("NTES_CHANNEL_TICKET", "");
        setProp("NTES_CHANNEL_TICKET_SOURCE", "");
    }

    public static void shareBitmap(Bitmap bitmap) {
        if (!sdkAvailable) {
            return;
        }
        if (SdkMgr.getInst() == null) {
            return;
        }
        ShareInfo shareInfo = new ShareInfo();
        // Sent as an image share on the fixed channel value 101; when the SDK is absent or there
        // is no instance, nothing is shared.
        shareInfo.setShareChannel(101);
        shareInfo.setType("TYPE_IMAGE");
        shareInfo.setShareBitmap(bitmap);
        SdkMgr.getInst().ntShare(shareInfo);
    }
}
