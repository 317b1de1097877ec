/*
 * Adds client-log, login-observer and real-name handling on top of ChannelAAS. init and ntLogin
 * both start a ClientLogAgent transaction and replace the login-done listener. init also registers
 * an observer that passes every login result to MpayApi and, on code 0, to DataLinkHelper.
 * Real-name requests go out as JSON through SdkMgr.ntExtendFunc with sdkUid and platform added.
 * saveClientLogImpl picks either ClientLogAgent or the parent's saveClientLog path, using the flag
 * captured in init.
 */
package com.netease.ntunisdk.netease;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.mpay.MpayApi;
import com.netease.mpay.bridge.douyin.DataLinkHelper;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.clientlog.ClientLogUtils;
import com.netease.ntunisdk.netease.listener.OnPauseObserver;
import com.netease.ntunisdk.utils.LoginDoneHandler;
import com.netease.ntunisdk.utils.NeteaseUtils;

import java.util.Map;

import org.json.JSONObject;

public abstract class NeteaseBase extends ChannelAAS {

	private static final String TAG = "UniSDK netease";

	/**
	 * Set only in init, so before init it is false and saveClientLogImpl never merges order
	 * fields.
	 */
	private boolean isBaseNCLSupported;

	/**
	 * Read by genClientLoginSn; nothing in this class sets it, so it starts false and the serial
	 * is regenerated.
	 */
	protected boolean isGuestBind = false;

	public NeteaseBase(final Context ctx) {
		super(ctx);
	}

	@Override
	public void init(final OnFinishInitListener listener) {
		isBaseNCLSupported = NeteaseUtils.isSupportNewClientLog();
		ClientLogAgent.getInst().startUniTransaction();
		LoginDoneHandler.replaceLoginDoneListener();
		LoginDoneHandler.addObserver(new OnLoginDoneListener() {
			@Override
			public final void loginDone(final int code) {
				UniSdkUtils.d(TAG, "observer loginDone code:" + code);
				MpayApi.getInst().notifyGameLoginDone(code);
				// Only code 0 counts as success, so DataLinkHelper hears of account logins and
				// never of any non-zero result.
				if (code == 0) {
					DataLinkHelper.getInst().onAccountLogin();
				}
			}
		});
	}

	/**
	 * 初始化NCL
	 */
	private void initClientLog() {
		ClientLogAgent.getInst().init(myCtx, null);
	}

	@Override
	public void ntLogin() {
		ClientLogAgent.getInst().startUniTransaction();
		LoginDoneHandler.replaceLoginDoneListener();
		super.ntLogin();
	}

	@Override
	public void setJFSauth(String userID, String token, boolean isRegister) {
		super.setJFSauth(userID, token, isRegister);
	}

	@Override
	protected void gameLoginSuccess() {
		super.gameLoginSuccess();
		DataLinkHelper.getInst().onRoleLogin();
		// Stored as the string "1" or "0" rather than a boolean, so it can be read back with
		// getPropStr.
		SdkMgr.getInst().setPropStr(NeteaseConsts.IS_CONFIG_H5_CHECKSTAND, PayManager.isConfigH5CheckStand() ? "1" : "0");
	}

	/**
	 * Changes the caller's JSON in place: {"methodId":"x"} leaves with sourceMethodId "x" and
	 * methodId "unisdkChannelAAS". A JSON error is logged and nothing is sent.
	 */
	protected void unisdkChannelAAS(JSONObject data, boolean hasRealNameSet) {
		try {
			data.put("sdkUid", getPropStr("UIN"));
			data.put("platform", getPlatform());
			data.put("hasRealNameSet", hasRealNameSet);
			data.put("sourceMethodId", data.optString("methodId"));
			data.put("methodId", "unisdkChannelAAS");
			SdkMgr.getInst().ntExtendFunc(data.toString());
		} catch (Exception e) {
			UniSdkUtils.d(TAG, "unisdkChannelAAS exception:" + e.getMessage());
		}
	}

