/*
 * Implements an extension channel that can run as a secondary channel and takes no payments.
 * Lifecycle events and JSON extension calls are forwarded to ExtendFuncManager. Login is answered
 * locally with fixed UIN and SESSION values. During init, screen inch and pixel data are read from
 * ModulesManager into SdkMgr properties; ModulesManager itself is set up in sdkOnCreate. Extension
 * calls naming another channel are dropped, and a JSONException raised after a channel was read is
 * answered with an UNKNOWN_ERROR reply through extendFuncCall.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.extend.ExtendFuncManager;
import com.netease.ntunisdk.extend.HotspotInfo;
import com.netease.ntunisdk.extend.NetworkCardInfo;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkExtend extends SdkBase {
	private final static String TAG = "SdkExtend";
	private static final String CHANNEL = "extend";
	private final static String SDK_VERSION = "1.2.9";

	public SdkExtend(Context ctx) {
		super(ctx);
		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);// 允许作为二级渠道
		setPropInt("INNER_MODE_NO_PAY", 1); // 不支持支付
	}

	public void sdkOnResume() {
		ExtendStartupRecord.rewrite();
		ExtendFuncManager.getInstance().onResume(this, myCtx);
	}

	public void sdkOnRestart() {
		ExtendStartupRecord.onRestart();
	}

	/**
	 * Init finishes synchronously: the manager, hotspot receiver and network card helper are set
	 * up, device info is read, and finishInit(0) follows with no error path, since
	 * getDeviceInfoData catches its own exceptions.
	 */
	public void init(OnFinishInitListener listener) {
		setFeature("FEATURE_HAS_SHARE", true);
		UniSdkUtils.d(TAG, "init...");
		// 过程中不需要异步初始化的，直接回调
		ExtendFuncManager.getInstance().init(this);
		HotspotInfo.getInstance().registerReceiver(myCtx);
		NetworkCardInfo.getInstance().setSdkExtend(this);
		getDeviceInfoData(myCtx);
		listener.finishInit(0);
	}

	/**
	 * Login has no remote step: placeholder values are stored as UIN and SESSION, LOGIN_STAT
	 * becomes 1, and loginDone(0) reports success at once.
	 */
	public void login() {
		setPropStr("UIN", "SdkExtendUid");
		setPropStr("SESSION", "SdkExtendSession");
		setPropInt("LOGIN_STAT", 1);
		loginDone(0);
	}

	public void logout() {}

	public void upLoadUserInfo() {}

	public void openManager() {}

	public void share(ShareInfo share) {}

	public void checkOrder(OrderInfo order) {}

	/**
	 * Before login the session reads "not_login", while getLoginUid returns the empty string.
	 */
	public String getLoginSession() {
		if (hasLogin()) {
			return getPropStr("SESSION");
		}
		return "not_login";
	}

	public String getLoginUid() {
		if (hasLogin()) {
			return getPropStr("UIN");
		}
		return "";
	}

	public String getChannel() {
		return CHANNEL;
	}

	public String getSDKVersion() {
		return SDK_VERSION;
	}

	protected String getUniSDKVersion() {
		return SDK_VERSION;
	}

	/**
	 * Each category is fetched by a synchronous extendFunc call whose body looks like
	 * {"methodId":"getDeviceInfoData","category":"DEVICE_INFO_SCREEN_INCH"}. An empty result
	 * leaves the SdkMgr property untouched. Both lookups share one try block, so an exception in
	 * the inch lookup also skips the pixel lookup.
	 */
	private void getDeviceInfoData(Context context) {
		try {
			JSONObject params = new JSONObject();
			params.put("methodId", "getDeviceInfoData");
			params.put("category", "DEVICE_INFO_SCREEN_INCH");
			String getScreenInch = ModulesManager.getInst().extendFunc(
					"extend", "deviceInfo", params.toString());
			UniSdkUtils.d(TAG, "getDeviceInfoData sync screenInch:" + getScreenInch);
			if (!TextUtils.isEmpty(getScreenInch)) {
				SdkMgr.getInst().setPropStr("DEVICE_INFO_SCREEN_INCH",
						getScreenInch);
			}
			JSONObject pixelParams = new JSONObject();
			pixelParams.put("methodId", "getDeviceInfoData");
			pixelParams.put("category", "DEVICE_INFO_SCREEN_PIXEL");
			String getScreenPixel = ModulesManager.getInst().extendFunc(
					"extend", "deviceInfo", pixelParams.toString());
			UniSdkUtils.d(TAG, "getDeviceInfoData sync screenPixel:" + getScreenPixel);
			if (!TextUtils.isEmpty(getScreenPixel)) {
				SdkMgr.getInst().setPropStr("DEVICE_INFO_SCREEN_PIXEL",
						getScreenPixel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void extendFunc(String paramString) {
		UniSdkUtils.i(TAG, "extendFunc: " + paramString);
		String _channel = "";
		try {
			JSONObject params = new JSONObject(paramString);
			String methodId = params.optString("methodId");
			String channel = params.optString("channel");
			_channel = channel;
			// A blank channel counts as addressed to this channel. A non-empty one must match
			// "extend" ignoring case, so "Extend" passes, while any other name returns without a
			// reply.
			if (!TextUtils.isEmpty(channel) &&
					!(getChannel().equalsIgnoreCase(channel))) {
				return;
			}
			ExtendFuncManager.getInstance().extendFunc(methodId, params, this, myCtx);
		} catch (JSONException e) {
			e.printStackTrace();
			UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
			// _channel is set only after the JSON has parsed, so a string that is not JSON gets no
			// reply. After a later JSONException the request is parsed again and sent back with
			// respCode and respMsg taken from ExtendCode.UNKNOWN_ERROR.
			if(!TextUtils.isEmpty(_channel)){
				try{
					JSONObject params = new JSONObject(paramString);
					params.put("respCode",ExtendCode.UNKNOWN_ERROR.getCode());
					params.put("respMsg",ExtendCode.UNKNOWN_ERROR.getDescribe());
					extendFuncCall(params.toString());
				}catch (JSONException ex){
					UniSdkUtils.d(TAG, "Exception: " + ex.getMessage());
				}
			}
		}
	}

	@Override
	public void extendFunc(String paramString, Object... args) {
		UniSdkUtils.i(TAG, "extendFunc: " + paramString + ", " + Arrays.toString(args));
		String _channel = "";
		try {
			JSONObject params = new JSONObject(paramString);
			String methodId = params.optString("methodId");
			String channel = params.optString("channel");
			_channel = channel;
			if (!TextUtils.isEmpty(channel) && !(getChannel().equalsIgnoreCase(channel))) {
				return;
			}
			ExtendFuncManager.getInstance().extendFunc(methodId, params, this, myCtx, args);
		} catch (JSONException e) {
			e.printStackTrace();
			UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
			if(!TextUtils.isEmpty(_channel)){
				try{
					JSONObject params = new JSONObject(paramString);
					params.put("respCode",ExtendCode.UNKNOWN_ERROR.getCode());
					params.put("respMsg",ExtendCode.UNKNOWN_ERROR.getDescribe());
					extendFuncCall(params.toString());
				}catch (JSONException ex){
					UniSdkUtils.d(TAG, "Exception: " + ex.getMessage());
				}
			}
		}
	}

	// 分享渠道308由本渠道处理
	@Override
	protected String specialShareChannel(ShareInfo shareInfo){
		// Any other share channel yields the empty string.
		if(shareInfo.getShareChannel() == 308){
			return getChannel();
		}
		return "";
	}
	
	@Override
	public void sdkOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		ExtendFuncManager.getInstance().onActivityResult(requestCode, resultCode, data, this, myCtx);
	}
	
	@Override
	public void sdkOnCreate (Bundle bundle){
		ModulesManager.getInst().init(myCtx);
		ModulesManager.getInst().onCreate(bundle);
		LogModule.isDebug=true;
	}
}
