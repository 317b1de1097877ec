/*
 * Decides whether the quick-login entry is offered for a stored account, using its login type, its
 * account type string and a JSON extra string. The extra is read for its is_from_ticket_login and
 * is_remember flags with optBoolean, and malformed JSON is logged and counts as false;
 * shouldShowQuickLogin combines the other checks.
 */
package com.netease.mpay.login;

import android.text.TextUtils;

import com.netease.mpay.Logger2;

import org.json.JSONObject;

public abstract class LoginTypeUtils {

	public static boolean shouldShowQuickLogin(int loginType, String accountType, String accountExtra) {
		// 登录类型为17时总是显示快速登录
		if (17 == loginType) {
			return true;
		}
		// Example: extra {"is_remember":true} with account type "netease" gives true && !true =
		// false. A null extra fails isNotTicketLogin, so the answer is false.
		return isNotTicketLogin(accountExtra) && !isRememberedLogin(accountType, accountExtra);
	}

	public static boolean isNotTicketLogin(String accountExtra) {
		if (accountExtra == null) {
			return false;
		}
		return !isFromTicketLogin(accountExtra);
	}

	public static boolean isFromTicketLogin(String accountExtra) {
		if (accountExtra == null) {
			return false;
		}
		boolean isFromTicketLogin = false;
		try {
			JSONObject json = new JSONObject(accountExtra);
			isFromTicketLogin = json.optBoolean("is_from_ticket_login");
		} catch (Exception e) {
			Logger2.logException(e);
		}
		return isFromTicketLogin;
	}

	public static boolean isRememberedLogin(String accountType, String accountExtra) {
		if (isExternalAccount(accountType)) {
			return false;
		}
		if (accountExtra == null) {
			return false;
		}
		boolean isRemembered = false;
		try {
			JSONObject json = new JSONObject(accountExtra);
			isRemembered = json.optBoolean("is_remember");
		} catch (Exception e) {
			Logger2.logException(e);
		}
		return isRemembered;
	}

	public static boolean isExternalAccount(String accountType) {
		// Null, empty, "netease" and "external_netease" count as not external; any other non-empty
		// type is external, and then isRememberedLogin returns false without parsing the extra.
		return !TextUtils.isEmpty(accountType) && !"netease".equals(accountType) && !"external_netease".equals(accountType);
	}
}
