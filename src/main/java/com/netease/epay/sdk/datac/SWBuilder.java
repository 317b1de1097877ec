/*
 * Chains calls on one wrapper that is created with category "monitor", and build returns that
 * wrapper's point.
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.datacoll.DataPoint;
import com.netease.epay.sdk.base.datacoll.DataPointWrapper;

/**
 * Builds a monitoring point (an action with its error description and level).
 */
public class SWBuilder {
    private final DataPointWrapper wrapper = new DataPointWrapper().category("monitor");

    public SWBuilder action(String action) {
        wrapper.eventId(action);
        return this;
    }

    public SWBuilder errorDes(String desc) {
        wrapper.appendAttrs("errorDes", desc);
        return this;
    }

    /**
     * The level goes into the attributes as decimal text, so setLevel(2) stores "2" under "level".
     */
    public SWBuilder setLevel(int level) {
        wrapper.appendAttrs("level", String.valueOf(level));
        return this;
    }

    public DataPoint build() {
        return wrapper.build();
    }
}
