/*
 * Stand-in for the Kwai (Kuaishou) open SDK, which is not part of this project and not served: see KwaiOpenAPI.
 */
package com.kwai.opensdk.sdk.model.socialshare;

import com.kwai.opensdk.sdk.model.base.BaseReq;

import java.util.ArrayList;

public class ShareMessage {
    /** Sends a message through the Kuaishou app. */
    public static class Req extends BaseReq {
        public KwaiMediaMessage message;

        @Override
        public ArrayList<String> getUris() {
            ArrayList<String> uris = new ArrayList<>();
            if (message.mediaObject instanceof KwaiWebpageObject) {
                uris.add(((KwaiWebpageObject) message.mediaObject).webpageUrl);
            }
            return uris;
        }
    }
}
