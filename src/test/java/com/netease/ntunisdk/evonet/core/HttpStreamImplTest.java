package com.netease.ntunisdk.evonet.core;

import static org.junit.Assert.assertEquals;

import com.netease.ntunisdk.core.httpdns.Consts;
import com.netease.ntunisdk.core.httpdns.dns.HttpDns;
import com.netease.ntunisdk.evonet.Code;
import com.netease.ntunisdk.evonet.NetMethod;
import com.netease.ntunisdk.evonet.StreamResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import localserver.LocalServer;

/** A stream request whose domain cannot be reached goes on through the fallback domain of the server list. */
@RunWith(RobolectricTestRunner.class)
public class HttpStreamImplTest {
    @Test
    public void unreachableDomainFallsBack() throws Exception {
        LocalServer server = pingServer("{\"svc.evonet.example\":[\"nowhere.evonet.example\",\"localhost\"]}");
        String port = server.url().split(":")[2];

        StreamResponse response = new HttpStreamImpl(new HttpImpl())
                .connectStream(NetMethod.GET, "http://svc.evonet.example:" + port + "/ping", null, null, 3000, 3000, false);
        assertEquals(Code.OK, response.code);
        assertEquals(200, response.httpCode);
        assertEquals("{\"pong\":\"localhost:" + port + "\"}", read(response.bodyStream));
        response.close();
        assertEquals("FALLBACK_DOMAIN", SDKContext.getInstance().getDomainInfo("http://svc.evonet.example/").getStatusName());

        // an unreachable domain without fallbacks gives the connection's failure
        assertEquals(Code.IO, new HttpStreamImpl(new HttpImpl())
                .connectStream(NetMethod.GET, "http://other.evonet.example:" + port + "/ping", null, null, 3000, 3000, false).code);
        server.stop();
    }

    @Test
    public void failedFallbackGoesOnAtTheDomainsAddress() throws Exception {
        // HTTP DNS has no address for the domain at the first lookup, and 127.0.0.1 at the next
        LocalServer dnsServer = new LocalServer(LocalServer.localhostSsl());
        dnsServer.on("/v2", r -> LocalServer.Response.json(200, dnsServer.requests().size() == 1 ? "{\"addrs\":[]}"
                : "{\"ttl\":600,\"addrs\":[\"127.0.0.1\"]}"));
        Consts.DNS_SERVICE_HOST = "localhost";
        HttpDns dns = HttpDns.getInstance();
        dns.init(RuntimeEnvironment.getApplication());
        dns.anycastIp = dnsServer.url().substring("https://".length());
        dns.anycastIpUpdated = true;
        LocalServer server = pingServer("{\"ip.evonet.example\":[\"nowhere.evonet.example\"]}");
        String port = server.url().split(":")[2];

        // the fallback domain fails, and the retry goes to the address under the domain's name
        StreamResponse response = new HttpStreamImpl(new HttpImpl())
                .connectStream(NetMethod.GET, "http://ip.evonet.example:" + port + "/ping", null, null, 3000, 3000, false);
        assertEquals(Code.OK, response.code);
        assertEquals("{\"pong\":\"ip.evonet.example\"}", read(response.bodyStream));
        response.close();
        server.stop();
        dnsServer.stop();
    }

    /** A server that answers /ping with the Host it was asked for, and gives the server list with these fallback domains. */
    private static LocalServer pingServer(String domains) throws Exception {
        LocalServer server = new LocalServer()
                .on("/server_list", r -> LocalServer.Response.json(200, "{\"domains\":" + domains + "}"))
                .on("/ping", r -> LocalServer.Response.json(200, "{\"pong\":\"" + r.headers.getFirst("Host") + "\"}"));
        DomainManager.SERVER_LIST_URL = server.url() + "/server_list";
        return server;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
