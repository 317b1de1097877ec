/*
 * Drives an H5 cashier payment flow from a secondary channel that takes no payments itself.
 * checkOrderWithCallback reads cashier_url from the order's data JSON and the sign-pay and
 * fallback flags from ExtOrderInfo. It switches the Epay SDK URL and hands everything to
 * PayHandler; a rollback to native logs a client record and switches the URL back. extendFunc
 * dispatches by methodId to one of three handlers: a pay-config fetch that preloads the cashier
 * page, an Epay test-environment switch, or RawPayHandler, whose results onExtendFuncCall wraps
 * for extendFuncCall. mPayConfigResp is the only mutable field in this class.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.h5payment.StubSdkBase;
import com.netease.ntunisdk.h5payment.Utils;
import com.netease.ntunisdk.h5payment.handler.PayHandler;
import com.netease.ntunisdk.h5payment.rawpay.RawPayCallback;
import com.netease.ntunisdk.h5payment.rawpay.RawPayHandler;
import com.netease.ntunisdk.h5payment.task.GetPayConfigTask;
import com.netease.ntunisdk.h5payment.task.ServerApiCallback;
import com.netease.ntunisdk.h5payment.task.resp.PayConfigResp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkH5Payment extends StubSdkBase {
	public final static String TAG = "UniSDK NeteaseH5Payment";
	private final static String CHANNEL = "netease_h5_payment";

	private final static String VER = "1.1.3";
	/**
	 * Set by a successful GetPayConfigTask. Once it is set, later getPayConfig calls return early;
	 * while it is still null, a new call starts another fetch.
	 */
	private PayConfigResp mPayConfigResp;

	/**
	 * 扩展订单信息
	 */
	public static class ExtOrderInfo extends OrderInfo {
		/**
		 * isH5SignPay and extraInfos are read only by checkOrderWithCallback, and extraInfos is
		 * consulted only for the "do_load_fail_cb" key.
		 */
		public boolean isH5SignPay = false;
		public final Map<String, String> extraInfos = new HashMap<>();

		public ExtOrderInfo(OrderInfo info) {
			super(info);
		}

		@Override
		public String toString() {
			return "ExtOrderInfo{" +
					"super.order=" + super.toString() + "\n"
					+ "isH5SignPay=" + isH5SignPay +
					", extraInfos=" + extraInfos +
					'}';
		}
	}

	public interface CheckCallback {
		int S_SDK_CHECK_OK = 2; // 支付成功
		int S_SDK_CHECK_ERR = 3; // 支付失败
		int S_SDK_CHECK_CANCEL = 11; // 支付取消

		void onCheckOrderFinish(int errorcode, String message);

		/**
		 * h5回退到原生，会回调本接口
		 */
		void onRollback();
	}

	public SdkH5Payment(Context ctx) {
		super(ctx);
		setFeature("INNER_MODE_NO_PAY", true);
		setFeature("INNER_MODE_SECOND_CHANNEL", true);
	}

	@Override
	public void init(OnFinishInitListener finishInitListener) {
		UniSdkUtils.d(TAG, "init... " + VER);

		RawPayHandler.getInst().init(myCtx);

		onInitFinish(finishInitListener, 0);
	}

	private void onInitFinish(OnFinishInitListener finishInitListener, int code) {
		if (finishInitListener == null) {
			return;
		}
		finishInitListener.finishInit(code);
	}

	@Override
	protected void gameLoginSuccess() {
		super.gameLoginSuccess();
	}

	private void getPayConfig() {
		// Nothing is fetched unless either the H5 cashier or the H5 sign cashier option is
		// configured in Utils.
		if (!Utils.isConfigH5CheckStand() &&
				!Utils.isConfigH5SignCheckStand()) {
			UniSdkUtils.d(TAG, "h5 not enabled, ignore");
			return;
		}

		if (mPayConfigResp != null) {
			UniSdkUtils.d(TAG, "pay config has fetched, ignore");
			return;
		}

		UniSdkUtils.d(TAG, "getPayConfig");

		new GetPayConfigTask(new ServerApiCallback<PayConfigResp>() {
			@Override
			public void onSuccess(PayConfigResp resp) {
				UniSdkUtils.d(TAG, "getPayConfig onSuccess: " + resp);

				mPayConfigResp = resp;

				onPayConfigFetched(resp);
			}

			// Failure leaves mPayConfigResp null, so a later h5PaymentPreloadOnce tries the fetch
			// again.
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				/**
				 * 静默失败
				 */
				UniSdkUtils.d(TAG, "getPayConfig onFailure: " + errorCode + " " + errorMsg);
			}
		}).execute();
	}

	private void onPayConfigFetched(PayConfigResp resp) {
		/**
		 * 预加载H5收银台URL
		 */
		if (mPayConfigResp == null) {
			return;
		}

		String url = mPayConfigResp.mH5CashierPreloadUrl;

		PayHandler.getInst().startPreload(myCtx, url);
	}

	@Override
	public void checkOrder(OrderInfo order) {
		super.checkOrder(order);
	}

	public void checkOrderWithCallback(OrderInfo order, CheckCallback callback) {
		UniSdkUtils.d(TAG, "checkOrderWithCallback: " + order);

		final OrderInfo orderInfo = order;

		/**
		 * H5签约支付标记
		 */
		boolean isH5SignPay = false;
		// Stays null for a plain OrderInfo or when extraInfos lacks the key.
		Boolean fallbackCallbackFlag = null;

		if ((order instanceof ExtOrderInfo)) {
			ExtOrderInfo extOrderInfo = (ExtOrderInfo) order;
			isH5SignPay = extOrderInfo.isH5SignPay;

			String doLoadFailCbStr = extOrderInfo.extraInfos.get("do_load_fail_cb");
			// Boolean.parseBoolean yields true only for "true" in any letter case, so "1" or "yes"
			// give FALSE, while a missing key keeps null. A plain OrderInfo leaves isH5SignPay
			// false.
			fallbackCallbackFlag = doLoadFailCbStr != null
					? Boolean.valueOf(Boolean.parseBoolean(doLoadFailCbStr))
					: null;
		}

		/**
		 * 拉起收银台
		 */
		String cashierUrl = getCashierUrl(order);

		/**
		 * 切换epay url，见Utils#checkEpaySdkUrl
		 */
		Utils.checkEpaySdkUrl(myCtx, true);

		// The Epay URL switched with true above is switched back with false only in onRollback.
		// onCheckOrderFinish just forwards the code and message to the caller's callback.
		PayHandler.getInst().startPayment(myCtx, cashierUrl, isH5SignPay, fallbackCallbackFlag,
				new CheckCallback() {
					@Override
					public void onCheckOrderFinish(int errorcode, String message) {
						callback.onCheckOrderFinish(errorcode, message);
					}

					@Override
					public void onRollback() {
						/**
						 * H5收银台回退到原生，记录日志
						 */
						logH5PayFallbackToNative();

						/**
						 * 恢复epay url
						 */
						Utils.checkEpaySdkUrl(myCtx, false);

						callback.onRollback();
					}

					private void logH5PayFallbackToNative() {
						// Saved as {"step":"h5_pay_fallback_to_native","url":cashierUrl} against
						// the original order through saveClientLog.
						Map map = new HashMap();
						map.put("step", "h5_pay_fallback_to_native");
						map.put("url", cashierUrl);

						JSONObject jsonObject = new JSONObject(map);

						saveClientLog(orderInfo, jsonObject.toString());
					}
				});
	}

	private String getCashierUrl(OrderInfo order) {
		/**
		 * order.getDataJson()里可能携带有cashier_url参数
		 */
		String orderComment = order.getDataJson();
		// Returns "" for empty data, data that is not JSON, or JSON without cashier_url. For
		// example, {"cashier_url":"u"} returns "u".
		if (TextUtils.isEmpty(orderComment)) {
			return "";
		}

		try {
			JSONObject jsonObject = new JSONObject(orderComment);
			return jsonObject.optString("cashier_url");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	@Override
	public void extendFunc(String json) {
		try {
			innerExtendFunc(json);
		} catch (Exception e) {
			// Any exception is only logged, including the one getString throws for a missing
			// methodId, and the host gets no reply.
			UniSdkUtils.e(TAG, e.getMessage());
		}
	}

	private void innerExtendFunc(String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		String channel = jsonObject.optString("channel");
		String methodId = jsonObject.getString("methodId");

		UniSdkUtils.d(TAG, "innerExtendFunc: " + methodId + " " + channel + " " + json);

		// The switch compares case-sensitively, and only the default branch looks at channel.
		switch (methodId) {
			case "h5PaymentPreloadOnce":
				h5PaymentPreloadOnce();
				break;
			case "enableEpayTestEnv":
				enableEpayTestEnv(jsonObject);
				break;
			default: {
				checkRawPayMethodId(methodId, channel, jsonObject);
				break;
			}
		}
	}

	private void checkRawPayMethodId(String methodId, String channel, JSONObject jsonObject) {
		if (RawPayHandler.getInst().isSupportMethodId(methodId)) {
			// A blank channel passes; otherwise it must equal CHANNEL exactly, case included.
			// MethodIds that RawPayHandler does not support are dropped without a reply.
			if (!TextUtils.isEmpty(channel) && !(CHANNEL.equals(channel))) {
				return;
			}

			RawPayHandler.getInst().extendFunc(methodId, jsonObject, new RawPayCallback() {
				@Override
				public void onFinish(String methodId, JSONObject result, int errorCode, String errorMsg) {
					onExtendFuncCall(methodId, result, errorCode, errorMsg);
				}
			});
		}
	}

	/**
	 * 获取支付配置并预加载H5收银台
	 */
	private void h5PaymentPreloadOnce() {
		getPayConfig();
	}

	/**
	 * 切换Epay SDK测试环境
	 */
	private void enableEpayTestEnv(JSONObject jsonObj) {
		// is_test defaults to true, so a request without it enables the test environment.
		boolean isEnable = jsonObj.optBoolean("is_test", true);

		UniSdkUtils.d(TAG, "enableEpayTestEnv: isTest=" + isEnable);

		/**
		 * 禁用自动切换Epay SDK URL的开关
		 */
		SdkMgr.getInst().setPropStr("H5_CASHIER_AUTO_SWITCH_EPAY_URL", "0");

		/**
		 * Epay SDK切换到测试环境
		 */
		Utils.switchEpaySdkUrl(myCtx, isEnable);
	}

	/**
	 * 封装结果，通过extendFuncCall回调给宿主app
	 */
	private void onExtendFuncCall(String methodId, JSONObject result, int errorCode, String errorMsg) {
		try {
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("channel", getChannel());
			jsonObj.put("methodId", methodId);

			if (result != null) {
				jsonObj.put("result", result);
			}

			// respCode is always 0 and respMsg always "success"; the raw pay outcome travels in
			// errorCode and errorMsg, and result is left out when null.
			jsonObj.put("respCode", 0);
			jsonObj.put("respMsg", "success");

			jsonObj.put("errorCode", errorCode);
			jsonObj.put("errorMsg", errorMsg);

			UniSdkUtils.d(TAG, "onExtendFuncCall: " + jsonObj.toString());

			extendFuncCall(jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getSDKVersion() {
		return VER;
	}

	@Override
	protected String getUniSDKVersion() {
		return VER;
	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}

}
