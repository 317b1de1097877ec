/*
 * Reads and writes the "mobile" extra of account records. Login responses supply the openId as the
 * number, and SMS-bind builders also add a "from_sms" flag.
 */
package com.netease.mpay.storage.module;

import android.text.TextUtils;

import com.netease.mpay.server.response.LoginResp;

import java.util.HashMap;

public class MobileState extends AccountUtils {
    public static class SmsBindInfo extends LoginInfoBuilder {
        boolean fromSms;

        public SmsBindInfo(LoginResp loginResp, boolean fromSms) {
            super(loginResp);
            this.fromSms = fromSms;
        }
    }

    public static String getMobile(AccountRecord instance) {
        // Only records of type 7 or 14 expose a number; any other record yields null, even if its
        // extras hold one.
        if (!AccountUtils.hasType(instance, 7)
                && !AccountUtils.hasType(instance, 14)) {
            return null;
        }

        return (String) instance.extras.get("mobile");
    }

    @Override
    protected HashMap fromLoginResp(LoginResp loginResp) {
        HashMap extras = new HashMap();
        // A null or empty openId leaves "mobile" out rather than storing an empty value.
        if (!TextUtils.isEmpty(loginResp.openId)) {
            extras.put("mobile", loginResp.openId);
        }
        return extras;
    }

    @Override
    protected HashMap fromLoginInfo(LoginInfoBuilder builder) {
        HashMap map = super.fromLoginInfo(builder);
        // Stores "1" when the binding came from SMS and "0" otherwise; other builders get no flag.
        if (builder instanceof SmsBindInfo) {
            map.put("from_sms", ((SmsBindInfo)builder).fromSms ? "1":"0");
        }
        return map;
    }

    public static void setMobile(AccountRecord instance, String mobile) {
        if (null == instance) {
            return;
        }

        // A null extras map is created first, so setMobile also works on fresh records; a null
        // record is ignored.
        if (null == instance.extras) {
            instance.extras = new HashMap();
        }
        instance.extras.put("mobile", mobile);
    }
}
