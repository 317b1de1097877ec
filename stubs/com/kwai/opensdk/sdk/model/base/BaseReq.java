/*
 * Stand-in for the Kwai (Kuaishou) open SDK, which is not part of this project and not served: see KwaiOpenAPI.
 */
package com.kwai.opensdk.sdk.model.base;

import java.util.ArrayList;

/** A request to the Kuaishou app: the apps it may go to ("kwai_app", "nebula_app"), in order. */
public abstract class BaseReq {
    public String sessionId;
    public String transaction;
    private String[] platforms = {"kwai_app", "nebula_app"};

    public void setPlatformArray(String[] platforms) {
        this.platforms = platforms;
    }

    public String[] getPlatformArray() {
        return platforms;
    }

    /** The request's content, the media URIs the app is to open. */
    public abstract ArrayList<String> getUris();
}
