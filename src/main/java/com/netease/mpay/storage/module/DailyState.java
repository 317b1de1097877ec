/*
 * Tracks PayExtraData items and the day they were last checked. isPendingToday reports pending
 * items until markCheckedToday records the current day. The pending flag is recomputed on each
 * load rather than stored.
 */
package com.netease.mpay.storage.module;

import java.util.ArrayList;
import java.util.HashMap;

public class DailyState extends StorageModule {
    public ArrayList items = new ArrayList();

    /**
     * Only readFromMap sets this flag; setItems leaves it unchanged.
     */
    private boolean hasPending = false;

    private long lastDay = 0;

    public void setItems(ArrayList items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public boolean isPendingToday() {
        // Counts whole days since the epoch in UTC, since the milliseconds are divided by
        // 86,400,000. For example, with lastDay 19800, today 19801 and a pending item, this
        // returns true.
        long currentDayIndex = System.currentTimeMillis() / (1000 * 3600 * 24L);
        return hasPending && currentDayIndex != lastDay;
    }

    public void markCheckedToday() {
        lastDay = System.currentTimeMillis() / (1000 * 3600 * 24L);
    }

    @Override
    void writeToMap(HashMap map) {
        putStringList(map, "0", items, Encoding.ENCODING_STRING);
        putLong(map, "1", lastDay);
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        lastDay = getLongOr(map, "1", 0);
        hasPending = false;

        items = getModuleList(map, "0", Encoding.ENCODING_STRING, new ModuleLoader() {
            @Override
            public StorageModule create(LoadContext context) {
                return new PayExtraData();
            }
        }, context);
        if (null != items) {
            // An item is pending when it is valid and has status 0. Every item is cast to
            // PayExtraData, matching what the loader creates.
            for (Object payExtraData : items) {
                if (((PayExtraData) payExtraData).isValid() && ((PayExtraData) payExtraData).status == 0) {
                    hasPending = true;
                }
            }
        }
    }
}
