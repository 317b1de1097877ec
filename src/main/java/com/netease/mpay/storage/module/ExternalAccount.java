/*
 * Adds the outside party's identity to the extras kept from a login; AccountUtils.forType hands
 * out this class for external login types.
 */
package com.netease.mpay.storage.module;

import com.netease.mpay.server.response.LoginResp;

import java.util.HashMap;

/** The extras of an account of an outside login (types 5 and 6): who it is at the outside party. */
public class ExternalAccount extends AccountUtils {

    /**
     * Carries the user's id, source and token at the outside party, on top of the flags of
     * LoginInfoBuilder.
     */
    public static class ExternalLoginInfoBuilder extends LoginInfoBuilder {
        final String openUid;
        final String openAccountFrom;
        final String openToken;

        public ExternalLoginInfoBuilder(LoginResp resp, String openUid, String openAccountFrom, String openToken) {
            super(resp);
            this.openUid = openUid;
            this.openAccountFrom = openAccountFrom;
            this.openToken = openToken;
        }
    }

    @Override
    protected HashMap fromLoginInfo(LoginInfoBuilder builder) {
        HashMap map = super.fromLoginInfo(builder);
        // Any other builder gets only the flag and remember entries from the base class, with no
        // open_ keys.
        if (builder instanceof ExternalLoginInfoBuilder) {
            ExternalLoginInfoBuilder external = (ExternalLoginInfoBuilder) builder;
            map.put("open_uid", external.openUid);
            map.put("open_account_from", external.openAccountFrom);
            map.put("open_token", external.openToken);
        }
        return map;
    }
}
