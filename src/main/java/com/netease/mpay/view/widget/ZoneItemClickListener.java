/*
 * Click handler for one row of the zone popup. It closes the list and, when the picked code
 * differs from the controller's areaCode, stores the new code, updates the zone label and writes
 * the editor text back to itself.
 */
package com.netease.mpay.view.widget;

import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.storage.module.StringPair;
import com.netease.mpay.widget.DebouncedClickListener;

class ZoneItemClickListener extends DebouncedClickListener {

    final ZonePopupAdapter adapter;
    final StringPair pair;

    ZoneItemClickListener(ZonePopupAdapter adapter,
                                 StringPair pair) {
        this.adapter = adapter;
        this.pair = pair;
    }

    @Override
    public void onDebouncedClick(View view) {

        // 关闭区号列表
        adapter.controller.toggleZoneList(false);
        // Picking the zone that is already selected only closes the list.
        if (!TextUtils.equals(adapter.controller.areaCode, pair.key)) {
            adapter.controller.areaCode = pair.key;
            adapter.zoneText.setText(AccountUtils.buildCountryCode(adapter.controller.areaCode));

            // 带区号的手机号自动更新
            adapter.controller.input.setText(adapter.controller.input.getText());
        }
    }
}
