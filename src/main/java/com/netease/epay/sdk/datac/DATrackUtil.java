package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.datacoll.DataPointWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's event tracking into the data collection (loghub); enableLoghub turns it off.
 */
public class DATrackUtil {
    public static boolean enableLoghub = true;

    public static void trackEvent(String eventId, String category, String label, Map<String, String> attrs) {
        DataCollect.append(new DataPointWrapper().eventId(eventId).category(category).label(label).attrs(attrs).build());
    }

    /** The user took the action that a failure's dialog suggested. */
    public static void trackSuggestActionOccur(String action, String code, String desc) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("action", action);
        attrs.put("errorCode", code);
        attrs.put("errorDesc", desc);
        trackEvent("suggestActionOccur", "error", null, attrs);
    }
}
