/*
 * Handles the getUserTicket extension call by asking a remote service for a login ticket and
 * passing it back to the game through SdkBase.extendFuncCall. extendFunc checks the method id and
 * the channel, then getTicket reads login properties from the SdkMgr singleton, builds a form body
 * and queues a POST whose callback turns the response's auth_code into a result.
 * wrapperUniSDKExtra packs the channel's sauth map and two Base64-and-URL-encoded login
 * descriptions, a query string from getJFSauth and a JSON object from getJFSauthJson, into the
 * extra_unisdk_data field. Results and errors reach the caller as JSON strings carrying methodId,
 * built by retResult or by the catch block in extendFunc.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extension handler that answers a single method id; its activity-result, resume and varargs
 * callbacks do nothing.
 */
public class LoginTicket implements ExtendFuncManager.ExtendFuncInterface{

	/**
	 * Default base URLs, chosen by the test_env flag; the api path is appended to one of these or
	 * to a caller-supplied host.
	 */
	private static final String URL_PRODUCTION = "https://service.ticket.example/mpay";
	private static final String URL_TEST = "https://qatest.ticket.example/mpay_test";
	
	/**
	 * Form field names of the POST body that getTicket builds.
	 */
	public static final String GAME_ID = "game_id";
	public static final String USER_ID = "user_id";
	public static final String TOKEN = "token";
	public static final String PAY_CHANNEL = "pay_channel";
	public static final String LOGIN_CHANNEL = "login_channel";
	public static final String APP_CHANNEL = "app_channel";
	public static final String CV = "cv";
	public static final String EXTRA_DATA = "extra_data";
	public static final String SDK_VERSION = "sdk_version";
	public static final String UDID = "udid";
	public static final String EXTRA_UNISDK_DATA = "extra_unisdk_data";
	private static final String api = "/api/qrcode/create_login_ticket_3th_chn";
	private static final String METHOD_ID = "methodId";
	private static final String GET_USER_TICKET = "getUserTicket";
	
    private static final String TAG = "SdkExtend";
	 
    @Override
	public String[] getMethodIds() {
		String[] mids = {
				GET_USER_TICKET
		};
		return mids;
	}

