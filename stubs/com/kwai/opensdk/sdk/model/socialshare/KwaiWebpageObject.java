/*
 * Stand-in for the Kwai (Kuaishou) open SDK, which is not part of this project and not served: see KwaiOpenAPI.
 */
package com.kwai.opensdk.sdk.model.socialshare;

/** A web page to share. */
public class KwaiWebpageObject {
    public String webpageUrl;
}
