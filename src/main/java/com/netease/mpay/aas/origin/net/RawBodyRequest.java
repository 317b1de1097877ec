/*
 * HttpRequest that sends a prepared string as the body in place of form parameters, which is how
 * JSON is posted. The parent gets null params. For method 1 the body is its UTF-8 bytes; for
 * method 0 the URL is rebuilt through buildUrl.
 */
package com.netease.mpay.aas.origin.net;

import android.text.TextUtils;

import com.netease.mpay.widget.net.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 平台上报的原始body为json，不是表单
 */
public class RawBodyRequest extends HttpRequest {

    private String body;

    public RawBodyRequest(int method, String url, HashMap headers, String body) {
        super(method, url, headers, null);
        this.body = body;
    }

    @Override
    protected HttpRequest.RequestBody2 buildBody() throws UnsupportedEncodingException {
        HttpRequest.RequestBody2 rb = new HttpRequest.RequestBody2();
        rb.url = this.url;
        // A null or empty body, and methods other than 0 or 1, send no body at all.
        rb.body = null;
        if (this.method == 1) {
            if (!TextUtils.isEmpty(this.body)) {
                rb.body = this.body.getBytes("UTF-8");
            }
        } else if (this.method == 0) {
            rb.url = buildUrl();// GET将请求参数置于URL
        }
        return rb;
    }
}
