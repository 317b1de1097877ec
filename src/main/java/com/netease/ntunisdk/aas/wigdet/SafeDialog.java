package com.netease.ntunisdk.aas.wigdet;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.AntiAddictionPlugin;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.proxy.PluginDialogProxy;

/**
 * 耐操弹窗
 */
public class SafeDialog extends PluginDialogProxy {

    /**
     * Set by this class's own show and dismiss, and kept while hidden, when the window stays
     * added. isShowing requires both this and the platform state.
     */
    private boolean shown;

    public SafeDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
    }

    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 返回 true 时直接显示，不做 window flag 处理
     */
    public boolean useWindowFlagWorkaround() {
        return false;
    }

    @Override
    public void show() {
        // Shows unfocusable with system UI hidden, then restores focusability. Exceptions are
        // logged, never thrown.
        if (!isShowing()) {
            try {
                if (useWindowFlagWorkaround()) {
                    super.show();
                } else {
                    Window window = getWindow();
                    if (window != null) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        AasUtils.hideSystemUi(getWindow());
                        super.show();
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    } else {
                        super.show();
                    }
                }
            } catch (IllegalArgumentException e) {
                AasLog.logException(e);
            } catch (Exception e) {
                AasLog.logException(e);
            }
        }
        // Marked shown even if show threw. isShowing still also needs the platform state.
        shown = true;
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public boolean isShowing() {
        return shown && super.isShowing();
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that was not shown, or was already dismissed, is a no-op. A hidden
        // dialog is still dismissed, which removes its window.
        if (shown) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                AasLog.logException(e);
            } catch (Exception e) {
                AasLog.logException(e);
            }
        }
        shown = false;
    }


    @Override
    public PluginHandler getPluginHandler() {
        return AntiAddictionPlugin.getPluginHandler();
    }
}
