/*
 * Runs a login queue by requesting queue status in the background and showing or updating a
 * QueueBoardDialog while the server says enter or queuing. It ends with a TransferResult that
 * execute returns. A success state gives the token as data, an unknown state gives the server desc
 * as an error, and a cancel on the board gives a cancel result. HTTP, parse and request failures
 * give the shared network error text. finish is where every result is set: it marks the transfer
 * done, stores the result and dismisses the board.
 */
package com.netease.mpay.server.transfer;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.server.request.queue.QueueRequest;
import com.netease.mpay.server.response.queue.QueueResponse;
import com.netease.mpay.view.widget.QueueBoardDialog;
import com.netease.mpay.widget.BackgroundExecutor;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.net.RequestException;
import com.netease.mpay.widget.net.HttpRequest;
import com.netease.mpay.widget.net.NetworkManager;

import org.json.JSONException;

/**
 * 排队处理：请求排队状态并显示排队面板，排队通过后以令牌作为结果
 */
public class QueueTransfer extends BaseTransfer {

    /**
     * Holds the last enter response, whose key and domain are sent on every later poll.
     */
    private QueueResponse queueInfo;
    private QueueBoardDialog queueDialog;
    private final String networkErrorMsg;

    private NetworkManager.ResponseListener callback;
    /**
     * Guarded by the class-wide lock; once it is true, late network callbacks return without
     * acting.
     */
    private Boolean finished;

    public QueueTransfer(Activity activity, String account, String session) {
        super(activity, account, session);
        // Loaded once so that every failure path reports the same text.
        networkErrorMsg = PluginFacade.getText(activity, R.string.netease_mpay__network_err_server_status);

        queueInfo = null;
        queueDialog = null;
        callback = null;
        finished = false;
    }

    @Override
    protected void process(Object data) {
        startQueue((String) data);
    }

    /**
     * Polling loop: every finished request calls onFinish, which resends with the key and domain
     * from the last "enter" response, unless the transfer has already finished. Without such a
     * response, the queue ends with the network error message.
     */
    protected void startQueue(final String token) {
        callback = new NetworkManager.ResponseListener() {
            @Override
            public void onStart() {
                finish(new TransferResult.Builder().error(networkErrorMsg));
            }

            @Override
            public synchronized void onError(int httpCode, String response) {
                synchronized (QueueTransfer.class) {
                    if (finished) {
                        return;
                    }
                }
                try {
                    // A non-success HTTP code ends the queue without reading the body.
                    if (!LoginTypeUtil.isHttpSuccess(httpCode)) {
                        finish(new TransferResult.Builder().error(networkErrorMsg));
                        return;
                    }
                    QueueResponse result = new QueueResponse(response);
                    // For example, {"state":"queuing","rank":12,"time":30} keeps the board open
                    // and updates it to 12 and 30. Any other state, including a missing one, ends
                    // with desc as the error message, which may be empty.
                    if (TextUtils.equals(result.state, "success")) {
                        // 排队通过
                        finish(new TransferResult.Builder().success(result.token));
                    } else if (TextUtils.equals(result.state, "enter")) {
                        //开始排队
                        queueInfo = result;
                        showQueueBoard(activity, queueInfo.rank, queueInfo.time);
                    } else if (TextUtils.equals(result.state, "queuing")) {
                        //等待排队
                        showQueueBoard(activity, result.rank, result.time);
                    } else {
                        //排队失败
                        finish(new TransferResult.Builder().error(result.desc));
                    }
                } catch (JSONException e) {
                    finish(new TransferResult.Builder().error(networkErrorMsg));
                }
            }

            @Override
            public boolean shouldRetry() {
                return getResult() != null;
            }

            @Override
            public void onFinish() {
                synchronized (QueueTransfer.class) {
                    if (finished) {
                        return;
                    }
                }
                if (queueInfo == null || callback == null) {
                    finish(new TransferResult.Builder().error(networkErrorMsg));
                } else {
                    requestQueue(token, queueInfo, callback);
                }
            }
        };

        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // The first poll goes without a key and domain and runs off the calling thread,
                // because execute blocks that thread as soon as process returns.
                requestQueue(token, null, callback);
            }
        });
    }

    private void requestQueue(String token, QueueResponse loginResult, NetworkManager.ResponseListener callback) {
        QueueRequest queueRequest = new QueueRequest(token);
        // Key and domain are added only after an enter response has been seen.
        if (loginResult != null) {
            queueRequest.setKey(loginResult.key, loginResult.domain);
        }

        String query = null;
        try {
            query = queueRequest.resolveUrl(activity, null);

            // The connect timeout of 10000 and the read timeout of 30000 are passed to
            // HttpRequest, and the shared listener receives every reply.
            HttpRequest context = new HttpRequest(queueRequest.getMethod(), query, queueRequest.buildHeaders(activity), queueRequest.buildParams(activity)).setConnectTimeout(10000).setReadTimeout(30000);
            NetworkManager.getInstance().execute(context.setListener(callback));
        } catch (RequestException e) {
            // A request whose URL cannot be resolved ends the queue with the network error text.
            finish(new TransferResult.Builder().error(networkErrorMsg));
        }
    }

    private void finish(TransferResult result) {
        // finished is set before the result, so callbacks that run alongside this call see it and
        // stop polling.
        synchronized (QueueTransfer.class) {
            finished = true;
        }
        setResult(result);
        // The board is dismissed on the UI thread, and the activity is checked again there because
        // it may be destroyed before the posted runnable runs.
        if (!ViewUtils.isActivityDestroyed(activity) && queueDialog != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (ViewUtils.isActivityDestroyed(activity)) {
                        return;
                    }
                    if (queueDialog != null) {
                        queueDialog.dismiss();
                        queueDialog = null;
                    }
                }
            });
        }
    }

    private void showQueueBoard(Activity activity, final long rank, final long time) {
        // A destroyed activity gets no board, but this does not stop the polling loop.
        if (ViewUtils.isActivityDestroyed(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first enter or queuing reply creates the board, and cancelling it ends the
                // transfer with a cancel result; later replies only update the rank and time.
                if (queueDialog == null) {
                    queueDialog = new QueueBoardDialog(QueueTransfer.this.activity, rank, time, new QueueBoardDialog.QueueBoardListener() {

                        @Override
                        public void onCancel() {
                            finish(new TransferResult.Builder().cancel());
                        }
                    });
                    queueDialog.show();
                } else {
                    queueDialog.updateWaitInfo(rank, time);
                }
            }
        });
    }
}
