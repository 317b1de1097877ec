/*
 * Fetches the list of HTTP DNS anycast IPs from an entry URL and picks one at random. The body is
 * Base64 text wrapping JSON, and only the "mainland" array is read; any failure or an empty array
 * returns null, which leaves the caller's current anycast IP in place.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;
import com.netease.ntunisdk.core.security.Base64;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDnsServer {
    public String fetchAnycastIp(String entryUrl) {
        String anycastIp = null;
        try {
            byte[] response;
            UrlRequest request = new UrlRequest(UrlMethod.GET, entryUrl, null, null, null, 3000, 3000);
            UrlResponse urlResponse = FetchUrl.fetchUrl(request);
            response = urlResponse.content;

            // the response body is base64 encoded json
            String dnsProviders = new String(response);
            JSONObject jsonObj = new JSONObject(new String(Base64.decode(dnsProviders, 0)));
            JSONArray ips = jsonObj.getJSONArray("mainland");
            ArrayList<String> anycastIps = new ArrayList<>(ips.length());
            for (int i = 0; i < ips.length(); ++i) {
                anycastIps.add(ips.getString(i));
            }

            if (anycastIps.size() > 0) {
                // The random choice spreads clients over the listed IPs, e.g. with three entries
                // each of index 0, 1 or 2 has an equal chance.
                anycastIp = anycastIps.get(new Random().nextInt(anycastIps.size()));
            }
        } catch (JSONException e) {
            Logging.logStacktrace(e);
        } catch (Exception e) {
            Logging.logStacktrace(e);
        }
        return anycastIp;
    }
}
