/*
 * Exercises HttpClient.startRequest and sendSilentRequest against local servers, checking what
 * reaches the wire and what the callbacks receive. One test reads headers, parameters and the
 * main-thread delivery of a parsed IdentityData. One feeds bodies that fail to parse, to count
 * retries. One answers HTTP 502 while a card flow is active. One turns a silent answer into a
 * String with a custom convertor. Each test points the SDK base URL at its own server through
 * SdkConfig, directly or via Epay.server, and stops that server at the end.
 */
package com.netease.epay.sdk.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.Epay;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.EpayServer;
import localserver.LocalServer;

/** The epay HTTP client: parameters, common headers, typed answers on the UI thread, the one retry of a bad body. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    @Test
    public void requestCarriesHeadersAndItsAnswerComesParsedOnTheUiThread() throws Exception {
        EpayServer server = Epay.server();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The trace id is global state, and the request must carry it as the X-EPay-Tid header.
        BaseData.traceId = "trace-1";
        List<Object> got = new ArrayList<>();
        JSONObject params = new JSONObject().put("sceneType", "test");
        HttpClient.startRequest("get_identity_info.htm", params, false, activity, new NetCallback<IdentityData>() {
            @Override
            public void success(FragmentActivity ignored, IdentityData data) {
                // Records whether success ran on the main looper, then the parsed true name, then
                // the callback's own clientRequestId. That id must equal the request-id header the
                // server saw.
                got.add(Looper.myLooper() == Looper.getMainLooper());
                got.add(data.identityInfo.trueName);
                got.add(clientRequestId);
            }
        });
        Epay.await(() -> !got.isEmpty());
        assertEquals(true, got.get(0));
        assertEquals("张三", got.get(1));
        LocalServer.Request request = server.server.requests().get(0);
        assertEquals(got.get(2), request.headers.getFirst("request-id"));
        assertEquals("trace-1", request.headers.getFirst("X-EPay-Tid"));
        assertTrue(request.headers.getFirst("User-Agent").contains("epayAppId/com.netease.dhxy"));
        assertEquals("test", server.calls("get_identity_info.htm").get(0).getString("sceneType"));
        // the loading shown for the request is gone once it answered
        Epay.await(() -> activity.getSupportFragmentManager().findFragmentByTag("netLoading") == null);
        server.server.stop();
    }

    @Test
    public void badBodyIsRetriedOnceThenFailsAsFC0004() throws Exception {
        // The counter holds how many bad bodies remain, and getAndDecrement makes the server
        // answer "not json" while it is positive, then a success body. Starting at 1, request one
        // gets the bad body and request two gets success.
        AtomicInteger bad = new AtomicInteger(1);
        LocalServer server = new LocalServer().on("/sdk_api/v1/", request -> bad.getAndDecrement() > 0
                ? LocalServer.Response.json(200, "not json")
                : LocalServer.Response.json(200, "{\"retcode\":\"000000\",\"retdesc\":\"ok\"}"));
        com.netease.epay.sdk.base.core.SdkConfig.setEpaySdkUrl(null, server.url() + "/sdk_api/v1/");
        List<String> codes = new ArrayList<>();
        NetCallback<Object> callback = new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object response) {
                codes.add("000000");
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                codes.add(response.retcode);
                return true;
            }
        };
        HttpClient.startRequest("a.htm", new JSONObject(), false, null, callback);
        Epay.await(() -> !codes.isEmpty());
        assertEquals("000000", codes.get(0));
        // One bad body plus one retry makes two requests, and the retry carries a fresh request-id
        // instead of reusing the first.
        assertEquals(2, server.requests().size());
        String first = server.requests().get(0).headers.getFirst("request-id");
        assertNotEquals(first, server.requests().get(1).headers.getFirst("request-id"));

        // With two bad bodies, requests three and four both get "not json", giving four in total.
        // The client then reports FC0004 rather than trying a third time.
        bad.set(2);
        codes.clear();
        HttpClient.startRequest("a.htm", new JSONObject(), false, null, callback);
        Epay.await(() -> !codes.isEmpty());
        assertEquals("FC0004", codes.get(0));
        assertEquals(4, server.requests().size());
        server.stop();
    }

    @Test
    public void httpErrorIsFC0003AndAFlowSendsItsCrossId() throws Exception {
        // Every path answers 502 with an empty JSON object, so the failure comes from the status
        // and not from the body.
        LocalServer server = new LocalServer().on("/", request -> LocalServer.Response.json(502, "{}"));
        com.netease.epay.sdk.base.core.SdkConfig.setEpaySdkUrl(null, server.url() + "/");
        // The card flow is routed first so that the request below is made while a flow is active,
        // which the X-CrosId check relies on.
        ControllerRouter.route("card", Robolectric.buildActivity(FragmentActivity.class).setup().get(), new JSONObject(), null);
        List<NewBaseResponse> failures = new ArrayList<>();
        HttpClient.startRequest("b.htm", new JSONObject(), true, null, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object response) {
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                failures.add(response);
                return true;
            }
        });
        Epay.await(() -> !failures.isEmpty());
        // An HTTP error maps to FC0003, and its description ends with the status code. Exactly one
        // request is made, so a bad status is not retried the way a bad body is.
        assertEquals("FC0003", failures.get(0).retcode);
        assertTrue(failures.get(0).retdesc.endsWith("502"));
        assertEquals(1, server.requests().size());
        assertNotNull(server.requests().get(0).headers.getFirst("X-CrosId"));
        assertEquals("POST", server.requests().get(0).method);
        // Sends the card flow an end event so that the flow routed above does not stay open.
        ControllerRouter.getController("card").deal(new com.netease.epay.sdk.base.event.BaseEvent("FC0000", "end", null));
        server.stop();
    }

    @Test
    public void silentRequestConvertsTheBody() throws Exception {
        EpayServer server = Epay.server();
        List<String> got = new ArrayList<>();
        HttpClient.sendSilentRequest(null, new EpayNetRequest("send_risk_pre_pay.htm", true, new JSONObject(), null),
                new SilentCallback<String>() {
                    @Override
                    public Convertor<String> responseConvertor() {
                        // The convertor reduces the raw body to its retcode, so onSuccess receives
                        // a String such as 000000 rather than a parsed response.
                        return body -> new JSONObject(body).getString("retcode");
                    }

                    @Override
                    public void onSuccess(String result) {
                        got.add(result);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        got.add(code);
                    }
                });
        Epay.await(() -> !got.isEmpty());
        assertEquals("000000", got.get(0));
        server.server.stop();
    }
}
