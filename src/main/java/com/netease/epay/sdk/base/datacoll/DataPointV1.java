package com.netease.epay.sdk.base.datacoll;

import java.util.Map;

/**
 * A point of the second format: also where in the SDK it happened and the server's tracking map.
 */
public class DataPointV1 extends DataPoint {
    public String module;
    public String page;
    public String position;
    public Map<String, Object> eventTrackingMap;
}
