/*
 * Sends HTTP requests through HttpURLConnection, optionally resolving hosts through HttpDnsAgent
 * and forcing a cellular network. doRequest runs a fixed pipeline: buildBody, then prepareFetch
 * gets an EncryptedRequest whose headers are added later and may swap the URL for an HttpDNS
 * result, openConnection picks the default or a cellular network, applyRequestSettings and
 * applyHeaders configure the connection, writeBody sends any body, and readResponse collects
 * status, headers, content type and the open stream. The cellular path keeps its callback in the
 * connectivityManager and networkCallback fields, shared by all requests on this instance and
 * cleared by release. interceptRequest reuses the same pipeline for WebView requests.
 */
package com.netease.mpay.widget.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.webkit.WebResourceResponse;

import com.netease.mpay.Logger2;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.widget.ResultWaiter;
import com.netease.mpay.widget.encryption.CryptoHelper;
import com.netease.mpay.widget.encryption.EncryptedRequest;
import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;
import com.netease.ntunisdk.core.network.ResolveDnsResult;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HttpUrlConnectionClient extends BaseHttpClient {
    private ConnectivityManager connectivityManager = null;
    private ConnectivityManager.NetworkCallback networkCallback = null;

    /** Nothing to set up here: each request carries its own headers. */
    @Override
    protected void onInit(String useragent) {
    }

    /**
     * Unregisters any cellular network callback left by openMobileConnection once a request ends.
     */
    @Override
    protected void onRequestEnd() {
        release();
    }

    /** The base reports this with each call as its HttpDNS flag. */
    @Override
    public boolean shouldTrace(String url) {
        return isUsingHttpDns(url);
    }

    /**
     * Uses the same test as shouldTrace, so a URL is intercepted exactly when
     * HttpDnsAgent.isUsingHttpDns reports true for it.
     */
    @Override
    public boolean shouldIntercept(String url) {
        return isUsingHttpDns(url);
    }

    /**
     * Logs the agent version and the api argument, then initializes HttpDnsAgent with the
     * inherited context and sets its game id.
     */
    protected void initHttpDns(String api) {
        Logger2.d(String.format("initHttpDns: %s, %s", HttpDnsAgent.getVersion(), api));
        HttpDnsAgent.initHttpDns(context, api);
        HttpDnsAgent.setJfGameId(ServerConfig.sEmptyText);
    }

    public boolean isUsingHttpDns(String url) {
        return HttpDnsAgent.isUsingHttpDns(url);
    }

    @Override
    protected HttpResponse doRequest(HttpRequest request) throws IOException {
        // buildBody must run first: it fixes the URL, with its query for GET, which prepareFetch
        // may rewrite and openConnection then uses.
        HttpRequest.RequestBody2 requestBody = request.buildBody();
        FetchResult fetch = prepareFetch(request, requestBody);

        HttpURLConnection connection = openConnection(request, requestBody);
        // Settings and headers are applied before writeBody because HttpURLConnection no longer
        // accepts request properties once getOutputStream has connected it.
        applyRequestSettings(connection, request, fetch.dnsResult);
        applyHeaders(connection, request, fetch.encryptedBody);
        writeBody(connection, requestBody);
        // The response stream is left open for the caller to read.
        return readResponse(connection);
    }

    public boolean switchDnsMode(String dnsMode) {
        Logger2.d(String.format("switchDnsMode: %s", dnsMode));
        return HttpDnsAgent.switchDnsMode(context, dnsMode);
    }

    @Override
    public WebResourceResponse interceptRequest(HttpRequest request) {
        try {
            // Only retryable requests for HttpDNS URLs are fetched here, since prepareFetch
            // resolves DNS only for retryable requests; anything else returns null.
            if (request.retryable && isUsingHttpDns(request.url)) {
                HttpResponse response = doRequest(request);
                // The catch blocks below turn any exception, including an IOException from
                // doRequest, into a null result.
                WebResourceResponse webResourceResponse = new WebResourceResponse(
                        response.contentType,
                        response.encoding,
                        response.code,
                        response.message,
                        response.headers,
                        response.stream
                );
                return webResourceResponse;
            }
        } catch (IOException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return null;
    }

    private void applyRequestSettings(HttpURLConnection connection, HttpRequest request, ResolveDnsResult dnsResult) {
        // dnsResult is non-null only for retryable requests that HttpDnsAgent resolved in
        // prepareFetch.
        if (dnsResult != null) {
            dnsResult.wrap(connection);
        }
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setConnectTimeout(request.connectTimeout);
        connection.setReadTimeout(request.readTimeout);
        // Caching is off and input on for every request; output is enabled later by writeBody only
        // when there is a body.
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Method codes other than 0 and 1 keep HttpURLConnection's default method, GET.
        try {
            if (0 == request.method) {
                connection.setRequestMethod("GET");
            } else if (1 == request.method) {
                connection.setRequestMethod("POST");
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    private static class FetchResult {
        EncryptedRequest encryptedBody;
        ResolveDnsResult dnsResult;
    }

    private FetchResult prepareFetch(HttpRequest request, HttpRequest.RequestBody2 requestBody) {
        final FetchResult result = new FetchResult();
        // Runs before DNS resolution, so CryptoHelper sees the request's original URL.
        result.encryptedBody = CryptoHelper.encryptPayload(request.method, requestBody, request.headers);
        // Non-retryable requests skip HttpDNS; when resolution returns null the original URL is
        // kept as well.
        if (request.retryable) {
            ResolveDnsResult dnsResult = HttpDnsAgent.resolveDnsResult(requestBody.url);
            result.dnsResult = dnsResult;
            if (dnsResult != null) {
                requestBody.url = dnsResult.url;
            }
        }
        Logger2.d("\n\nfetch: " + requestBody.url);
        return result;
    }

    private void applyHeaders(HttpURLConnection connection, HttpRequest request, EncryptedRequest encryption) {
        StringBuilder builder = new StringBuilder("\n\nfetch: headers:");
        // Request headers go first and encryption headers after; addRequestProperty keeps both
        // values when a name repeats.
        appendHeaders(connection, request.headers, builder);
        if (encryption != null) {
            appendHeaders(connection, encryption.getHeaders(), builder);
        }
        Logger2.d(builder.toString());
    }

    /**
     * Unregistering also ends the network request made by requestNetwork; both fields are then
     * cleared, so a second call does nothing.
     */
    protected void release() {
        if (null != connectivityManager && null != networkCallback) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
        connectivityManager = null;
        networkCallback = null;
    }

    public boolean isMobileNetwork() {
        return true;
    }

    private HttpURLConnection openConnection(HttpRequest request, HttpRequest.RequestBody2 requestBody) throws IOException {
        HttpURLConnection connection = null;
        // A MobileNetwork request never falls back to the default network: with a null context or
        // no cellular connection, HttpException is thrown.
        if (request.isMobileNetwork()) {
            if (isMobileNetwork() && context != null) {
                connection = openMobileConnection(context, requestBody.url);
            }
            if (connection == null) {
                throw new HttpException();
            }
        } else {
            connection = (HttpURLConnection) new URL(requestBody.url).openConnection();
        }

        return connection;
    }

    // Requests a cellular network and waits up to 5 seconds for a connection on it.
    private HttpURLConnection openMobileConnection(Context context, String url) {
        // Each callback below hands its outcome to this waiter, and the calling thread blocks on
        // it in waitForResult.
        final ResultWaiter waiter = new ResultWaiter().setTimeout(5000L);
        // Removing Wi-Fi and requiring cellular transport makes the connection use mobile data
        // even when Wi-Fi is the default.
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .removeTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        // Kept in fields rather than locals so release can unregister the callback after the
        // request finishes.
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // Network.openConnection binds the connection to the granted cellular network; a
                // failure passes null to the waiter.
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) network.openConnection(new URL(url));
                } catch (Exception e) {
                    Logger2.logException(e);
                }
                waiter.setResult(connection);
            }

            // A network that is about to go, is lost or never becomes available yields null, which
            // openConnection turns into HttpException.
            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
                waiter.setResult(null);
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                waiter.setResult(null);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                waiter.setResult(null);
            }
        };
        try {
            // If requestNetwork throws, null is returned at once without waiting.
            connectivityManager.requestNetwork(networkRequest, networkCallback);
        } catch (Exception e) {
            Logger2.logException(e);
            return null;
        }
        waiter.waitForResult();
        // Only connections or null are ever set on this waiter, so the cast cannot fail.
        return (HttpURLConnection) waiter.getResult();
    }

    private void appendHeaders(HttpURLConnection connection, Map headers, StringBuilder logBuilder) {
        if (headers != null && !headers.isEmpty()) {
            // A header that throws IllegalArgumentException is logged, left out of the debug line,
            // and the loop continues with the next one.
            for (Map.Entry<String, String> header : (Set<Map.Entry>)headers.entrySet()) {
                try {
                    connection.addRequestProperty(header.getKey(), header.getValue());
                    logBuilder.append("\n");
                    logBuilder.append("  ");
                    logBuilder.append(header.getKey());
                    logBuilder.append(": ");
                    logBuilder.append(header.getValue());
                } catch (IllegalArgumentException ex) {
                    Logger2.logException(ex);
                }
            }
        }
    }

    private void writeBody(HttpURLConnection connection, HttpRequest.RequestBody2 requestBody) throws IOException {
        // A null body, as for GET or a POST without params, sends nothing and leaves output
        // disabled.
        if (requestBody.body == null) {
            return;
        }
        Logger2.d("\n\nfetch: post_data: " + new String(requestBody.body));
        // setDoOutput must come before getOutputStream, which opens the connection; the stream is
        // closed in finally even if the write fails.
        connection.setDoOutput(true);
        DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
        try {
            outStream.write(requestBody.body);
        } finally {
            outStream.close();
        }
    }

    private HttpResponse readResponse(HttpURLConnection connection) throws IOException {
        HttpResponse response = new HttpResponse();
        // getResponseCode sends the request if it is not yet sent and returns -1 when the reply is
        // not valid HTTP.
        response.code = connection.getResponseCode();
        response.message = connection.getResponseMessage();
        Logger2.d(String.format(Locale.CHINA, "fetch resp: code = %d, reason = %s", response.code, response.message));
        if (response.code == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        response.headers = new HashMap();
        StringBuilder builder = new StringBuilder("\n\nfetch: resp_headers:");
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // For a header sent several times, getHeaderField returns only the last value, so the
            // map holds one value per name.
            String value = connection.getHeaderField(entry.getKey());
            response.headers.put(entry.getKey(), value);
            builder.append("\n").append("  ").append(entry.getKey()).append(": ").append(value);
        }
        Logger2.d(builder.toString());
        parseContentType(connection, response);
        try {
            // getInputStream throws for error statuses such as 404, so the error stream is used
            // instead; it can be null when there is no error body.
            response.stream = connection.getInputStream();
        } catch (IOException ex) {
            response.stream = connection.getErrorStream();
        }
        return response;
    }

    private void parseContentType(HttpURLConnection connection, HttpResponse response) {
        try {
            String contentType = connection.getContentType();
            if (null == contentType) {
                return;
            }
            // For "text/html; charset=utf-8", contentType becomes "text/html" and encoding becomes
            // "utf-8", with the "charset=" prefix removed.
            String[] parts = contentType.split(";");
            if (parts.length > 0) {
                response.contentType = parts[0].trim();
            }
            // Only the second segment is read as the charset; further parameters are ignored, and
            // a segment without a charset= prefix is stored as it is.
            if (parts.length > 1) {
                response.encoding = parts[1].trim().replaceFirst("(?i)^charset\\s*=\\s*", "");
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }
}
