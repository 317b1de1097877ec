/*
 * Runs one QR login from fetching the code to finishing. onCreate loads the code, showQrCode
 * displays it, and then pollLater and poll loop through a main-looper handler. onStatus either
 * schedules the loop again, starts the ticket login, or hands off to retry. Every exit path sets
 * the shared done flag, which stops queued polls. lastStatus carries the latest reported status
 * into each new query.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.QrLoginData;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.QueryQrCodeRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.QrCodeLoginResponse;
import com.netease.mpay.server.response.QrCodeQueryResponse;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.QrCodeLoginTask;
import com.netease.mpay.task.SaveImageTask;
import com.netease.mpay.task.UserProfileLoadTask;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.QrCodeLogin;

/**
 * QR-code login: shows a login QR code, asks the server every two seconds whether another device
 * has scanned and confirmed it, then logs in with the ticket the confirmation gave. The login
 * screen that opened it is told through the QrLoginHandler when the user leaves or the code is
 * to be made again.
 */
public class QrLoginActivity extends BaseLoginActivity2<QrLoginData> {

    /** The login screen's side of the QR page. */
    public interface QrLoginHandler {
        void onCancel();

        void onRetry();

        boolean canRetry();
    }

    /**
     * Each poll is scheduled only after the previous query answers, so a slow query pushes back
     * the next one instead of overlapping it.
     */
    private static final long POLL_INTERVAL_MS = 2000;
    /**
     * Only this status ends polling; any other value, known or not, keeps the loop going.
     */
    private static final int STATUS_CONFIRMED = 2;

    /**
     * Runs the delayed polls on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private QrCodeLoginResponse qrCode;
    /**
     * -1 means no status has been seen yet, so the first query sends null instead of a status.
     */
    private int lastStatus = -1;
    /**
     * Set by confirmation, retry and leave; once true, any poll that was already queued returns
     * without querying.
     */
    private boolean done;

    public QrLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected QrLoginData parseIntentData(Intent intent) {
        return new QrLoginData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        int size = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__net_test_progress_out_size);
        int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_37);
        // Polling begins only after the code arrives; if loading fails, the page is left at once
        // and the handler's onCancel is called.
        new UserProfileLoadTask(activity, intentData.getGameId(), intentData.getUserType(), null, size, iconSize,
                new TaskCallback<QrCodeLoginResponse>() {
                    @Override
                    public void onSuccess(QrCodeLoginResponse data) {
                        qrCode = data;
                        showQrCode();
                        pollLater();
                    }

                    @Override
                    public void onError(TaskError error, String message) {
                        toast(message);
                        leave();
                    }
                }).execute();
    }

    private void showQrCode() {
        new QrCodeLogin(activity, qrCode, new QrCodeLogin.QrCodeLoginCallback() {
            @Override
            public void onQrCodeLoaded(Bitmap qrCodeBitmap) {
                saveQrCode(qrCodeBitmap);
            }

            @Override
            public void onOtherLoginClicked() {
                leave();
            }

            @Override
            public void showToast(String msg) {
                toast(msg);
            }

            @Override
            public void onBack() {
                leave();
            }

            @Override
            public void onClose() {
                leave();
            }
        }, false, true, false, createBanner(new StorageManager2(activity, intentData.getGameId()).getPrefStore().getAccountInfo())).show();
    }

    /** Keeps the code as a picture, so that it can be sent to the device that scans it. */
    private void saveQrCode(Bitmap bitmap) {
        new SaveImageTask(activity, intentData.getGameId(), intentData.getUserType(), intentData.getMpayConfig(),
                new SaveImageTask.SaveListener() {
                    @Override
                    public void onSuccess() {
                        toast(PluginFacade.getText(activity, R.string.netease_mpay__save_photo_album_done));
                    }

                    @Override
                    public void onFailure() {
                        toast(PluginFacade.getText(activity, R.string.netease_mpay__save_photo_album_fail));
                    }
                }).setBitmap(bitmap).checkPermissionAndSave();
    }

    private void pollLater() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        }, POLL_INTERVAL_MS);
    }

    private void poll() {
        // Queued runnables are never removed from the handler, so this check is what stops a poll
        // that was scheduled before the page finished or a login began.
        if (done || activity.isFinishing()) {
            return;
        }
        // qrCode is set by then, because poll is only ever scheduled after the load succeeded.
        final String code = qrCode.sdkInitResp.code;
        new BaseTask(activity, intentData.getGameId(), intentData.getUserType(), new TaskCallback<QrCodeQueryResponse>() {
            @Override
            public void onSuccess(QrCodeQueryResponse status) {
                onStatus(status);
            }

            @Override
            public void onError(TaskError error, String message) {
                // A failed query is only logged and tried again after the interval, with no limit,
                // so polling goes on until the user leaves or the page finishes.
                Logger2.d("QrLogin: query failed: " + message);
                pollLater();
            }
        }) {
            @Override
            protected Object request(TaskContext context) throws ServerException {
                // lastStatus is read when the request is built: before any reply the query sends
                // null, and after a reply of status 1 it sends "1".
                return new ServerClient(activity, gameId, productId)
                        .execute(new QueryQrCodeRequest(gameId, code, lastStatus < 0 ? null : String.valueOf(lastStatus)));
            }
        }.setBackground().execute();
    }

    private void onStatus(QrCodeQueryResponse status) {
        // Stored before the check so that the next query reports it.
        lastStatus = status.status;
        if (status.status != STATUS_CONFIRMED) {
            pollLater();
            return;
        }
        // A confirmation without login info cannot be logged in, so the user is sent to retry.
        if (status.loginInfo == null) {
            toast(PluginFacade.getText(activity, R.string.netease_mpay__login_qr_code_login_failed_tips));
            retry();
            return;
        }
        // Set before the login task starts, so no queued poll starts another query while the
        // ticket login runs.
        done = true;
        new QrCodeLoginTask(activity, intentData.getGameId(), intentData.getUserType(), status.loginInfo.code,
                new BaseLoginTask.LoginResultCallback() {
                    @Override
                    public void onComplete(LoginResp response) {
                        intentData.finishAuth(activity, new LoginResult2(response));
                    }

                    @Override
                    public void onError(TaskCallback.TaskError error, String message) {
                        toast(message);
                        // done is already true here, so after a failed ticket login polling stays
                        // stopped and only retry decides what happens next.
                        retry();
                    }
                }).execute();
    }

    /** A new code is made on the login screen where it can be, else the user goes back there. */
    private void retry() {
        done = true;
        // The handler is read into a local before finish. For example, with canRetry true the
        // login screen makes a new code through onRetry; otherwise it gets onCancel; with no
        // handler the page just closes.
        QrLoginHandler qrLoginHandler = intentData.qrLoginHandler;
        activity.finish();
        if (qrLoginHandler == null) {
            return;
        }
        if (qrLoginHandler.canRetry()) {
            qrLoginHandler.onRetry();
        } else {
            qrLoginHandler.onCancel();
        }
    }

    private void leave() {
        done = true;
        activity.finish();
        if (intentData.qrLoginHandler != null) {
            intentData.qrLoginHandler.onCancel();
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Back is always consumed and treated like the close button.
        leave();
        return true;
    }
}
