/*
 * Answers questions about pay channels named by fixed strings. It reports whether a channel can be
 * offered on this device, whether it is a QR or direct channel, its display name, and which
 * ActivityLauncher.ActivityType launches it. Availability for SDK-backed channels comes from
 * ChannelSupport probes or DouYinProxy. The remaining known channels are enabled without checks.
 */
package com.netease.mpay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.bridge.douyin.DouYinProxy;

public abstract class PayChannels {

    /**
     * Alipay and huabei both need the Alipay SDK, and bankcard, yunshanfu, douyinpay and
     * tiktokpay_v2 depend on their own checks. The fixed list is always enabled, and any other
     * string, including null, gives false. context is not read.
     */
    public static boolean isChannelEnabled(Context context, String channel) {
        if (TextUtils.equals(channel, "alipay") || TextUtils.equals(channel, "huabei"))
            return ChannelSupport.hasAlipaySdk();
        if (TextUtils.equals(channel, "bankcard")) {
            return ChannelSupport.hasEpayApi();
        } else if (TextUtils.equals(channel, "yunshanfu")) {
            return ChannelSupport.hasUnionPayActivity();
        } else if (TextUtils.equals(channel, "douyinpay")) {
            return ChannelSupport.hasDyPaySdk();
        } else if (TextUtils.equals(channel, "tiktokpay_v2")) {
            return DouYinProxy.getInst().isCloud();
        }

        return TextUtils.equals("epay", channel) || TextUtils.equals("ecard", channel) ||
            TextUtils.equals("mobilecard", channel) ||
            TextUtils.equals("alipayqr", channel) || TextUtils.equals("weixinpay", channel) ||
            TextUtils.equals("weixinpayqr", channel) ||
            TextUtils.equals("douyinpayqr", channel) || TextUtils.equals("tenpay", channel);
    }

    public static boolean isQrChannel(String channel) {
        return "alipayqr".equals(channel) || "weixinpayqr".equals(channel) || "douyinpayqr".equals(channel);
    }

    /**
     * && binds tighter than ||, so alipay is always direct, while epay is direct only when
     * ChannelSupport.hasEpayHelper returns true.
     */
    public static boolean isDirectChannel(String channel) {
        return "alipay".equals(channel) || "epay".equals(channel) && ChannelSupport.hasEpayHelper();
    }

    public static boolean isAlipayFamily(String channel) {
        return "alipay".equals(channel) || "huabei".equals(channel);
    }

    /**
     * Only alipay and epay have a fixed display name; null and every other channel give an empty
     * string.
     */
    public static String getChannelName(String channel) {
        if (channel == null) {
            return "";
        }
        if (channel.equals("alipay")) {
            return "\u652f\u4ed8\u5b9d";
        } else if (channel.equals("epay")) {
            return "\u7f51\u6613";
        } else {
            return "";
        }
    }

    /**
     * channel must not be null, since a switch on a null String throws NullPointerException.
     * Unknown channels, tiktokpay_v2 among them, return null. deposit matters only for ecard and
     * mobilecard, and all three QR channels share one activity.
     */
    public static ActivityLauncher.ActivityType getChannelActivity(String channel, boolean deposit) {
        switch (channel) {
            case "alipay":
                return ActivityLauncher.ActivityType.AlipayActivity;
            case "huabei":
                return ActivityLauncher.ActivityType.HuaBeiActivity;
            case "weixinpay":
                return ActivityLauncher.ActivityType.WeixinPayActivity;
            case "yunshanfu":
                return ActivityLauncher.ActivityType.YunShanFuPayActivity;
            case "bankcard":
                return ActivityLauncher.ActivityType.BankCardPayActivity;
            case "epay":
                return ActivityLauncher.ActivityType.EpayActivity;
            case "ecard":
                if (deposit) {
                    return ActivityLauncher.ActivityType.EcardDepositActivity;
                } else {
                    return ActivityLauncher.ActivityType.EcardActivity;
                }
            case "mobilecard":
                if (deposit) {
                    return ActivityLauncher.ActivityType.McardDepositActivity;
                } else {
                    return ActivityLauncher.ActivityType.McardActivity;
                }
            case "alipayqr":
            case "weixinpayqr":
            case "douyinpayqr":
                return ActivityLauncher.ActivityType.PayChannelQrCodeActivity;
            case "tenpay":
                return ActivityLauncher.ActivityType.TenpayActivity;
            case "douyinpay":
                return ActivityLauncher.ActivityType.DouyinPayActivity;
            default:
                return null;
        }
    }
}
