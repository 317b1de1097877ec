/*
 * Stand-in for the Kwai (Kuaishou) open SDK, which is not part of this project and not served: see KwaiOpenAPI.
 */
package com.kwai.opensdk.sdk.model.postshare;

import java.util.ArrayList;

/** The media of a post: content URIs, and its tag. */
public class PostShareMediaInfo {
    public ArrayList<String> mMultiMediaAssets = new ArrayList<>();
    public String mTag;
}
