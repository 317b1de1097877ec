/*
 * Queries the HTTP DNS service for one domain's IPv4 addresses and parses the JSON reply.
 * fetchHostAddress() sends a GET to the anycast IP, builds an HttpDnsResponse from the body,
 * rejects unusable replies and shuffles the addresses; HttpDnsResponse does the parsing and drops
 * entries that fail its IPv4 check.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import android.text.TextUtils;

import com.netease.ntunisdk.core.httpdns.Consts;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpDnsHandler {

    public HttpDnsResponse fetchHostAddress(String anycastIp, String domain, String jfGameId) {
        byte[] response;
        HttpDnsResponse httpDnsResponse;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("AUTH-PROJECT", "mpay");
        headers.put("AUTH-TOKEN", "YOUR_AUTH_TOKEN");
        if (!TextUtils.isEmpty(jfGameId)) {
            headers.put("X-NTES-PROJECT", jfGameId);
        }
        ArrayList<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("domain", domain));

        try {
            // The request targets the anycast IP directly; the ResolveDnsResult pairs that IP with
            // the service host name, as resolve() in HttpDns does for cached hosts. Both timeouts
            // are 3000.
            UrlRequest request = new UrlRequest(UrlMethod.GET, "https://" + anycastIp + "/v2", headers, params, null, 3000, 3000);
            ResolveDnsResult resolveDnsResult = new ResolveDnsResult(true, null, Consts.DNS_SERVICE_HOST, anycastIp);
            UrlResponse urlResponse = FetchUrl.fetchUrl(request.setResolveDnsResult(resolveDnsResult));
            response = urlResponse.content;
            httpDnsResponse = new HttpDnsResponse(new String(response));
            // An empty address list or a reply for another domain gives null; a reply with no
            // domain field is accepted.
            if (null == httpDnsResponse.addrs || 0 >= httpDnsResponse.addrs.size()
                    || (!TextUtils.isEmpty(httpDnsResponse.domain) && !TextUtils.equals(domain, httpDnsResponse.domain))) {
                return null;
            }
            Logging.detail("======>>> HttpDnsResponse : " + httpDnsResponse.addrs);
        } catch (JSONException e) {
            Logging.logStacktrace(e);
            return null;
        } catch (Exception e) {
            Logging.logStacktrace(e);
            return null;
        }
        // Shuffling varies which address comes first between fetches.
        Collections.shuffle(httpDnsResponse.addrs);
        return httpDnsResponse;
    }

    public static final class HttpDnsResponse {
        public String domain;
        public int ttl;
        public ArrayList<String> addrs;

        public HttpDnsResponse(String jsonString) throws JSONException {
            try {
                // A top-level value that is not an object throws ClassCastException, and a missing
                // addrs array makes optJSONArray return null so the loop throws; both surface as
                // JSONException. A missing ttl becomes 0.
                JSONObject jsonObj = (JSONObject) (new JSONTokener(jsonString)).nextValue();
                this.domain = jsonObj.optString("domain");
                this.ttl = jsonObj.optInt("ttl");
                this.addrs = new ArrayList<>();
                JSONArray jsonArray = jsonObj.optJSONArray("addrs");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    String addr = jsonArray.getString(i);
                    if (isIpv4Address(addr)) {
                        this.addrs.add(addr);
                    }
                }
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            } catch (Exception e) {
                throw new JSONException(e.getMessage());
            }
        }

        public final boolean isIpv4Address(String addr) {
            return !TextUtils.isEmpty(addr) && 3 == addr.replaceAll("\\d", "").length();
        }
    }
}
