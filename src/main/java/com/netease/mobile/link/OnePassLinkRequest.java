/*
 * Builds the one-pass link call: the user's and the scene's parameters plus the two one-pass
 * tokens go to the onepass_link path, and the answer becomes a LinkResult holding the linked
 * phone.
 */
package com.netease.mobile.link;

import java.util.ArrayList;

import org.json.JSONObject;

/** Links the device's own phone with the one-pass login's tokens ({"mobile"}). */
public final class OnePassLinkRequest extends ApiRequest {
    private final UserInfo.Credentials user;
    private final String ydToken;
    private final String accessToken;
    private final String scene;

    public OnePassLinkRequest(UserInfo.Credentials user, String ydToken, String accessToken, String scene) {
        super(1, "/api/bind_mobile/v3/client/onepass_link");
        this.user = user;
        this.ydToken = ydToken;
        this.accessToken = accessToken;
        this.scene = scene;
    }

    @Override
    public ArrayList<RequestParam> buildParams() {
        // The tokens are appended after the shared user and scene parameters that userParams
        // builds.
        ArrayList<RequestParam> params = userParams(user, scene);
        params.add(new RequestParam("yd_token", ydToken));
        params.add(new RequestParam("access_token", accessToken));
        return params;
    }

    @Override
    public Object parseResponse(JSONObject response) {
        LinkResult result = new LinkResult();
        // optString gives an empty string, not null, when the answer has no mobile.
        result.data = response.optString("mobile");
        return result;
    }
}
