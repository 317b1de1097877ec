/*
 * Shows a QR-code payment screen for one order, loads the QR image with QrCodeTask and then polls
 * the order's pay result with PayQueryTask until it ends in success or failure. Control runs from
 * onCreate to loadQrCode, then QrCodeLoadCallback.onBitmap starts queryPayResult, and
 * PayResultCallback either reports the outcome through payHelper or posts a RetryQueryRunnable
 * that queries again after the polling delay. The static nested callbacks keep a reference to this
 * screen and carry the image size, the delay or the pay info between retries. Back, close and
 * error paths all end in a payHelper call that picks the redirect destination.
 */
package com.netease.mpay.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.ConfirmPayExitHelper;
import com.netease.mpay.task.pay.PayQueryTask;
import com.netease.mpay.task.pay.QrCodeTask;

/**
 * Wraps the FragmentActivity handed to the base class; all view lookups and tasks go through the
 * inherited activity field.
 */
public class QrCodePayActivity extends BasePayActivity<OrderPayIntent> {

    /**
     * Created in onCreate and read only by the exit confirmation, so it is null until onCreate has
     * run.
     */
    private StorageManager2 payStorage;

    public QrCodePayActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected OrderPayIntent parseIntentData(Intent intent) {
        return new OrderPayIntent(intent);
    }

    @Override
    void onBackClose() {
        // Prepay orders leave straight to the game with an unknown-channel result; other orders
        // first ask the user to confirm leaving.
        if (intentData.prepay) {
            payHelper.onUnknownChannel(PayResultIntent.RedirectDestination.GAME);
        }
        else {
            startPayTask();
        }
    }

    /**
     * open pay task
     */
    private void startPayTask() {

        // On continue nothing is done, so the screen stays up and any scheduled poll still fires;
        // on exit an unknown-channel result is sent to the game.
        new ConfirmPayExitHelper(activity, null, payStorage, channelInfo, new ConfirmPayExitHelper.ExitListener() {
            public void onContinue() {
                //nothing
            }

            public void onExit() {
                payHelper.onUnknownChannel(PayResultIntent.RedirectDestination.GAME);

            }
        }).show();

    }

