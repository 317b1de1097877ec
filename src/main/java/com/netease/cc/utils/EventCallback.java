package com.netease.cc.utils;

import com.netease.cc.ICCRecord;

/**
 * Where the recorder sends its JSON events: the callback given to the last ccGameRecordInit.
 */
public class EventCallback {
    public static volatile ICCRecord.CCGameRecordCallback gameRecordCallback;
}