	@Override
	public void extendFunc(String methodId, JSONObject methodInfo, SdkBase sdkbase, Context context) {
		// Because equalsIgnoreCase is used, a differently cased id still matches; any other id is
		// ignored with no callback.
		if (GET_USER_TICKET.equalsIgnoreCase(methodId)) {
			try {
				UniSdkUtils.e(TAG, "start get ticket:" + methodInfo.toString());
				// optString returns an empty string when host is absent, which checkHost rejects,
				// so the default base URL is kept.
				String host = methodInfo.optString("host");
				boolean testEnv = methodInfo.optBoolean("test_env", false);
				String params = methodInfo.optString("extra", "");
				// On the matched channel the method returns without calling extendFuncCall, so the
				// caller gets no result at all.
				if (isNetEaseChannel()) {
					return;
				} else {
					getTicket(sdkbase, methodId, host, testEnv, params);
				}
			} catch (Exception e) {
				// Any exception raised before the request is queued, including a null methodInfo
				// failing at toString, is reported as UNKNOWN_ERROR with methodId fixed to
				// GET_USER_TICKET.
				try {
					JSONObject result = new JSONObject();
					result.put(METHOD_ID, GET_USER_TICKET);
					ExtendCode.formatResult(result, ExtendCode.UNKNOWN_ERROR);
					sdkbase.extendFuncCall(result.toString());
				} catch (Exception e1) {
					UniSdkUtils.d("SdkExtend", "Exception ignore: " + e1.getMessage());
				}
				if (UniSdkUtils.isDebug) {
					e.printStackTrace();
				}
				UniSdkUtils.e(TAG, "extendFunc -> e: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Builds the JSON delivered to the game: errCode 0 also carries the ticket under both "ticket"
	 * and "result", while other codes carry only methodId, errCode and errMsg. Failures while
	 * building or delivering are only logged.
	 */
	private void retResult(SdkBase sdkbase, String methodId, int errCode,
			String errMsg, String ticket) {
		try {
			JSONObject result = new JSONObject();
			result.put(METHOD_ID, methodId);
			result.put("errCode", errCode);
			result.put("errMsg", errMsg);
			if (errCode == 0) {
				// 成功时附带票据
				result.put("ticket", ticket);
				result.put("result", ticket);
			}
			sdkbase.extendFuncCall(result.toString());
		} catch (Exception e) {
			UniSdkUtils.d("SdkExtend", "Exception ignore: " + e.getMessage());
		}
	}
	
    /**
     * True when the current channel equals the fixed name or when the class below can be loaded;
     * any Throwable from Class.forName counts as false.
     */
    private boolean isNetEaseChannel(){
        if("netease".equals(SdkMgr.getInst().getChannel())) {
            return true;
        }
        try {
            Class.forName("com.netease.ntunisdk.SdkNetease");
            return true;
        } catch (Throwable e) {
            UniSdkUtils.d("SdkExtend", "Exception ignore: " + e.getMessage());
        }
        return false;
    }
	
	private void getTicket(final SdkBase sdkbase, final String methodId, String host, boolean testEnv, String params) {
		SdkBase sdkMgr = (SdkBase)SdkMgr.getInst();
		String uid = SdkMgr.getInst().getPropStr("WEB_UID");
		String gameId = sdkMgr.getPropStr("JF_GAMEID");
		String appChannel = SdkMgr.getInst().getPropStr("APP_CHANNEL");

		final String protocol = "a1.2.6";
		String  token = SdkMgr.getInst().getPropStr("WEB_SESSION");
		String loginChannel = SdkMgr.getInst().getChannel();
		final String sdkVersion = SdkMgr.getInst().getSDKVersion(loginChannel);
		// The login check runs before any URL or body work; if the user is not logged in, the
		// caller gets errCode 12 "need login" and no request is sent.
		if (!SdkMgr.getInst().hasLogin()) {
			UniSdkUtils.e(TAG, "has not login");
			retResult(sdkbase, methodId, 12, "need login", "");
			return;
		}
		String urlBase = "";
		if (testEnv) {
			urlBase = URL_TEST;
		} else {
			urlBase = URL_PRODUCTION;
		}
		if (checkHost(host)) {
			urlBase = host;
		}
		HashMap<String, String> postData = new HashMap<String, String>();
		
		// uid falls back in order: WEB_UID, then UIN if empty, then GAS3_UID if still empty or
		// "0". For example, an empty WEB_UID and a UIN of "0" end with GAS3_UID.
		if (TextUtils.isEmpty(uid)) {
			uid = sdkMgr.getPropStr("UIN");
		}

		if (TextUtils.isEmpty(uid) || "0".equals(uid)) {
			uid = sdkMgr.getPropStr("GAS3_UID");
		}

		// Both uid and token must be non-empty, or the caller gets the same errCode 12 as when not
		// logged in.
		if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
			
			String newToken = token;
			if(!TextUtils.isEmpty(token)) {
				try {
					// Android's Base64.DEFAULT wraps lines and ends with a newline, so
					// URL-encoding also escapes those breaks; if encoding throws, the raw token is
					// sent instead.
					newToken = URLEncoder.encode(Base64.encodeToString(token.getBytes(), Base64.DEFAULT), "UTF-8");
				} catch (Exception e) {
					UniSdkUtils.d("SdkExtend", "Exception ignore: " + e.getMessage());
				}
			}
			postData.put(USER_ID, uid);
			postData.put(TOKEN, newToken);
			postData.put(GAME_ID, gameId);
			postData.put(PAY_CHANNEL, SdkMgr.getInst().getPayChannel());
			postData.put(LOGIN_CHANNEL, loginChannel);
			postData.put(APP_CHANNEL, appChannel);
			postData.put(CV, protocol);
			postData.put(EXTRA_DATA, params);
			// Gets the raw token, not the encoded newToken, because each sauth builder encodes it
			// in its own way.
			String extraUniData = wrapperUniSDKExtra(gameId, token, sdkVersion, hasGuestLogined(sdkMgr));
			postData.put(EXTRA_UNISDK_DATA, extraUniData);
			postData.put(UDID, ((SdkBase) SdkMgr.getInst()).getDeviceId());
			postData.put(SDK_VERSION, sdkVersion);
			final String url = urlBase + api;
			UniSdkUtils.d(TAG, String.format("/getTicket url=%s", url));

			HTTPQueue.QueueItem it = HTTPQueue.NewQueueItem();
			it.method = "POST";
			it.url = url;
			it.bSync = true;
			it.leftRetry = 0;
			it.setBody(postData);
			it.callback = new HTTPCallback() {
				@Override
				public boolean processResult(String res, String url) {
					UniSdkUtils.d(TAG, String.format("/getTicket result length=%d", res == null ? 0 : res.length()));
					try {
						JSONObject resJson = new JSONObject(res);
						// Success depends only on a non-empty auth_code; a null or non-JSON body
						// throws in the constructor and falls to the catch, which reports
						// UNKNOWN_ERROR with an empty ticket.
						String auth_code = resJson.optString("auth_code");
						if (TextUtils.isEmpty(auth_code)) {
							retResult(sdkbase, methodId, ExtendCode.UNKNOWN_ERROR.getCode(), ExtendCode.UNKNOWN_ERROR.getDescribe(), "");
						} else {
							retResult(sdkbase, methodId, 0, "success", auth_code);
						}
					} catch (Exception e) {
						UniSdkUtils.d(TAG, "Exception ignore: " + e.getMessage());
						retResult(sdkbase, methodId, ExtendCode.UNKNOWN_ERROR.getCode(), ExtendCode.UNKNOWN_ERROR.getDescribe(), "");
					}
					return false;
				}
			};
			HTTPQueue.QueueItem item = it;
			HTTPQueue.getInstance("UniSDK").addItem(item);
		} else {
			UniSdkUtils.e(TAG, "uid is empty");
			retResult(sdkbase, methodId, 12, "need login", "");
		}
	}
	
	private String wrapperUniSDKExtra(String gameId, String token, String sdkVersion, boolean hasGuestLogined) {
		SdkBase sdkMgr = (SdkBase) SdkMgr.getInst();
		Map<String, String> channelMap = sdkMgr.getJfSauthChannelMap();
		JSONObject extra = new JSONObject();
		try {
			// Channel map entries become top-level keys first, so the SAUTH_STR and SAUTH_JSON
			// puts below overwrite a channel key with either name.
			if(channelMap != null && !channelMap.isEmpty()) {
				Set<String> keys = channelMap.keySet();
				Iterator<String> it = keys.iterator();
				while (it.hasNext()) {
				    String key = it.next();
					try {
						extra.put(key, channelMap.get(key));
					} catch (Exception e) {
						UniSdkUtils.d("SdkExtend", "Exception ignore: " + e.getMessage());
					}
				}
			}
			JSONObject sauthJson = null;
			// If SAUTH_JSON is missing or is not valid JSON, the constructor throws and sauthJson
			// stays null, so both builders then skip the token fields. Of what is added here, the
			// builders read back only gas_token and sdk_token, not hostid or ip.
			try {
				String propStr = SdkMgr.getInst().getPropStr("SAUTH_JSON");
				sauthJson = new JSONObject(propStr);
				int hostid = SdkMgr.getInst().getPropInt("USERINFO_HOSTID",0);
				sauthJson.put("hostid", hostid);
				String ip = SdkMgr.getInst().getPropStr("LOCAL_IP");
				if (TextUtils.isEmpty(ip)) {
					ip = "127.0.0.1";
				}
				sauthJson.put("ip", ip);
				String gas_token = sauthJson.optString("gas_token");
				String sdk_token = sauthJson.optString("sdk_token");
				if (TextUtils.isEmpty(sdk_token) && !TextUtils.isEmpty(gas_token)) {
					sauthJson.putOpt("sdk_token", gas_token);
				}
			} catch (Exception e) {
				UniSdkUtils.d("SdkExtend", "Exception ignore: " + e.getMessage());
			}
			extra.put("SAUTH_STR", getJFSauth(gameId, token, sdkVersion, sauthJson, hasGuestLogined));
			extra.put("SAUTH_JSON", getJFSauthJson(gameId, token, sdkVersion, sauthJson, hasGuestLogined));
		} catch (JSONException e) {
			UniSdkUtils.e(TAG, "extraUniData JSONException:" + e.getMessage());
		}
		String ext = extra.toString();
		UniSdkUtils.d(TAG, "extraUniData length:" + ext.length());
		return ext;
	}
    
    private boolean checkHost(String host) {
    	if (TextUtils.isEmpty(host)) {
    		return false;
    	}
    	if (host.contains("http://") || host.contains("https://")) {
    		return true;
    	}
    	return false;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkbase, Context activity) {
	}

	@Override
	public void onResume(SdkBase sdkbase, Context activity) {
	}

	@Override
	public void extendFunc(String methodId, JSONObject methodInfo, SdkBase sdkbase, Context activity, Object... args) {
		
	}
	
	/**
	 * Ignores its argument and reads the guest-login feature flag from the singleton.
	 */
	public boolean hasGuestLogined(SdkBase sdkBase){
		return SdkMgr.getInst().hasFeature("UNISDK_GUEST_LOGIN_STATE");
	}
	
	private String getJFSauth(String gameId, String session, String sdkVersion, JSONObject sauthJson, boolean hasGuestLogined) {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(String.format(
				"gameid=%s&login_channel=%s&app_channel=%s&platform=%s&username=%s&udid=%s&sessionid=%s&sdk_version=%s",
				gameId, 
				SdkMgr.getInst().getChannel(), 
				SdkMgr.getInst().getAppChannel(),
				SdkMgr.getInst().getPlatform(),
				SdkMgr.getInst().getPropStr("WEB_UID") + "@" + SdkMgr.getInst().getPlatform() + "." + SdkMgr.getInst().getChannel() + ".accounts.example",
				SdkMgr.getInst().getUdid(),
				session == null ? "null" : URLEncoder.encode(session, "UTF-8"),
				sdkVersion == null ? "null" : URLEncoder.encode(sdkVersion, "UTF-8") ));
			{
				String ip = SdkMgr.getInst().getPropStr("LOCAL_IP", "127.0.0.1");
				sb.append("&ip=").append(URLEncoder.encode(ip, "UTF-8"));
			}
			String aimInfo = SdkMgr.getInst().getPropStr("JF_AIM_INFO");
			if(!TextUtils.isEmpty(aimInfo)) {
				sb.append("&aim_info=").append(URLEncoder.encode(aimInfo, "UTF-8"));
			}
			
			SdkBase sdkMgr = (SdkBase) SdkMgr.getInst();
			Map<String, String> channelMap = sdkMgr.getJfSauthChannelMap();
			// Keys are appended raw and values URL-encoded. An exception here, such as a null map
			// or value, jumps to the outer catch, and the partly built string is still encoded and
			// returned.
			Set<String> keys = channelMap.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
				sb.append("&").append(key).append("=").append(URLEncoder.encode(channelMap.get(key), "UTF-8"));
			}
			
			if (hasGuestLogined) {
				sb.append("&is_unisdk_guest=1");
			}
			
			// One channel gets a fixed cpid value.
			if("coolpad_sdk".equals(SdkMgr.getInst().getChannel())) {
				sb.append("&").append("cpid").append("=").append("web_login");
			}

			if (sauthJson != null) {
				try {
					String gas_token = sauthJson.optString("gas_token");
					String sdk_token = sauthJson.optString("sdk_token");
					// sdk_token falls back to gas_token, so both parameters can carry the same
					// value.
					if (TextUtils.isEmpty(sdk_token) && !TextUtils.isEmpty(gas_token)) {
						sdk_token = gas_token;
					}
					if (!TextUtils.isEmpty(gas_token)) {
						sb.append("&").append("gas_token").append("=").append(URLEncoder.encode(gas_token, "UTF-8"));
					}
					if (!TextUtils.isEmpty(sdk_token)) {
						sb.append("&").append("sdk_token").append("=").append(URLEncoder.encode(sdk_token, "UTF-8"));
					}
				} catch (Exception e) {
					UniSdkUtils.d("SdkExtend", "UnsupportedEncodingException" + e.getMessage());
				}
			}
		} catch (Exception e) {
			UniSdkUtils.d("SdkExtend", "UnsupportedEncodingException" + e.getMessage());
		}
		UniSdkUtils.d("SdkExtend", "NeteaseCodeScanner SAUTH_STR length:" + sb.length());
		// Stays empty if the encoding step throws.
		String str = "";
		try {
			str = URLEncoder.encode(
			Base64.encodeToString(sb.toString().getBytes(), Base64.DEFAULT),
			"UTF-8");
		} catch (UnsupportedEncodingException e) {
			UniSdkUtils.d("SdkExtend", "URLEncoder.encode Base64.encodeToString exception:" + e.getMessage());
		}
		
		return str;
	}
	
	/**
	 * JSON form of the same login data, with these differences: sdkuid is the raw WEB_UID rather
	 * than the composed username, is_unisdk_guest is always present as 1 or 0, aim_info is put
	 * even when empty, access_token is added and sessionid is not URL-encoded.
	 */
	private String getJFSauthJson(String gameId, String session, String sdkVersion, JSONObject sauthJson, boolean hasGuestLogined) {
		JSONObject sauth = new JSONObject();
		try {
			sauth.put("gameid", gameId);
			sauth.put("login_channel", SdkMgr.getInst().getChannel());
			sauth.put("app_channel", SdkMgr.getInst().getAppChannel());
			sauth.put("platform", SdkMgr.getInst().getPlatform());
			sauth.put("sdkuid", SdkMgr.getInst().getPropStr("WEB_UID"));
			sauth.put("udid", SdkMgr.getInst().getUdid());
			sauth.put("sessionid", session);
			sauth.put("sdk_version", sdkVersion);
			sauth.putOpt("is_unisdk_guest", hasGuestLogined? 1 : 0);
			
			String ip = SdkMgr.getInst().getPropStr("LOCAL_IP", "127.0.0.1");
			sauth.put("ip", ip);
			
			String aimInfo = SdkMgr.getInst().getPropStr("JF_AIM_INFO");
			sauth.put("aim_info", aimInfo);
			if (sauthJson != null) {
				try {
					String gas_token = sauthJson.optString("gas_token");
					String sdk_token = sauthJson.optString("sdk_token");
					if (TextUtils.isEmpty(sdk_token) && !TextUtils.isEmpty(gas_token)) {
						sdk_token = gas_token;
					}

					if (!TextUtils.isEmpty(gas_token)) {
						sauth.put("gas_token", gas_token);
					}
					if (!TextUtils.isEmpty(sdk_token)) {
						sauth.putOpt("sdk_token", sdk_token);
					}
				} catch (Exception e) {
					UniSdkUtils.d("SdkExtend", "UnsupportedEncodingException" + e.getMessage());
				}
			}

			String accessToken = SdkMgr.getInst().getPropStr("UNISDK_JF_ACCESS_TOKEN");
			sauth.put("access_token", accessToken);
			SdkBase sdkMgr = (SdkBase) SdkMgr.getInst();
			Map<String, String> channelMap = sdkMgr.getJfSauthChannelMap();
			Set<String> keys = channelMap.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
				sauth.put(key, channelMap.get(key));
			}
			if("coolpad_sdk".equals(SdkMgr.getInst().getChannel())) {
				sauth.put("cpid", "web_login");
			}
		} catch (JSONException e) {
			UniSdkUtils.e(TAG, "sauthJson JSONException:" + e.getMessage());
			e.printStackTrace();
		}
		UniSdkUtils.d("SdkExtend", "SAUTH_JSON length:" + sauth.toString().length());
		String str = "";
		try {
			str = URLEncoder.encode(
					Base64.encodeToString(sauth.toString().getBytes(), Base64.DEFAULT),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			UniSdkUtils.d("SdkExtend", "URLEncoder.encode Base64.encodeToString exception:" + e.getMessage());
		}
		return str;
	}

	
	/**
	 * Returns an empty string for a null or empty map, and null if UTF-8 is reported as
	 * unsupported.
	 */
	private static String encodeQs(HashMap<String, String> map) {
		if(map == null || map.isEmpty()) {
			return "";
		}
		try {
			return encodeQs(map, "UTF-8");
		} catch(UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Skips entries whose value is empty, joins the rest with "&" and URL-encodes each key and
	 * value; the order follows HashMap iteration, so it is not fixed.
	 */
	private static String encodeQs(HashMap<String, String> map, String encode) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for(String k : map.keySet()) {
			String v = map.get(k);
			if(TextUtils.isEmpty(v)) {
				continue;
			}

			if(sb.length() > 0)
				sb.append("&");
			sb.append(URLEncoder.encode(k, encode));

			sb.append("=");
			sb.append(URLEncoder.encode(v, encode));
		}
		return sb.toString();
	}
}
