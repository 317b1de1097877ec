/*
 * Holds a target URL, a parameter list and a retryable flag that starts true; buildUrl appends the
 * URL-encoded parameters as a query string.
 */
package com.netease.mpay.widget.net;

import java.util.ArrayList;

public class BaseRequest  {
    protected String url;
    protected ArrayList params;

    protected boolean retryable;

    public BaseRequest(String url, ArrayList params) {
        this.url = url;
        this.params = params;
        this.retryable = true;
    }

    public BaseRequest setRetryable(boolean retryable) {
        this.retryable = retryable;
        return this;
    }

    protected String buildUrl() {
        StringBuilder sb = new StringBuilder(url);

        if (this.params != null && this.params.size() > 0) {
            // Joins with & when a query already exists, so "a?x=1" plus y=2 gives "a?x=1&y=2";
            // null or empty params return the URL unchanged.
            sb.append(url.contains("?") ? "&" : "?");
            sb.append(ParamUtils.encodeParams(this.params));
        }
        return sb.toString();
    }
}
