package com.netease.epay.sdk.datac.soldier;

import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.datacoll.DataPoint;

/**
 * Takes the monitoring points into the data collection.
 */
public class PacManHelper {
    public static void eat(DataPoint point) {
        DataCollect.append(point);
    }
}
