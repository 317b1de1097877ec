/*
 * Receives Douyin open-platform responses, reports share and authorization results to the game SDK
 * as JSON, then relaunches the game and closes. onCreate caches the SDK instance and hands the
 * launch intent to a Douyin API, so results arrive in onResp. onResp handles the share and
 * authorization types. Each is sent through ntExtendFunc and also through a second call,
 * shareFinished or extendFuncCall. For every response type, onResp then starts the game's launch
 * intent and finishes.
 */
package com.netease.dhxy.douyinapi;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.mpay.auth.DouYinHandlerActivity;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinEntryActivity extends DouYinHandlerActivity {

    public static final String TAG = "DouYinEntryActivity";

    private DouYinOpenApi ttOpenApi;
    /**
     * Re-fetched from SdkMgr in onCreate and at the top of onResp, so the private callback helpers
     * always use the instance current for that response.
     */
    private SdkBase base;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UniSdkUtils.d(TAG, "DouYinEntryActivity init!");

        base = (SdkBase) SdkMgr.getInst();

        // Callbacks reach onReq, onResp and onErrorIntent only through handleIntent, so nothing
        // arrives if create returns null. mpay's entry has handled the intent when it has its key.
        if (douYinApi != null) {
            return;
        }
        ttOpenApi = DouYinOpenApiFactory.create(this);
        if (ttOpenApi != null) {
            ttOpenApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        super.onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        super.onResp(resp);

        base = (SdkBase) SdkMgr.getInst();

        // 分享的回调
        if (resp.getType() == 4) {
            Share.Response shareResponse = (Share.Response) resp;
            UniSdkUtils.d(TAG, "errorMsg" + shareResponse.errorMsg);
            UniSdkUtils.d(TAG, "errorCode" + shareResponse.errorCode);
            UniSdkUtils.d(TAG, "subErrorCode" + shareResponse.subErrorCode);
            // The share JSON reaches the SDK before shareFinished below, so a receiver of both
            // gets this payload first.
            onDouyinShareCallback(shareResponse);

            // Only errorCode 0 reports true; -2, -1 and every other code report false, so
            // shareFinished alone cannot tell a cancel from a failure.
            switch (resp.errorCode) {
                case 0:
                    UniSdkUtils.d(TAG, "share success!");
                    base = (SdkBase) SdkMgr.getInst();
                    base.shareFinished(true);
                    break;
                case -2:
                    UniSdkUtils.d(TAG, "share cancel!");
                    base = (SdkBase) SdkMgr.getInst();
                    base.shareFinished(false);
                    break;
                case -1:
                default:
                    UniSdkUtils.d(TAG, "share failed!");
                    base = (SdkBase) SdkMgr.getInst();
                    base.shareFinished(false);
                    break;
            }
        }

        // Type 2 is cast as an authorization response. Both branches send the same payload except
        // that only success carries authCode; respCode 0 and the same respMsg appear either way,
        // so receivers must check errorCode.
        if (resp.getType() == 2) {
            UniSdkUtils.d(TAG, "authorize callback");
            Authorization.Response response = (Authorization.Response) resp;
            if (resp.isSuccess()){
                JSONObject json = new JSONObject();
                try {
                    json.put("methodId", "authorize");
                    json.put("authCode", response.authCode);
                    json.put("errorMsg", response.errorMsg);
                    json.put("errorCode", response.errorCode);
                    json.put("channel", "douyinshare");
                    json.put("respCode", 0);
                    json.put("respMsg", "调用成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The authorize payload goes through extendFuncCall first, then
                // onDouyinAuthCallback sends a douyinAuthCallback payload through ntExtendFunc, so
                // the SDK hears about each authorization twice.
                base.extendFuncCall(json.toString());
                onDouyinAuthCallback(response);
            } else {
                JSONObject json = new JSONObject();
                try {
                    json.put("methodId", "authorize");
                    json.put("errorMsg", response.errorMsg);
                    json.put("errorCode", response.errorCode);
                    json.put("channel", "douyinshare");
                    json.put("respCode", 0);
                    json.put("respMsg", "调用成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                base.extendFuncCall(json.toString());
                onDouyinAuthCallback(response);
            }

        }
        // Runs after every response, including types neither branch handles: reopens the game
        // through the launch intent of the hard-coded game package when one exists, then finishes
        // this activity regardless.
        UniSdkUtils.d(TAG, "getPackageName():" + getPackageName());
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.netease.dhxy");
        if (intent != null) {
            UniSdkUtils.d(TAG, "intent():" + intent);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 游戏端处理抖音授权回调的方法
     */
    private void onDouyinAuthCallback(Authorization.Response response){
        JSONObject json = new JSONObject();
        try {
            json.put("methodId", "douyinAuthCallback");
            // authCode is only added on success, as in onResp's authorize payload.
            if (response.isSuccess()) {
                json.put("authCode", response.authCode);//授权码
            }
            json.put("errorMsg", response.errorMsg);//错误信息说明
            json.put("errorCode", response.errorCode);//错误码
            json.put("channel", "douyinshare");
            json.put("respCode", 0);
            json.put("respMsg", "调用成功");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // SDK exceptions are swallowed so onResp still reaches its relaunch and finish steps.
        try{
            base.ntExtendFunc(json.toString());
        }catch (Exception e){

        }
    }

    /**
     * 游戏端处理抖音分享回调的方法
     */
    private void onDouyinShareCallback(Share.Response response){
        JSONObject json = new JSONObject();
        try {
            json.put("methodId", "douyinShareCallback");
            json.put("errorMsg", response.errorMsg);//错误信息说明
            json.put("errorCode", response.errorCode);//错误码
            json.put("channel", "douyinshare");
            json.put("respCode", 0);
            json.put("respMsg", "调用成功");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            base.ntExtendFunc(json.toString());
        }catch (Exception e){

        }
    }

    /**
     * An error intent closes the activity without the relaunch that onResp performs.
     */
    @Override
    public void onErrorIntent(Intent intent) {
        super.onErrorIntent(intent);
        finish();
    }
}
