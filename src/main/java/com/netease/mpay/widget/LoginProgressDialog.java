/*
 * A login progress dialog whose spinner and background dim can be switched on and off while it is
 * showing. A static field tracks the dialog that is currently on screen: its show listener sets
 * the field and dismissal clears it. This lets updateProgress reach that dialog without holding a
 * reference.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;

public class LoginProgressDialog extends ProxyDialog {
    private float originalDimAmount = 0;
    /**
     * Shared by all instances: showing a second dialog replaces it, and dismissing either dialog
     * clears it.
     */
    private static LoginProgressDialog instance;

    public LoginProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private void setProgressShown(boolean visible) {
        Window window = getWindow();
        // Without a window, neither the dim nor the spinner changes.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();

        // Hiding sets the dim to 0, so the dialog stays open but the screen is not darkened;
        // showing restores the dim captured in create.
        lp.dimAmount = visible ? originalDimAmount : 0.0f;
        window.setAttributes(lp);

        View loginProgress = findViewById(R.id.netease_mpay__login_progress);
        if (loginProgress != null) {
            // INVISIBLE keeps the spinner's space, so the layout does not shift.
            loginProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void updateProgress(boolean visible) {
        // With no dialog on screen, the call does nothing.
        if (instance != null) {
            if (instance.isShowing()) {
                instance.setProgressShown(visible);
            } else {
                // dialog非显示状态不要保留该实例，等待onShow更新
                instance = null;
            }
        }
    }

    public static LoginProgressDialog newInstance(Context context, boolean cancelable) {
        return create(context, cancelable, null);
    }

    private static LoginProgressDialog create(Context context, boolean cancelable,
                                              OnCancelListener cancelListener) {

        // The dialog is built on the context returned by ChannelSupport.unwrapContext, while the
        // cutout check below uses the context as passed in.
        LoginProgressDialog dialog = new LoginProgressDialog(ChannelSupport.unwrapContext(context), R.style.NeteaseMpay_Login_ProgressDialog);
        // 0.composite progress dialog view
        dialog.setContentView(R.layout.netease_mpay__login_progress_dialog);

        if (ViewUtils.hasShortEdgeCutout(context)) {
            ViewUtils.setShortEdgeCutoutMode(dialog.getWindow());
        }

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            // Captured before setProgressShown runs, because hiding writes 0 into dimAmount and
            // the theme's value would then be lost.
            dialog.originalDimAmount = lp.dimAmount;
        }

        // The initial progress state follows ServerConfig.sShowLoginProgress.
        dialog.setProgressShown(ServerConfig.sShowLoginProgress);

        // 2.cancelable config
        dialog.setCancelable(cancelable);
        // A cancel listener is attached only to a cancelable dialog; newInstance always passes null.
        if (cancelListener != null && cancelable) {
            dialog.setOnCancelListener(cancelListener);
        }

        // 3.setOnShowListener -> instance = this
        // 4.setOnDismissListener -> instance = null
        dialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Logger2.d("TextProgressDialog: onShow");
                instance = (LoginProgressDialog) dialog;
            }
        });
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger2.d("TextProgressDialog: onDismiss");
                instance = null;
            }
        });

        return dialog;

    }
}
