/*
 * Runs the QR-code payment screen. onCreate reads the stored account info and calls loadQrCode.
 * The fetch callback draws the QR page and starts QrCodePollTask, whose createTask supplies a
 * TicketRequestTask for each status check. When the status changes: scanned shows the scanned
 * panel, success or failure opens the result screen, and an expiry error stops polling and shows a
 * refresh action that loads a new code. Close and back both open a confirm-exit dialog, and
 * confirming stops the poller and cancels back to the game.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.PayActivityData;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.intent.PlatformIntent;
import com.netease.mpay.server.response.OrderResp;
import com.netease.mpay.server.response.PayResult;
import com.netease.mpay.server.response.QrScanStatusResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.TicketRequestTask;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.ConfirmPayExitHelper;
import com.netease.mpay.task.pay.PayPagesTask;
import com.netease.mpay.view.content.BaseContent;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ResultPoller;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class QrCodePayPresenter extends BasePayActivity<PlatformIntent> {

    private StorageManager2 storage;
    /**
     * Only hasThirdInfo is read from it, to choose which scan tips appear.
     */
    private AccountInfo userConfig;
    private BaseContent contentDialog;
    private QrCodeViewSwitcher viewSwitcher;
    /**
     * Pixel sizes of the QR image and its icon, read from dimens and sent with every page request.
     */
    private int imgQrCodeSize, iconQrCodeSize;
    /**
     * Current poller, set by the fetch callback after a successful fetch and cleared by
     * dismissPendingViews.
     */
    ResultPoller payTask;

    public QrCodePayPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected PlatformIntent parseIntentData(Intent intent) {
        return new PlatformIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storage = new StorageManager2(activity, intentData.getGameId());
        userConfig = storage.getPrefStore().getAccountInfo();

        // Passing null requests a fresh page; RetryClickListener instead passes the order from a
        // fetch that returned no bitmap.
        loadQrCode(null);
    }

    void loadQrCode(OrderResp orderResp) {
        // The sizes are read lazily on the first load and reused by retries and refreshes.
        if (imgQrCodeSize <= 0 || iconQrCodeSize <= 0) {
            Resources resources = activity.getResources();
            imgQrCodeSize = resources.getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size);
            iconQrCodeSize = resources.getDimensionPixelSize(R.dimen.netease_mpay__icon_qr_code_pay_size);
        }

        new PayPagesTask(activity, intentData.getGameId(), intentData.getUserType(), intentData.uid,
                intentData.platform, intentData.orderId,
                orderResp, imgQrCodeSize, iconQrCodeSize, new QrCodeFetchCallback(this)).execute();
    }

    /**
     * Shows the confirm-exit dialog; onExit stops polling and cancels to the game, while
     * onContinue leaves the page and poller untouched.
     */
    private void startPay() {
        ConfirmPayExitHelper.ExitListener listener = new ConfirmPayExitHelper.ExitListener() {
            @Override
            public void onExit() {
                dismissPendingViews();
                payHelper.onUserCancel(PayResultIntent.RedirectDestination.GAME);
            }

            @Override
            public void onContinue() {

            }
        };

        new ConfirmPayExitHelper(activity, null,
                storage, channelInfo, listener).show();
    }

    /**
     * Stopping and dropping the poller keeps status callbacks from updating a page that is being
     * left or replaced; it runs before exiting and before an expired code is refreshed.
     */
    private void dismissPendingViews() {
        if (null != payTask) {
            payTask.stop();
            payTask = null;
        }

        if (null != contentDialog) {
            contentDialog.release();
            contentDialog = null;
        }
    }

    /**
     * setContentView replaces the whole layout, so a new switcher with an empty cache is created;
     * panels cached earlier would belong to the old views.
     */
    void showQrCodePage(PayResult payResult) {
        activity.setContentView(R.layout.netease_mpay__pay_qrcode);
        viewSwitcher = new QrCodeViewSwitcher();

        setCloseVisible(true);
        // No back arrow here; onBackTitle leads to the same exit dialog as close anyway.
        setBackVisible(false);
        setTitleText(PluginFacade.getText(activity, R.string.netease_mpay__qr_code_pay));

        showQrCode(payResult);
    }

    private void showQrCodeScanned() {
        viewSwitcher.showOnly(R.id.netease_mpay__pay_qrcode_scanned);
    }

    private void showQrCodeExpired() {
        // The expired panel reuses generic result and description text views, so its texts are set
        // each time it is shown.
        ViewGroup qrCodeExpired = viewSwitcher.showOnly(R.id.netease_mpay__pay_qrcode_expired);

        TextView expiredText = (TextView) qrCodeExpired.findViewById(R.id.netease_mpay__result_text);
        expiredText.setText(R.string.netease_mpay__scan_qrcode_expired);

        TextView refreshText = (TextView) qrCodeExpired.findViewById(R.id.netease_mpay__description_text);
        refreshText.setText(R.string.netease_mpay__refresh_qrcode2);

        View refresh = qrCodeExpired.findViewById(R.id.netease_mpay__refresh);
        refresh.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Clears payTask before the new fetch stores another poller; onError has already
                // stopped the old one.
                dismissPendingViews();
                loadQrCode(null);
            }
        }.build());
    }

    @Override
    void onBackClose() {
        startPay();
    }

    @Override
    void onBackTitle() {
        // Back and close behave the same: both open the exit confirmation.
        onBackClose();
    }

    /**
     * A PayResultIntent is forwarded to the game, with its payData, when it comes from request
     * code 2 or targets the game itself; anything else leaves the QR page as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 resultData) {
        if (resultData instanceof PayResultIntent) {
            PayResultIntent payResultIntent = (PayResultIntent) resultData;
            if (2 == requestCode || payResultIntent.isGameDestination()) {
                payHelper.dispatchResult(PayResultIntent.RedirectDestination.GAME, payResultIntent.payStatus, payResultIntent.paymentResult, payResultIntent.reason, payResultIntent.payData);
            }
        }
    }

    private void showQrCode(PayResult payResult) {
        // The caller has already checked that the QR bitmap is non-null; the icon is optional and
        // is hidden when absent.
        ViewGroup qrCodeScan = viewSwitcher.showOnly(R.id.netease_mpay__pay_qrcode_scan);

        ImageView qrCodeImg = (ImageView) qrCodeScan.findViewById(R.id.netease_mpay__img_qr_code);
        qrCodeImg.setImageBitmap(payResult.qrCodeBitmap);
        qrCodeImg.setVisibility(View.VISIBLE);

        ImageView qrCodeIcon = (ImageView) qrCodeScan.findViewById(R.id.netease_mpay__icon_qr_code);

        if (payResult.iconBitmap != null) {
            qrCodeIcon.setImageBitmap(payResult.iconBitmap);
            qrCodeIcon.setVisibility(View.VISIBLE);
        } else {
            qrCodeIcon.setVisibility(View.GONE);
        }

        // With hasThirdInfo set, only the with-third tip is shown; otherwise the no-third tip is
        // shown, plus the scan app name when the order supplies one.
        boolean hasThirdInfo = userConfig.hasThirdInfo;

        View noThirdInfoTips = qrCodeScan.findViewById(R.id.netease_mpay__pay_tips_no_third);
        View withThirdInfoTips = qrCodeScan.findViewById(R.id.netease_mpay__pay_tips_with_third);

        if (hasThirdInfo) {
            noThirdInfoTips.setVisibility(View.GONE);
            withThirdInfoTips.setVisibility(View.VISIBLE);
        } else {
            noThirdInfoTips.setVisibility(View.VISIBLE);
            withThirdInfoTips.setVisibility(View.GONE);

            TextView appTextView = (TextView) qrCodeScan.findViewById(R.id.netease_mpay__scan_app);
            if (!TextUtils.isEmpty(payResult.order.scanAppName)) {
                appTextView.setVisibility(View.VISIBLE);
                appTextView.setText(payResult.order.scanAppName);
            } else {
                appTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Polls the scan status of one order. handleOrderStatus returns true only for the final
     * success and failure statuses, after opening the result screen.
     */
    class QrCodePollTask extends ResultPoller {
        /**
         * Starts null and then holds the last response's scanState as text; every
         * TicketRequestTask created afterwards sends it.
         */
        String orderId = null;
        /**
         * Last status acted on, so repeated identical replies cause no UI work.
         */
        QrScanStatusResp.QrScanStatus lastStatus = null;

        QrCodePollTask(Activity context, OrderResp orderResponse) {
            // Only the order response's errorCode is passed to the poller.
            super(context, orderResponse.errorCode);
        }

        @Override
        public void onDone() {
        }

        @Override
        public boolean onResult(Object data) {
            return handleOrderStatus((QrScanStatusResp) data);
        }

        @Override
        public BaseTask createTask(TaskCallback callback) {
            return new TicketRequestTask(activity, intentData.getGameId(), intentData.getUserType(),
                    intentData.uid, intentData.orderId, orderId, callback);
        }

        public boolean handleOrderStatus(QrScanStatusResp scanStatusResp) {
            if (null == scanStatusResp)
                return false;

            // orderId is updated before the duplicate check, so even an unchanged status changes
            // the value sent with the next request.
            orderId = String.valueOf(scanStatusResp.scanState);
            QrScanStatusResp.QrScanStatus orderStatus = scanStatusResp.getScanStatus();

            // For example, two SCANNED_AND_PAYING replies in a row: the second returns false
            // without redrawing the panel.
            if (lastStatus == orderStatus) {
                return false;
            }
            lastStatus = orderStatus;

            switch (orderStatus) {
                case SCANNED_AND_PAYING:
                    showQrCodeScanned();
                    return false;
                case PAY_FAILURE:
                    // Failure: status 1 with PAY_CHANNEL_ERROR and an order-again hint; the
                    // response's QR code goes along with no extra text.
                    startPayResult(new PayActivityData(intentData)
                            .setOrderId(intentData.orderId)
                            .setResult(1, PaymentResult.PAY_CHANNEL_ERROR, PluginFacade.getText(activity, R.string.netease_mpay__return_game_to_order_again))
                            .setExtQrCode(scanStatusResp.qrCode, null));
                    return true;
                case PAY_SUCCESS:
                    // Success: status 0 with SUCCESS, and the QR code goes along with a text about
                    // delivering the product.
                    startPayResult(new PayActivityData(intentData)
                            .setOrderId(intentData.orderId)
                            .setResult(0, PaymentResult.SUCCESS, null)
                            .setExtQrCode(scanStatusResp.qrCode,
                                    PluginFacade.getText(activity, R.string.netease_mpay__return_game_to_deliver_product)));
                    return true;
            }
            // Any status without a case returns false.
            return false;
        }

        @Override
        public void onError(TaskCallback.TaskError errorCode, String message) {
            // Expiry stops this poller itself and switches to the expired panel; every other error
            // takes ResultPoller's default handling.
            if (TaskCallback.TaskError.ERR_QR_CODE_EXPIRED == errorCode) {
                stop();
                showQrCodeExpired();
            } else {
                super.onError(errorCode, message);
            }
        }
    }

    /**
     * Caches panels by id so later calls can hide them; a panel never passed to showOnly keeps
     * whatever visibility the layout gives it.
     */
    private class QrCodeViewSwitcher {
        HashMap views;

        // Shows the view with the given id and hides every other view shown before.
        ViewGroup showOnly(int viewId) {
            if (null == views) {
                views = new HashMap();
            }
            // On a cache miss the panel is looked up in the current layout, so the id must exist
            // there and be a ViewGroup.
            ViewGroup target = (ViewGroup) views.get(viewId);
            if (null == target) {
                target = (ViewGroup) activity.findViewById(viewId);
            }

            Set<Map.Entry> entrySet = views.entrySet();
            for (Map.Entry entry : entrySet) {
                // Keys are the boxed ids stored by put, so the cast unboxes them and ids are
                // compared by value.
                if (entry != null && viewId != (Integer)(entry.getKey())) {
                    ViewGroup view = (ViewGroup)entry.getValue();
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }

            target.setVisibility(View.VISIBLE);

            views.put(viewId, target);

            return target;
        }
    }
}
