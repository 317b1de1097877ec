package com.netease.mcount;

import java.util.Map;

/** Stand-in for the MCount analytics SDK (outside code): told of each tracked view click. */
public interface ViewClickListener {
    void onViewClicked(String pageName, String viewName, Map extraValues);
}
