/*
 * Keeps at most one BaseContent and delays showing it until
 * ChannelSupport.shouldReverseOrientation accepts the Activity and config; until then the data
 * waits in pendingData for resumePending(). The page is created and shown once, and bindContent()
 * then receives each new data.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.MpayConfig;

public abstract class ContentSwitcher {

    private BaseContent content;

    private PendingData pendingData;

    private class PendingData {
        Object data;

        PendingData(Object data) {
            this.data = data;
        }
    }

    public void show(Activity activity, MpayConfig config, Object data) {
        if(activity == null) {
            return;
        }
        // Only the newest data is kept; an earlier pending value is overwritten.
        if (ChannelSupport.shouldReverseOrientation(activity, config)) {
            showContent(data);
        } else {
            // Kept until resumePending() can show it.
            pendingData = new PendingData(data);
        }
    }

    public void clear() {
        if (content != null) {
            content.release();
            content = null;
        }
        pendingData = null;
    }

    public synchronized void resumePending(Activity activity, MpayConfig config) {
        if (pendingData != null &&
            ChannelSupport.shouldReverseOrientation(activity, config)) {
            showContent(pendingData.data);
        }
    }

    /**
     * Exact class match; a subclass of clz does not count.
     */
    public boolean isShowing(Class clz) {
        return content != null && content.getClass().equals(clz);
    }

    /**
     * Clearing pendingData first means a later resumePending() cannot rebind stale data.
     */
    private void showContent(Object data) {
        pendingData = null;
        if(content == null) {
            content = createContent();
            content.show();
        }
        bindContent(content, data);
    }

    public abstract BaseContent createContent();

    public abstract void bindContent(BaseContent content, Object data);
}
