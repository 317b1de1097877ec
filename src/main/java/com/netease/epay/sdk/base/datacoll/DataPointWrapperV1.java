/*
 * Builds the v1 event format on a separate DataPointV1, and build returns that object rather than
 * the base DataPoint. The constructor first fills common attributes from BaseData: order,
 * platform, terminal, container app details, a fresh event id, a trace id, the cros id, the ssid
 * and the core account. eventId, category, appendAttrs and attrs are overridden to write to the v1
 * point.
 */
package com.netease.epay.sdk.base.datacoll;

import com.netease.epay.sdk.base.core.BaseData;

import java.util.Map;
import java.util.UUID;

public class DataPointWrapperV1 extends BaseDataPointWrapper {
    protected DataPointV1 dataPointV1;

    public DataPointWrapperV1() {
        super();
        dataPointV1 = new DataPointV1();
        // This is the same shared fixed map the base point uses, not a copy.
        dataPointV1.constants = FIXED_PARAM;
        // This must run after dataPointV1 is assigned, because the overridden appendAttrs writes
        // to it.
        appendCommonAttrs();
    }

    private void appendCommonAttrs() {
        appendAttrs("bizNo", BaseData.getBus().orderId);
        appendAttrs("platformId", BaseData.getBus().orderPlatformId);
        appendAttrs("terminal", "sdk");
        appendAttrs("terminalVersion", "android7.13.2");
        appendAttrs("containerAppName", BaseData.appNameFromSelf);
        appendAttrs("containerAppId", BaseData.appId);
        appendAttrs("containerAppVersion", BaseData.appVersionFromSelf);
        // A new eid is made for every point. epayTraceId reuses BaseData.traceId when it is set,
        // so points in one flow share it; otherwise each point gets its own random value.
        appendAttrs("eid", UUID.randomUUID().toString());
        String traceId = BaseData.traceId;
        if (traceId == null) {
            traceId = UUID.randomUUID().toString();
        }
        appendAttrs("epayTraceId", traceId);
        appendAttrs("version", "v1");
        appendAttrs("crosId", BaseData.getCrosId());
        appendAttrs("ssid", BaseData.getBus().ssid);
        appendAttrs("coreId", BaseData.getBus().coreAccountId);

        // Both null checks are needed because userCredentials itself may be null. Without
        // credentials, outerId is left out.
        if (BaseData.getBus().userCredentials != null && BaseData.getBus().userCredentials.outerAccountId != null) {
            appendAttrs("outerId", BaseData.getBus().userCredentials.outerAccountId);
        }

    }

    public DataPoint build() {
        return dataPointV1;
    }

    /**
     * The map is stored as given, without copying.
     */
    public DataPointWrapperV1 eventTrackingMap(Map<String, Object> eventTrackingMap) {
        dataPointV1.eventTrackingMap = eventTrackingMap;
        return this;
    }

    public DataPointWrapperV1 module(String module) {
        dataPointV1.module = module;
        return this;
    }

    public DataPointWrapperV1 page(String page) {
        dataPointV1.page = page;
        return this;
    }

    public DataPointWrapperV1 postion(String postion) {
        dataPointV1.position = postion;
        return this;
    }

    public DataPointWrapperV1 eventId(String s) {
        dataPointV1.eventId = s;
        return this;
    }

    public DataPointWrapperV1 category(String s) {
        dataPointV1.category = s;
        return this;
    }

    /**
     * @param key 形如 epayUrl
     */
    public DataPointWrapperV1 appendAttrs(String key, String value) {
        // A null value removes the key, the same as in the base builder but applied to the v1
        // point.
        if (value == null) {
            dataPointV1.attributes.remove(key);
            return this;
        }
        dataPointV1.attributes.put(key, value);
        return this;
    }

    public DataPointWrapperV1 attrs(Map<String, String> attributes) {
        if (attributes != null) {
            dataPointV1.attributes.putAll(attributes);
        }
        return this;
    }
}
