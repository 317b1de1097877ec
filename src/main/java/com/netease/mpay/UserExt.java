/*
 * A User that also carries a displayName, taken from tokenId or from clientUsername depending on
 * the source.
 */
package com.netease.mpay;

import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.response.LoginResp;

public class UserExt extends User {

    public UserExt(LoginResp res) {
        super(res);
        displayName = res.tokenId;
    }

    public UserExt(LoginResult2 res) {
        super(res);
        displayName = res.clientUsername;
    }

    public String displayName;
}
