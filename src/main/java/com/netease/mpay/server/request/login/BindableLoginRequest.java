/*
 * Builds request parameters for login requests that may carry an account binding: the bind fields,
 * when present, come first, and then each subclass appends its own through addSubclassParams.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public abstract class BindableLoginRequest extends LoginRequest {
	protected BindableLoginRequest(String identityName, String accountName) {
		super(identityName, accountName);
	}

	protected BindableLoginRequest(int method, String path) {
		super(method, path);
	}

	@Override
	protected void addParams(ArrayList params) {
		// Both bind fields are sent together or not at all.
		if (bindInfo != null) {
			params.add(new NameValuePair("bind_user_id", bindInfo.bindUserId));
			params.add(new NameValuePair("bind_token", bindInfo.bindToken));
		}
		addSubclassParams(params);
	}

	abstract void addSubclassParams(ArrayList<NameValuePair> params);
}
