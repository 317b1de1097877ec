/*
 * Extends the base builder so each new point starts with session and order attributes read from
 * BaseData, then lets the caller add its own. The overrides only narrow the return type so that
 * call chains keep this subclass. ensureDeviceUdid also writes into the shared fixed map, which
 * affects every point built afterwards.
 */
package com.netease.epay.sdk.base.datacoll;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.DigestUtil;

import java.util.Map;

/**
 * 由下往上包装接口调用者上传的attributes
 */
public class DataPointWrapper extends BaseDataPointWrapper {
    @Deprecated
    public DataPointWrapper() {
        super();
        // A null value, such as a missing order id, is removed by appendAttrs, so that key is
        // simply absent.
        appendAttrs("channel", BaseData.appChannel);
        if (!TextUtils.isEmpty(BaseData.getCurrentAccountId())){
            appendAttrs("accid", BaseData.getCurrentAccountId());
        }
        appendAttrs("sdkChannel", "EPAY");
        appendAttrs("pfid", BaseData.getBus().orderPlatformId);
        appendAttrs("ordid", BaseData.getBus().orderId);
        appendAttrs("epaySDKVersion", "android7.13.2");
        if (!TextUtils.isEmpty(BaseData.getBus().sessionId)) {
            // The session id is attached as its MD5 digest, not as raw text.
            appendAttrs("sessionid", DigestUtil.getMD5(BaseData.getBus().sessionId));
        }
        appendAttrs("crosId", BaseData.getCrosId());
        userId(BaseData.accountId);
        ensureDeviceUdid();
    }

    /**
     * These keys go into the static map that all wrappers share, so every later point carries
     * them. The containsKey check makes this run only while deviceUdid is absent.
     */
    private void ensureDeviceUdid() {
        if (!FIXED_PARAM.containsKey("deviceUdid")) {
            FIXED_PARAM.put("epaySDKVersion", "android7.13.2");
            FIXED_PARAM.put("deviceUdid", BaseData.uuid_HABO);
        }
    }

    public DataPointWrapper eventId(String s) {
        super.eventId(s);
        return this;
    }

    public DataPointWrapper category(String s) {
        super.category(s);
        return this;
    }

    public DataPointWrapper label(String s) {
        super.label(s);
        return this;
    }

    public DataPointWrapper userId(String s) {
        super.userId(s);
        return this;
    }

    /**
     * @param key 形如 epayUrl
     */
    public DataPointWrapper appendAttrs(String key, String value) {
        super.appendAttrs(key, value);
        return this;
    }

    public DataPointWrapper attrs(Map<String, String> attributes) {
        super.attrs(attributes);
        return this;
    }

    public DataPoint build() {
        return super.build();
    }
}
