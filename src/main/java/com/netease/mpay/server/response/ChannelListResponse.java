/*
 * Holds a list of channel items, each carrying an id, name, value and selected and enabled flags,
 * and looks items up by their id.
 */
package com.netease.mpay.server.response;

import java.util.ArrayList;
import java.util.Iterator;

public class ChannelListResponse extends BaseResponse {

    public ArrayList<ChannelItem> items = new ArrayList<ChannelItem>();

    public ChannelListResponse() {
    }

    public static class ChannelItem {
        public String name;
        public String value;
        public boolean selected;
        public boolean enabled;
        public int id;

        public ChannelItem(int id, String name, String value, boolean selected, boolean enabled) {
            this.id = id;
            this.name = name;
            this.value = value;
            this.selected = selected;
            this.enabled = enabled;
        }
    }

    /**
     * Returns the first item whose id matches and skips null entries, so with duplicate ids the
     * earlier one wins; returns null when nothing matches.
     */
    public ChannelItem findItemById(int id) {
        if (null != items) {
            for (Iterator itItem = items.iterator(); itItem.hasNext(); ) {
                ChannelItem channelItem = (ChannelItem) itItem.next();
                if (null != channelItem && channelItem.id == id) {
                    return channelItem;
                }
            }
        }
        return null;
    }
}
