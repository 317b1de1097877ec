/*
 * Describes one HTTP call: a method code (0 for GET, 1 for POST, matching
 * NetworkManager.HttpMethodParser), headers, timeouts, a network choice and an optional response
 * listener, all set through chainable setters. buildBody turns the request into a URL plus an
 * optional byte body, with params in the query for GET and as URL-encoded UTF-8 bytes in the body
 * for POST. fromWebRequest converts a WebView request into such a request, or returns null when it
 * is not a usable http(s) GET.
 */
package com.netease.mpay.widget.net;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;

import com.netease.mpay.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest extends BaseRequest {
    /**
     * Values other than 0 and 1 leave the URL without a query and the body null in buildBody.
     */
    protected int method;
    protected HashMap headers;

    protected ListenerHolder listenerHolder;

    protected int connectTimeout;
    protected int readTimeout;
    protected NetworkType networkType;

    public static enum NetworkType {
        DefaultNetwork,
        MobileNetwork
    }
    public HttpRequest(int method, String url, HashMap headers, ArrayList params) {
        super(url, params);
        this.method = method;
        this.headers = headers;

        // Defaults in milliseconds: 10 s to connect and 15 s to read.
        this.connectTimeout = 10000;
        this.readTimeout = 15000;
        this.listenerHolder = new ListenerHolder();
        this.networkType = NetworkType.DefaultNetwork;
    }

    public HttpRequest setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public HttpRequest setReadTimeout(int timeout) {
        this.readTimeout = timeout;
        return this;
    }

    public HttpRequest setNetworkType(NetworkType type) {
        // A null type falls back to DefaultNetwork, so this setter never stores null.
        this.networkType = (type == null) ? NetworkType.DefaultNetwork : type;
        return this;
    }

    public HttpRequest setListener(NetworkManager.ResponseListener listener) {
        // Recreates the holder if it is null, so the listener always has a place to go.
        if (this.listenerHolder == null) {
            this.listenerHolder = new ListenerHolder();
        }
        this.listenerHolder.setListener(listener);
        return this;
    }

    protected boolean isMobileNetwork() {
        return NetworkType.MobileNetwork == this.networkType;
    }


    /**
     * hasListener records that setListener was called, even with a null listener, which a null
     * check on listener alone could not tell.
     */
    protected static class ListenerHolder {
        boolean hasListener;
        NetworkManager.ResponseListener listener;

        ListenerHolder() {
            this.hasListener = false;
            this.listener = null;
        }


        ListenerHolder setListener(NetworkManager.ResponseListener listener_) {
            this.hasListener = true;
            this.listener = listener_;
            return this;
        }

    }

    public static class RequestBody2 {
        public String url;
        public byte[] body;
    }

    protected RequestBody2 buildBody() throws UnsupportedEncodingException {
        final RequestBody2 body = new RequestBody2();
        body.url = url;
        body.body = null;
        // 1 is POST: params go into the body; 0 is GET: params go into the URL
        if (this.method == 1 && this.params != null && this.params.size() > 0) {
            // A POST with no params skips this and keeps a null body.
            body.body = ParamUtils.encodeParams(this.params, "UTF-8").getBytes("UTF-8");
        } else if (this.method == 0) {
            body.url = this.buildUrl();
        }
        return body;
    }

    public static HttpRequest fromWebRequest(WebResourceRequest webResourceRequest) {
        try {
            String url = webResourceRequest.getUrl().toString().trim();
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            int nmMethod = NetworkManager.HttpMethodParser.parseMethod(webResourceRequest.getMethod());
            // Only GET is converted; POST and unknown methods (parse result 1 or -1) return null.
            if (nmMethod != 0) {
                Logger2.d("not support HttpDNS in webview for " + webResourceRequest.getMethod());
                return null;
            }
            String scheme = webResourceRequest.getUrl().getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return null;
            }
            Map _headers = webResourceRequest.getRequestHeaders();
            // An empty header map becomes null; a non-empty one is copied into a new HashMap.
            HashMap headers = (_headers != null && _headers.size() > 0) ? new HashMap(_headers) : null;
            // Params stay null because any query string is already part of the URL.
            return new HttpRequest(nmMethod, webResourceRequest.getUrl().toString(), headers, null);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return null;
    }
}
