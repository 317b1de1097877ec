/*
 * Counts events per string key for the current day only. The day number is persisted under "0" and
 * the counts as a JSON object under "1". Both increment and getCount first compare today with the
 * stored day and clear every count when they differ, so a count loaded from an earlier day reads
 * as 0 on first access.
 */
package com.netease.mpay.storage.module;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.JsonMaps;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExitCounter extends CloneableModule {
    private long lastDay;

    /**
     * Maps each key to its count; the map is emptied whenever the day changes.
     */
    private Map counts = new HashMap<String, Integer>();

    @Override
    void writeToMap(HashMap map) {
        putLong(map, "0", lastDay);
        JSONObject obj = new JSONObject(counts);
        putJsonObject(map, "1", obj);
    }

    @Override
    public ExitCounter copy() {
        ExitCounter instance = (ExitCounter) cloneShallow();
        if (null == instance) {
            return instance;
        }

        if (null != counts) {
            instance.counts = new HashMap<String, Integer>(counts);
        }
        return instance;
    }

    public void increment(String  key) {
        updatePayExitDate();

        // An absent key or a null value starts at 1; an existing count of 3 becomes 4.
        int val = 1;
        if (counts.containsKey(key)) {
            Integer val_ = (Integer) counts.get(key);
            if (null != val_) {
                val = val_ + val;
            }
            counts.put(key, val);
        } else {
            counts.put(key, val);
        }
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        lastDay = getLongOr(map, "0", 0);
        JSONObject jsObj = getJsonObjectOr(map, "1", new JSONObject());
        counts = JsonMaps.toIntMap(jsObj);
    }

    public int getCount(String  key) {
        updatePayExitDate();

        if (counts.containsKey(key)) {
            Integer val = (Integer) counts.get(key);
            return val == null ? 0 : val;
        }
        return 0;
    }

    private static long daysSince2024() {
        // Calendar.set changes only the year, month and day, so the reference keeps the current
        // time of day. The difference is therefore close to whole local days before the integer
        // division truncates it.
        Calendar cal2024 = Calendar.getInstance();
        cal2024.set(2024, Calendar.JANUARY, 1);

        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(new Date());
        long diffMillis = currentCal.getTimeInMillis() - cal2024.getTimeInMillis();
        return diffMillis / (1000 * 60 * 60 * 24);
    }

    private void updatePayExitDate() {
        long current = daysSince2024();
        // On a day change, the map is cleared in place, or created if it is null. The new day is
        // persisted only when writeToMap runs.
        if (current != lastDay) {
            Logger2.d("updatePayExitDate : Current: " + current + " Original: " + lastDay);
            lastDay = current;
            if (null != counts) {
                counts.clear();
            } else {
                counts = new HashMap<String, Integer>();
            }
        }
    }
}
