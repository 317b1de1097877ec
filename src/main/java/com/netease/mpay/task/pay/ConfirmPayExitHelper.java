/*
 * Builds an exit-confirmation dialog for the pay screen, limited per user by an exit counter
 * stored in the preference store. setTitle and setConfirmText are optional and only take effect if
 * called before show. show first asks shouldShowDialog, which also bumps and saves the counter.
 * When no dialog is warranted, the listener's onExit runs at once. Otherwise each dialog button
 * dismisses the dialog, records a stats click under the close-alert tag and then calls onContinue
 * or onExit.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.ExitCounter;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.StatsTracker;

public class ConfirmPayExitHelper {
    private final Activity activity;
    private final String message;
    /**
     * Computed once in the constructor; it decides which of the two ViewStub layouts show
     * inflates.
     */
    private final boolean hasMessage;
    private final StorageManager2 storage;
    private final AccountRecord account;
    private final ExitListener listener;
    /**
     * Page tag for the stats calls; continueTag and confirmTag name the two button clicks under
     * it.
     */
    private final String closeAlertTag = "close_checkstand_alert";
    private final String continueTag = "continue";
    private final String confirmTag = "confirm";
    /**
     * Stays null unless setTitle is called; a null or empty value falls back to the default exit
     * tip string.
     */
    private String title;
    private String confirmText;

    public ConfirmPayExitHelper(Activity activity, String message, StorageManager2 storage, AccountRecord account, ExitListener listener) {
        this.activity = activity;
        this.message = message;
        this.hasMessage = !TextUtils.isEmpty(message);
        this.storage = storage;
        this.account = account;
        this.listener = listener;
    }

    public ConfirmPayExitHelper setConfirmText(String confirmText){
        this.confirmText = confirmText;
        return this;
    }

    public ConfirmPayExitHelper setTitle(String title){
        this.title = title;
        return this;
    }

    /**
     * Returns false with no side effect when storage or account is null, when exitLimit is zero or
     * negative, or when the user's count has reached the limit. Otherwise it increments and saves
     * the count before returning true, so each true result uses up one allowance. For example,
     * with exitLimit 2 the first two calls return true and leave the count at 2, and the third
     * returns false.
     */
    private boolean shouldShowDialog() {
        if (storage == null || account == null) return false;
        AccountInfo accountInfo = storage.getPrefStore().getAccountInfo();
        if (accountInfo.exitLimit <= 0) return false;
        ExitCounter counter = storage.getPrefStore().getExitCounter();
        int current = counter.getCount(account.userId);
        Logger2.d("ConfirmPayExitTask shouldShowDialog " + accountInfo.exitLimit + " " + current);
        if (current >= accountInfo.exitLimit) return false;
        counter.increment(account.userId);
        storage.getPrefStore().saveExitCounter(counter);
        return true;
    }

    /**
     * In the no-dialog case the exit callback fires synchronously inside show. In the dialog case
     * it waits for a button click.
     */
    public void show() {
        if (!shouldShowDialog()) {
            listener.onExit();
            return;
        }
        final Dialog dialog = ChannelSupport.createDialog(activity, true);
        // Not cancelable, so the dialog can only be closed through one of its two buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.netease_mpay__confirm_pay_exit_dialog);

        // With a message, the stub with a title and a body is used. Without one, a single-text
        // stub shows only the default tip.
        if (hasMessage) {
            ViewStub stub = dialog.findViewById(R.id.netease_mpay__alert_content2);
            View inflatedView = stub.inflate();
            TextView titleTv = inflatedView.findViewById(R.id.netease_mpay__alert_message_title);
            TextView contentTv = inflatedView.findViewById(R.id.netease_mpay__alert_message);
            if (TextUtils.isEmpty(title)) {
                titleTv.setText(R.string.netease_mpay__pay_confirm_exit_tip);
            } else {
                titleTv.setText(title);
            }
            contentTv.setText(message);
        } else {
            ViewStub stub = dialog.findViewById(R.id.netease_mpay__alert_content1);
            View inflatedView = stub.inflate();
            TextView contentTv = inflatedView.findViewById(R.id.netease_mpay__alert_message);
            contentTv.setText(R.string.netease_mpay__pay_confirm_exit_tip);
        }

        // Logged each time a dialog is built, before any button handler is attached.
        StatsTracker.getInstance().trackPageSwitch(activity, closeAlertTag);

        Button positiveBtn = dialog.findViewById(R.id.netease_mpay__alert_positive);
        // Only the positive button text can be customised; the negative button always uses the
        // confirm-exit string.
        if (TextUtils.isEmpty(confirmText)) {
            positiveBtn.setText(R.string.netease_mpay__continue_pay2);
        } else {
            positiveBtn.setText(confirmText);
        }
        positiveBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // Dismisses only if the dialog is still showing; the listener callback runs either
                // way.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                StatsTracker.getInstance().trackClick(activity, closeAlertTag, continueTag);
                listener.onContinue();
            }
        }.build());
        Button negativeBtn = dialog.findViewById(R.id.netease_mpay__alert_negative);
        negativeBtn.setText(R.string.netease_mpay__confirm_exit);
        negativeBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                StatsTracker.getInstance().trackClick(activity, closeAlertTag, confirmTag);
                listener.onExit();
            }
        }.build());
    }

    /**
     * onContinue comes only from the positive button. onExit comes from the negative button or
     * straight from show when the dialog is skipped.
     */
    public interface ExitListener {
        public void onContinue();

        public void onExit();
    }
}
