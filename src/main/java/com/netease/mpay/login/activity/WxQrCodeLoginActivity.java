/*
 * Logs in by showing a Weixin QR code to be scanned on another device. onCreate reads the app ID
 * and fetches sign info from the server. That info starts the SDK's diff-device auth, which
 * reports back through the OAuthListener methods. A QR image is decoded and shown in a
 * WxQrcodeContent. A finished auth with a code is exchanged through WeixinLoginTask. Every server
 * or auth failure goes to showRetryDialog, whose retry starts again from fetchSignInfo. qrCodeMode
 * records whether a QR code was shown, and it changes the failure message.
 */
package com.netease.mpay.login.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.PlainAckIntent;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.WeixinSignInfo;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.WeixinLoginTask;
import com.netease.mpay.task.WeixinSignInfoTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.WxQrcodeContent;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.util.HashMap;
import java.util.Map;

public class WxQrCodeLoginActivity extends BaseLoginActivity2 implements OAuthListener
{
    /**
     * Kept so onDestroy can detach the SDK listener.
     */
    private IDiffDevOAuth diffDevOAuth;
    /**
     * False until a QR image has been decoded and shown. It picks which failure text onAuthFinish
     * displays.
     */
    private boolean qrCodeMode = false;
    private String appId;

    public WxQrCodeLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Sign-info, auth and server-login failures all share this dialog. Retry restarts the whole
     * flow from fetchSignInfo, while cancel finishes with a plain ack.
     */
    private void showRetryDialog(String errorMsg) {
        new Alerter2(activity).createDialog(
                errorMsg,
                PluginFacade.getText(activity, R.string.netease_mpay__retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fetchSignInfo();
                    }
                },
                PluginFacade.getText(activity, R.string.netease_mpay__cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AuthIntent) intentData).finishAuth(activity, new PlainAckIntent());
                    }
                },
                false);
    }

    private void loginWithServer(String authCode) {
        // A server login error also leads to a full retry, which fetches new sign info and shows a
        // new QR code.
        WeixinLoginTask weixinLoginTask = new WeixinLoginTask(activity, ((AuthIntent) intentData).getGameId(), ((AuthIntent) intentData).getUserType(), ((AuthIntent) intentData).createRequest(), authCode, appId, new BaseLoginTask.LoginResultCallback() {
            @Override
            public void onComplete(LoginResp loginResp) {
                Logger2.d("WxQrCodeLogin: serverAuthLogin : login success");
                ((AuthIntent) intentData).finishAuth(activity, new LoginResult2(loginResp));
            }

            @Override
            public void onError(TaskCallback.TaskError error, String errorMessage) {
                showRetryDialog(errorMessage);
            }
        });
        weixinLoginTask.execute();
    }

    private void fetchSignInfo() {
        // The nonce, timestamp and signature returned here are required by the SDK auth call.
        WeixinSignInfoTask weixinSignInfoTask = new WeixinSignInfoTask(activity, ((AuthIntent) intentData).getGameId(), ((AuthIntent) intentData).getUserType(), appId, new TaskCallback<WeixinSignInfo>() {
            @Override
            public void onSuccess(WeixinSignInfo weixinSignInfo) {
                Logger2.d("WxQrCodeLogin: getWeixinSignInfo onSuccess: "+weixinSignInfo);
                startDiffDevAuth(weixinSignInfo);
            }

            @Override
            public void onError(TaskCallback.TaskError error, String errorMessage) {
                showRetryDialog(errorMessage);
            }
        });
        // setForeground is applied before execute.
        weixinSignInfoTask.setForeground().execute();
    }

    @Override
    protected AuthIntent parseIntentData(Intent intent) {
        return new AuthIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Object weixinAppID = ChannelSupport.getParam((Context) activity, 9);
        // If channel parameter 9 is not a String, the flow ends with a plain ack before any
        // network call.
        if (!(weixinAppID instanceof String)) {
            ((AuthIntent) intentData).finishAuth(activity, new PlainAckIntent());
            return;
        }

        appId = (String) weixinAppID;

        fetchSignInfo();
    }

    private void startDiffDevAuth(WeixinSignInfo weixinSignInfo) {
        StatsTracker.trackThirdApp(activity, "weixin_qr");
        ClientLogTracker.traceLoginSpecTypeStart();
        diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        // Reset on each attempt, so a failure before a new QR code appears shows the general
        // failure text.
        qrCodeMode = false;
        // The activity is the listener, so results arrive at onAuthGotQrcode, onQrcodeScanned and
        // onAuthFinish.
        diffDevOAuth.auth(appId, "snsapi_userinfo", weixinSignInfo.nonceStr, weixinSignInfo.timestamp, weixinSignInfo.signature, this);
    }

    private void showQrCode(final Bitmap qrCodeImg) {
        // The stored account for this game is read so the QR content can show a banner built from
        // it.
        AccountInfo currentAccount = new StorageManager2(activity, ((AuthIntent) intentData).getGameId()).getPrefStore().getAccountInfo();
        new WxQrcodeContent(activity, qrCodeImg, new WxQrcodeContent.WxQrcodeListener() {
            @Override
            public void onClose() {
                // Closing goes back to the start screen, and cancelling acts like the back button.
                // Both record a cancel.
                navigateToStart();
                StatsTracker.trackThirdAppSimple(activity, "weixin_qr", "cancel");
                ClientLogTracker.traceLoginSpecTypeDone(1, 0);
            }

            @Override
            public void onCancel() {
                handleBackPressed();
                StatsTracker.trackThirdAppSimple(activity, "weixin_qr", "cancel");
                ClientLogTracker.traceLoginSpecTypeDone(1, 0);
            }
        }, createBanner(currentAccount)).show();
    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        Logger2.d("WxQrCodeLogin: weixinQrCode : onAuthFinish: " + errCode);
        // Both checks must pass. An OK code with an empty authCode counts as a failure.
        if (errCode == OAuthErrCode.WechatAuth_Err_OK && !TextUtils.isEmpty(authCode)) {
            StatsTracker.trackThirdAppSimple(activity, "weixin_qr", "success");
            ClientLogTracker.traceLoginSpecTypeDone(0, 0);
            loginWithServer(authCode);
            return;
        }

        if (errCode == OAuthErrCode.WechatAuth_Err_Timeout) {
            showRetryDialog(PluginFacade.getText(activity, R.string.netease_mpay__login_qr_code_expired_tips));
        } else {
            // Example: auth fails after the QR code was shown, so qrCodeMode is true and the
            // QR-login failure text appears. Without a QR code, the QR-fetch failure text appears.
            showRetryDialog(PluginFacade.getText(activity, qrCodeMode?R.string.netease_mpay__login_qr_code_login_failed_tips:R.string.netease_mpay__login_qrcode_failed_tips));
        }
        // The SDK error code goes into the fail event as extra data.
        Map extraData = new HashMap<>();
        extraData.put("errorCode", errCode);
        StatsTracker.trackThirdAppData(activity, "weixin_qr", "fail", extraData);
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    public void onAuthGotQrcode(String imgPath, byte[] imgBuf) {
        Logger2.d("WxQrCodeLogin: weixinQrCode : onAuthGotQrcode: " + imgPath);
        // A missing buffer or an image that cannot be decoded ends the flow with a plain ack and a
        // fail event.
        if (imgBuf == null) {
            StatsTracker.trackThirdAppWithExtra(activity, "weixin_qr", "fail", "imgBuf is null");
            ((AuthIntent) intentData).finishAuth(activity, new PlainAckIntent());
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap qrCodeImg = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length, options);
        if (qrCodeImg == null) {
            StatsTracker.trackThirdAppWithExtra(activity, "weixin_qr", "fail", "bitmap is null");
            ((AuthIntent) intentData).finishAuth(activity, new PlainAckIntent());
            return;
        }

        qrCodeMode = true;
        showQrCode(qrCodeImg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is copied to a local before the null check. It stays null if auth never
        // started, for example when the app ID was missing.
        IDiffDevOAuth diffDevOAuth = this.diffDevOAuth;
        if (diffDevOAuth != null) {
            diffDevOAuth.detach();
        }
    }

    @Override
    public void onQrcodeScanned() {
        // A scan is only logged, and the flow waits for onAuthFinish.
        Logger2.d("WxQrCodeLogin: weixinQrCode : onQrcodeScanned");
    }
}
