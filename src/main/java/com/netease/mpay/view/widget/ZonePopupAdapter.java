/*
 * Drop list popup of country zones for PhoneInputController. Each list entry is expected to be a
 * StringPair whose value is the country label and whose key is the code. bindItem casts every item
 * accordingly and gives each row a ZoneItemClickListener. Dismissal is routed back through the
 * controller.
 */
package com.netease.mpay.view.widget;

import android.view.View;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.R;
import com.netease.mpay.storage.module.StringPair;

import java.util.ArrayList;

class ZonePopupAdapter extends DropListWindow {

    final PhoneInputController controller;
    final TextView zoneText;

    ZonePopupAdapter(PhoneInputController controller,
                     ArrayList list, int layoutId, int listId,
                     int itemId, int itemHeightId, int dividerHeightId,
                     int maxItemsInList, int popupWidthId, View anchor, int yOff, TextView zoneText) {
        super(list, layoutId, listId, itemId, itemHeightId,
                dividerHeightId, maxItemsInList, popupWidthId, anchor, yOff);
        this.controller = controller;
        this.zoneText = zoneText;
    }

    @Override
    public void bindItem(View itemView, Object data, int position) {
        // A list item of any other type throws ClassCastException here.
        StringPair pair = (StringPair) data;
        bindPair(itemView, pair, position);
    }

    @Override
    public void onDismissed() {
        // Sends each dismissal through toggleZoneList(false), so setZoneListShown(true) also runs
        // for closes the controller did not start, as long as zoneDirty is set.
        controller.toggleZoneList(false);
    }

    public void bindPair(View itemView, StringPair pair, int index) {
        // A null pair leaves the row as it is, with no click listener set here.
        if(pair == null) return;

        TextView country = (TextView)itemView.findViewById(R.id.netease_mpay__phone_zone_country);
        TextView number = (TextView)itemView.findViewById(R.id.netease_mpay__phone_zone_number);
        country.setText(pair.value);
        number.setText(AccountUtils.buildCountryCode(pair.key));
        itemView.setOnClickListener(new ZoneItemClickListener(this, pair));
    }
}
