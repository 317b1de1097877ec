package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.datacoll.DataPoint;

/**
 * Sees each point the data collection takes.
 */
public interface DCListener {
    void dc(DataPoint point);
}
