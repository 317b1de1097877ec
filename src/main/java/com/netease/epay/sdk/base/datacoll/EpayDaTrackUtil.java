package com.netease.epay.sdk.base.datacoll;

import com.netease.epay.sdk.base.core.BaseData;

import java.util.Map;

/**
 * Tracks an event in the second point format: module, page and position, then the event and its click key.
 */
public class EpayDaTrackUtil {
    public static void trackEvent(String module, String page, String position, String eventId, String clickKey,
                                  Map<String, String> attrs) {
        DataCollect.append(new DataPointWrapperV1().module(module).page(page).postion(position).eventId(eventId)
                .category(clickKey).attrs(attrs).eventTrackingMap(BaseData.eventTrackingMap).build());
    }
}
