/*
 * Handles a tap on one zone row. It closes the popup, copies the row's StringPair tag into the
 * owner's countryCode and zoneName, shows the name in the title and reruns updateIdHints.
 */
package com.netease.mpay.view.subview;

import android.view.View;

import com.netease.mpay.storage.module.StringPair;
import com.netease.mpay.widget.DebouncedClickListener;

class ZoneItemClickListener extends DebouncedClickListener {

    final ZoneListAdapter adapter;

    ZoneItemClickListener(ZoneListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSingleClick(View v) {
        adapter.owner.toggleZonePopup(false);

        StringPair zoneData = (StringPair) v.getTag();
        adapter.owner.countryCode = zoneData.key;
        adapter.owner.zoneName = zoneData.value;

        adapter.zoneTitle.setText(adapter.owner.zoneName);
        adapter.owner.updateIdHints();
    }
}
