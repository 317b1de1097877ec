/*
 * Stand-in for the Kwai (Kuaishou) open SDK, which is not part of this project and not served: see KwaiOpenAPI.
 */
package com.kwai.opensdk.sdk.model.postshare;

import com.kwai.opensdk.sdk.model.base.BaseReq;

import java.util.ArrayList;

public class MultiPictureEdit {
    /** Opens the Kuaishou app's editor on the media. */
    public static class Req extends BaseReq {
        public PostShareMediaInfo mediaInfo;

        @Override
        public ArrayList<String> getUris() {
            return mediaInfo.mMultiMediaAssets;
        }
    }
}
