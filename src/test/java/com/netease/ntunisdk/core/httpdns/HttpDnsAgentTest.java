package com.netease.ntunisdk.core.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;


import localserver.LocalServer;

/** A request that fails on the system DNS moves to the addresses HTTP DNS gives for its host, one after another. */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsAgentTest {
    private LocalServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void failedHostMovesToHttpDnsAddresses() throws Exception {
        // the entry lists the anycast server; the anycast server gives two addresses for the game's host
        server = new LocalServer(LocalServer.localhostSsl());
        String anycast = server.url().substring("https://".length());
        server.on("/providers", r -> new LocalServer.Response(200, "text/plain", Base64.encode(
                new JSONObject().put("mainland", new JSONArray().put(anycast)).toString()
                        .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        server.on("/v2", r -> LocalServer.Response.json(200, new JSONObject().put("domain", r.params.get("domain"))
                .put("ttl", 600).put("addrs", new JSONArray().put("127.0.0.1").put("127.0.0.2")).toString()));
        server.on("/api", r -> LocalServer.Response.json(200, "{\"host\":\"" + r.headers.getFirst("Host") + "\"}"));
        Consts.HTTP_DNS_ENTRY_URL = server.url() + "/providers";
        Consts.DNS_SERVICE_HOST = "localhost";
        Context context = RuntimeEnvironment.getApplication();
        String url = "https://localhost:" + anycast.split(":")[1] + "/api/ping";

        HttpDnsAgent.initHttpDns(context, url);
        assertFalse(HttpDnsAgent.isUsingHttpDns(url));
        assertTrue(HttpDnsAgent.switchDnsMode(context, url));
        assertEquals("localhost", server.requests().get(1).params.get("domain"));
        Set<String> used = new HashSet<>();
        used.add(fetchIfLoopback(url));

        // on each further failure the next address, until there is none
        assertTrue(HttpDnsAgent.switchDnsMode(context, url));
        used.add(fetchIfLoopback(url));
        assertEquals(new HashSet<>(Arrays.asList("127.0.0.1", "127.0.0.2")), used);
        assertFalse(HttpDnsAgent.switchDnsMode(context, url));
        assertNull(HttpDnsAgent.resolveDnsResult("https://other.example/"));
    }

    /** The address in use; the server listens on 127.0.0.1, where the request must reach it under its host name. */
    private static String fetchIfLoopback(String url) throws Exception {
        String ip = HttpDnsAgent.getUsingReqIp(url);
        if ("127.0.0.1".equals(ip)) {
            String answer = new String(FetchUrl.fetchUrl(new UrlRequest(UrlMethod.GET, url, null, null, null, 3000, 3000)
                    .setResolveDnsResult(HttpDnsAgent.resolveDnsResult(url))).content, StandardCharsets.UTF_8);
            assertTrue(answer, answer.contains("\"host\":\"localhost"));
        }
        return ip;
    }
}
