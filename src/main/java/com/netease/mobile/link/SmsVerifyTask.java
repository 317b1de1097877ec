package com.netease.mobile.link;

import android.os.Handler;
import android.os.Looper;

import com.netease.mobile.link.relatelogin.RelatedLoginHandler;

/**
 * A verification or link of a phone (SMS or one-pass); a success makes it the account's verified phone, the user's
 * latest on this device, and tells the login SDK.
 */
public final class SmsVerifyTask extends ApiTask<LinkResult> {
    public SmsVerifyTask(ApiRequest request, DebugLog<LinkResult> callback) {
        super(request, callback);
    }

    @Override
    public ApiResult<LinkResult> postProcess(ApiResult<LinkResult> rawResult) {
        if (rawResult.success) {
            MobileLinkManager manager = MobileLinkManager.getInstance();
            manager.verified = true;
            manager.linkInfo.phone = rawResult.data.data;
            manager.linkInfo.needVerify = false;
            if (manager.linkInfo.linkStatus == 0) {
                manager.linkInfo.linkStatus = 1;
            }
            manager.userInfo.mobile = rawResult.data.data;
            if (manager.configStore != null) {
                manager.configStore.putHistory(manager.userInfo.credentials.userId, rawResult.data.data);
            }
            final RelatedLoginHandler handler = manager.relatedLoginHandler;
            if (handler != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.syncUserRelatedLoginInfo();
                    }
                });
            }
        }
        return rawResult;
    }
}