    @Override
    void onBackTitle() {
        // Unlike the close path, the title back button goes to the order result page.
        payHelper.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the screen can be closed, because startPayTask passes it to the exit
        // dialog.
        payStorage = new StorageManager2(activity,intentData.getGameId());
        activity.setContentView(R.layout.netease_mpay__pay_channel_qrcode);
        setCloseVisible(true);
        // Only prepay orders show a back button; the close button is always shown.
        setBackVisible(intentData.prepay);
        setTitleText(intentData.payChannel.name);

        //hide default qr code icon
        View ivQrCode = activity.findViewById(R.id.netease_mpay__icon_qr_code);
        ivQrCode.setVisibility(View.GONE);

        //set price info
        TextView priceView = (TextView) activity.findViewById(R.id.netease_mpay__price);

        // The unit text is joined to the price with no separator in between.
        priceView.setText(PluginFacade.getText(activity, R.string.netease_mpay__price_unit_rmb)
                + intentData.payChannel.getPrice());

        //set app name
        final TextView appNameView = (TextView) activity.findViewById(R.id.netease_mpay__scan_app);
        // Picks the name of the app the user should scan with from the pay method; any other
        // method leaves the label empty.
        if ("weixinpayqr".equals(intentData.payChannel.payMethod)) {

            appNameView.setText(R.string.netease_mpay__wechat);
        }
        else if ("alipayqr".equals(intentData.payChannel.payMethod)) {
            appNameView.setText(R.string.netease_mpay__alipay);
        }
        else if ("douyinpayqr".equals(intentData.payChannel.payMethod)) {
            appNameView.setText(R.string.netease_mpay__douyin);
        }
        else {
            appNameView.setText("");
        }

        //load qr code
        int size = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_size);
        // The first load has no pay info; only the retry dialog passes one back in.
        loadQrCode(null, size);


    }

    /**
     * payInfo is null on the first load and on an error-handler retry, and is the string from
     * onSuccess when the dialog's retry is pressed.
     */
    final void loadQrCode(String payInfo, final int size) {
        new QrCodeTask(activity, intentData.getGameId(), intentData.getUserType(), channelInfo.token,
                intentData.orderId, intentData.payChannel.payMethod, payInfo, size,
                new QrCodeLoadCallback(this, size)).execute();
    }


    /**
     * query pay result
     */
    private void queryPayResult(final long delay) {
        // Each query gets a new PayResultCallback with the same delay, so the polling interval
        // stays the same for the whole screen.
        PayQueryTask query = new PayQueryTask(activity, intentData.getGameId(), intentData.getUserType(), intentData.orderId, false, new PayResultCallback(this, delay));
        // Prepay orders turn on withQueryEnabled for the query; other orders use the task's
        // default.
        if (intentData.prepay) {
            query.withQueryEnabled();
        }
        query.execute();
    }

    /**
     * Routes the three QR load outcomes: a bitmap starts polling, a string result shows a retry
     * dialog, and an error goes to the base error handling.
     */
    static class QrCodeLoadCallback implements QrCodeTask.QrCodeListener {

        final QrCodePayActivity payActivity;
        final int size;

        QrCodeLoadCallback(QrCodePayActivity payActivity, int size) {
            this.payActivity = payActivity;
            this.size = size;
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            ImageView iv = (ImageView) payActivity.activity.findViewById(R.id.netease_mpay__img_qr_code);
            iv.setImageBitmap(bitmap);
            iv.setVisibility(View.VISIBLE);
            // The configured interval is used only as the gap between later polls, because
            // queryPayResult starts the first query at once.
            long pollingInterval = new GlobalConfigStore(payActivity.activity).getCommonConfig().getPollingInterval(CommonConfig.PayResultType.QR_CODE_PAY_RESULT);
            payActivity.queryPayResult(pollingInterval);
        }

        @Override
        public void onSuccess(String qrInfo) {
            // The string result is kept in the retry listener, so pressing retry reloads with it
            // as pay info; cancel reports a user cancel, and the last argument is false.
            payActivity.getDialogHelper().createDialog(PluginFacade.getText(payActivity.activity, R.string.netease_mpay__fetch_qrcode_fail)
                    , PluginFacade.getText(payActivity.activity, R.string.netease_mpay__retry), new RetryClickListener(this, qrInfo),
                    PluginFacade.getText(payActivity.activity, R.string.netease_mpay__cancel), new CancelClickListener(this), false);
        }

        @Override
        public void onError(TaskCallback.TaskError e, String qrInfo) {

            // QrPayCallback decides what each error choice does: report, reload, cancel or log
            // out.
            payActivity.handleTaskError(e, qrInfo, new QrPayCallback(this, qrInfo));
        }
    }

    static class RetryClickListener implements DialogInterface.OnClickListener {

        final QrCodeLoadCallback callback;
        final String payInfo;

        RetryClickListener(QrCodeLoadCallback callback, String payInfo) {
            this.callback = callback;
            this.payInfo = payInfo;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Reloads with the pay info from onSuccess and the original size.
            callback.payActivity.loadQrCode(payInfo, callback.size);
        }
    }

    static class CancelClickListener implements DialogInterface.OnClickListener {
        final QrCodeLoadCallback callback;

        CancelClickListener(QrCodeLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            callback.payActivity.payHelper.onUserCancel(PayResultIntent.RedirectDestination.ORDER_RESULT);
        }
    }

    static class QrPayCallback implements BasePayActivity.ErrorHandler {
        final QrCodeLoadCallback callback;
        final String payInfo;

        QrPayCallback(QrCodeLoadCallback callback, String payInfo) {
            this.callback = callback;
            this.payInfo = payInfo;
        }

        @Override
        public void onError() {
            callback.payActivity.payHelper.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, payInfo);
        }

        @Override
        public void onRetry() {
            // Unlike the dialog retry, this reload passes no pay info.
            callback.payActivity.loadQrCode(null, callback.size);
        }

        @Override
        public void onCancel() {
            callback.payActivity.payHelper.onUserCancel(PayResultIntent.RedirectDestination.ORDER_RESULT);
        }

        @Override
        public void onLogout() {
            callback.payActivity.payHelper.onLogout(PayResultIntent.RedirectDestination.ORDER_RESULT, payInfo);
        }
    }

    static class PayResultCallback implements TaskCallback {

        final QrCodePayActivity payActivity;
        final long delay;

        PayResultCallback(QrCodePayActivity payActivity, long delay) {
            this.payActivity = payActivity;
            this.delay = delay;
        }

        @Override
        public void onSuccess(Object data) {
            handleResponse((OrderResponse) data);
        }

        public void handleResponse(OrderResponse response) {
            // A response is success, failed with a reason, or neither; only the last case keeps
            // polling.
            if (response.isSuccess()) {
                payActivity.payHelper.onSuccess(PayResultIntent.RedirectDestination.ORDER_RESULT);
            }
            else {
                if (response.isFailed()) {
                    payActivity.payHelper.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, response.reason);
                }
                else {
                    scheduleQuery();
                }
            }
        }

        @Override
        public void onError(TaskCallback.TaskError e, String fetchKey) {
            // Query errors go through the base retry handling, with PayResultRetryCallback
            // deciding whether polling goes on.
            payActivity.handleTaskErrorWithRetry(e, fetchKey, false, new PayResultRetryCallback(this, fetchKey));
        }

        // poll the pay result again after the delay
        final void scheduleQuery() {
            // new Handler() binds to the calling thread's Looper, so this has to run on a thread
            // that has one.
            Handler handler = new Handler();
            handler.postDelayed(new RetryQueryRunnable(this), delay);
        }
    }

    static class PayResultRetryCallback implements BasePayActivity.ErrorHandler {

        final PayResultCallback callback;
        final String payInfo;

        PayResultRetryCallback(PayResultCallback callback, String payInfo) {
            this.callback = callback;
            this.payInfo = payInfo;
        }

        @Override
        public void onError() {
            // Giving up reports an unknown-channel result, because the order's final state was
            // never learned.
            callback.payActivity.payHelper.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
        }

        @Override
        public void onRetry() {
            // Both retry and cancel keep polling after the normal delay instead of ending the
            // flow.
            callback.scheduleQuery();
        }

        @Override
        public void onCancel() {
            callback.scheduleQuery();
        }

        @Override
        public void onLogout() {
            callback.payActivity.payHelper.onLogout(PayResultIntent.RedirectDestination.ORDER_RESULT, payInfo);
        }
    }

    static class RetryQueryRunnable implements Runnable {
        final PayResultCallback callback;

        RetryQueryRunnable(PayResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Once the activity is finishing, the poll chain stops here and no further query is
            // posted.
            if (callback.payActivity.activity.isFinishing()) {
                return;
            }
            // Starts the next round; a pending response makes its callback post another runnable,
            // so this loop goes on until a final result or finish.
            callback.payActivity.queryPayResult(callback.delay);
        }
    }

}
