/*
 * Fills the zone popup rows for RealNameSubView. Each StringPair item shows its value as the row
 * text, is stored as the row's tag and gets a ZoneItemClickListener, which reads that tag back to
 * change the selection. The owner and the title view are kept so that the listener can update
 * them.
 */
package com.netease.mpay.view.subview;

import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.storage.module.StringPair;
import com.netease.mpay.view.widget.DropListWindow;

import java.util.ArrayList;

class ZoneListAdapter extends DropListWindow {

    final RealNameSubView owner;
    final TextView zoneTitle;

    ZoneListAdapter(RealNameSubView owner, ArrayList items, int popupLayoutId, int zoneListId, int itemLayoutId, int itemHeightId, int lineHeightId, int maxVisibleItem, int width, View anchorView, int anchorOffsetYId, TextView zoneTitle) {
        super(items, popupLayoutId, zoneListId, itemLayoutId, itemHeightId, lineHeightId, maxVisibleItem, width, anchorView, anchorOffsetYId);
        this.owner = owner;
        this.zoneTitle = zoneTitle;
    }

    @Override
    public void bindItem(View rootView, Object item, int currentPosition) {
        bindZoneItem(rootView, (StringPair) item, currentPosition);
    }

    @Override
    public void onDismissed() {

    }

    public void bindZoneItem(View rootView, StringPair zoneData, int position) {
        // A null item leaves the row unbound, with no text, tag or click handler.
        if (zoneData == null) {
            return;
        }
        TextView areaName = (TextView) rootView.findViewById(R.id.netease_mpay__realname_zone_name);
        areaName.setText(zoneData.value);
        rootView.setTag(zoneData);
        rootView.setOnClickListener(new ZoneItemClickListener(this));
    }
}