	/**
	 * 通知AAS更新实名状态
	 * @param hasRealNameSet 是否已实名
	 */
	protected void updateRealNameStatus(boolean hasRealNameSet) {
		try {
			JSONObject param = new JSONObject();
			param.put("methodId", "updateRealnameStatus");
			String uin = getPropStr("UIN");
			// With no UIN there is no sdkUid to report, so the call returns before anything is
			// sent.
			if (TextUtils.isEmpty(uin)) {
				UniSdkUtils.d(TAG, "sdkUid is empty, updateRealNameStatus ignore");
				return;
			}
			param.put("sdkUid", uin);
			param.put("platform", getPlatform());
			param.put("isFromRealnameVerify", true);
			param.put("hasRealNameSet", hasRealNameSet);
			SdkMgr.getInst().ntExtendFunc(param.toString());
		} catch (Exception e) {
			UniSdkUtils.d(TAG, "updateRealNameStatus exception:" + e.getMessage());
		}
	}

	@Override
	public void ntOpenManager() {
		ClientLogAgent.getInst().startUniTransaction();
		super.ntOpenManager();
	}

	@Override
	public void ntExtendFunc(String funcName) {
		if(TextUtils.isEmpty(funcName)){
			UniSdkUtils.d(TAG, "ntExtendFunc param empty!");
			return;
		}
		// A cheap substring test comes first: only strings containing checkRealnameWithSn are
		// parsed as JSON, and every other request passes through unchanged.
		if (!funcName.contains("checkRealnameWithSn")) {
			super.ntExtendFunc(funcName);
			return;
		}
		try {
			final JSONObject param = new JSONObject(funcName);
			// The substring may appear in any field, so platform is added only when methodId
			// itself matches, ignoring case.
			if ("checkRealnameWithSn".equalsIgnoreCase(param.optString("methodId"))) {
				param.put("platform", getPlatform());
			}
			funcName = param.toString();
		} catch (Exception e) {
			UniSdkUtils.d(TAG, "extendFunc Exception:" + e.getMessage());
		}
		super.ntExtendFunc(funcName);
	}

	@Override
	public boolean hasFeature(String featureName) {
		if ("FEATURE_HAS_REALNAME_DIALOG".equals(featureName)) {
			return NeteaseUtils.isNeteaseChannel();
		} else {
			return super.hasFeature(featureName);
		}
	}

	/**
	 * The varargs reach saveClientLogImpl as an Object array with no order attached, and
	 * objArgs2Map turns them into the log map.
	 */
	protected void saveClientLog(final String... args) {
		saveClientLogImpl(null, args);
	}

	protected void saveClientLogImpl(final OrderInfo order, Object[] args) {
		// Neither log path can run without a context, so the entry is dropped.
		if(myCtx == null) return;
		Map<String, Object> logs = NeteaseUtils.objArgs2Map(args);
		JSONObject params = new JSONObject(logs);
		// ClientLogAgent不可用时，仍旧走旧的clientLog逻辑
		if (ClientLogAgent.getInst().isDisabled()) {
			super.saveClientLog(order, params.toString());
			return;
		}
		// Order fields are merged only when an order was given and init found the new client log
		// supported.
		if (order != null && isBaseNCLSupported) {
			ClientLogUtils.addOrderInfo2Json(order, params);
		}
		ClientLogAgent.getInst().saveClientLog(myCtx, params.toString());
	}

	@Override
	public void handleOnResume() {
		super.handleOnResume();
		OnPauseObserver.onResumed();
	}

	@Override
	public void handleOnPause() {
		super.handleOnPause();
		OnPauseObserver.onPaused();
	}

	@Override
	protected void genClientLoginSn() {
		// During a guest bind the existing client login serial is kept, so the bind and the login
		// share one serial.
		if (isGuestBind) {
			UniSdkUtils.d(TAG, "guest bind, not refresh client login sn");
		} else {
			UniSdkUtils.d(TAG, "super.genClientLoginSn()");
			super.genClientLoginSn();
		}
	}

	@Override
	public void checkOrder(OrderInfo order) {
	}

	@Override
	public String getChannel() {
        return null;
	}

	@Override
	public String getLoginSession() {
        return null;
	}

	@Override
	public String getLoginUid() {
		return null;
	}

	@Override
	public void login() {
	}

	@Override
	public void logout() {
	}

	@Override
	public void openManager() {
	}

	@Override
	public void upLoadUserInfo() {

	}
}
