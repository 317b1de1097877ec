package com.netease.epay.sdk.base.network;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Puts an SDK request's parameters on the call: a POST sends them as its JSON body, any other request as the url's
 * "params" suffix.
 */
public class UrlSuffixInterceptor implements Interceptor {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!(request.tag() instanceof EpayNetRequest)) {
            return chain.proceed(request);
        }
        EpayNetRequest epayRequest = (EpayNetRequest) request.tag();
        String params = epayRequest.params().toString();
        if (epayRequest.isPost) {
            request = request.newBuilder().post(RequestBody.create(JSON, params)).build();
        } else {
            HttpUrl url = request.url().newBuilder().addQueryParameter("params", params).build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
