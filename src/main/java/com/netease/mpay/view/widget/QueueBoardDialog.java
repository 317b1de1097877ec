/*
 * Shows a non-cancellable dialog with the number of people waiting and the wait time. The caller
 * can refresh both with updateWaitInfo while the dialog is open. The only visible button is the
 * positive one, labelled cancel; pressing it dismisses the dialog and calls the listener's
 * onCancel. Back presses and outside touches do nothing, so that button or dismiss() is the only
 * way out.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ProxyDialog;

public class QueueBoardDialog {
    private ProxyDialog dialog;
    private TextView waitNumberText;
    private TextView waitTimeText;

    public QueueBoardDialog(Activity activity,
                            final long waitNumber,
                            final long waitTime,
                            final QueueBoardListener listener) {
        dialog = new ProxyDialog(activity, PluginFacade.getResourceId(R.style.NeteaseMpay_AlertDialog));
        dialog.setContentView(R.layout.netease_mpay__queue_board_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The layout's negative button and its divider are hidden so one button remains.
        dialog.findViewById(R.id.netease_mpay__alert_negative).setVisibility(View.GONE);
        dialog.findViewById(R.id.netease_mpay__alert_btn_divider).setVisibility(View.GONE);
        Button positiveButton = dialog.findViewById(R.id.netease_mpay__alert_positive);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(R.string.netease_mpay__cancel);
        positiveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // The dialog is dismissed before the callback runs, so the listener sees it
                // closed.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // Both rows reuse the same child ids, so each lookup is scoped to its own row container. A
        // lookup from the dialog could return the other row's view.
        LinearLayout numberLabelItem = dialog.findViewById(R.id.netease_mpay__queue_board_wait_number_item);
        TextView numberLabel = numberLabelItem.findViewById(R.id.netease_mpay__queue_board_wait_item_title);
        numberLabel.setText(R.string.netease_mpay__queue_wait_number);
        TextView numberUnit = numberLabelItem.findViewById(R.id.netease_mpay__queue_board_wait_item_unit);
        numberUnit.setText(R.string.netease_mpay__people);
        waitNumberText = numberLabelItem.findViewById(R.id.netease_mpay__queue_board_wait_item_data);
        // The numbers are shown as raw digits. The unit labels come from separate string
        // resources.
        waitNumberText.setText(String.valueOf(waitNumber));

        LinearLayout timeLabelItem = dialog.findViewById(R.id.netease_mpay__queue_board_wait_time_item);
        TextView timeLabel = timeLabelItem.findViewById(R.id.netease_mpay__queue_board_wait_item_title);
        timeLabel.setText(R.string.netease_mpay__queue_wait_time);
        TextView timeUnit = timeLabelItem.findViewById(R.id.netease_mpay__queue_board_wait_item_unit);
        timeUnit.setText(R.string.netease_mpay__second);
        waitTimeText = timeLabelItem.findViewById(R.id.netease_mpay__queue_board_wait_item_data);
        waitTimeText.setText(String.valueOf(waitTime));
    }

    public void show() {
        if (dialog != null) {
            dialog.show();

            // Centres the window once it is shown. A null window is skipped.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Only the two numbers change; titles and units stay as built. This can be called before or
     * after show.
     */
    public void updateWaitInfo(final long waitNumber, final long waitTime) {
        if (waitNumberText != null) {
            waitNumberText.setText(String.valueOf(waitNumber));
        }
        if (waitTimeText != null) {
            waitTimeText.setText(String.valueOf(waitTime));
        }
    }

    /**
     * Dismisses only while the dialog is showing, so repeated calls do nothing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface QueueBoardListener {
        void onCancel();
    }
}
