package com.netease.mcount.listener;

import android.content.Context;

import java.util.Map;

/** Stand-in for the MCount analytics SDK (outside code): a screen that names itself for the page-switch tracker. */
public interface ITrackerHelper {
    String getAppKey();

    String getLibTag();

    String getTrackName(Context context);

    Map<String, Object> getTrackProperties(Context context);

    boolean isIgnored();
}
