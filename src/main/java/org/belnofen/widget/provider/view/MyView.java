package org.belnofen.widget.provider.view;

import android.widget.RemoteViews;

/** One element of a widget's layout, as the views that show it. */
public class MyView {
    private final RemoteViews remoteViews;

    public MyView(RemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    public RemoteViews remoteView() {
        return remoteViews;
    }
}
