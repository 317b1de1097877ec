/*
 * A dialog proxy that routes plugin handling through PluginFacade. It ignores show and dismiss
 * calls that would not change its showing state, and it logs exceptions from them instead of
 * throwing. Unless isCustomWindow returns true, ChannelSupport's window style is applied before
 * showing and again whenever the window regains focus.
 */
package com.netease.mpay.widget;

import android.content.Context;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.proxy.PluginDialogProxy;

public class ProxyDialog extends PluginDialogProxy {
    public ProxyDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                Logger2.logException(e);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
    }

    @Override
    public PluginHandler getPluginHandler() {
        return PluginFacade.getPluginHandler();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !isCustomWindow()) {
            ChannelSupport.applyWindowStyle(getContext(), getWindow());
        }
    }

    @Override
    public void show() {
        if (! isShowing()) {
            try {
                if (isCustomWindow()) {
                    super.show();
                } else {
                    // The not-focusable flag is held only across super.show() and cleared right
                    // after it, and the style is applied before the window appears.
                    ViewUtils.addNotFocusableFlag(getWindow());
                    ChannelSupport.applyWindowStyle(getContext(), getWindow());
                    super.show();
                    ViewUtils.clearNotFocusableFlag(getWindow());
                }
            } catch (IllegalArgumentException e) {
                Logger2.logException(e);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
    }

    /**
     * Returns false here, so both show and onWindowFocusChanged take the styled path unless an
     * override returns true.
     */
    public boolean isCustomWindow() {
        return false;
    }
}
