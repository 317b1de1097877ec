/*
 * Opens a streaming HTTP connection and, when it fails, walks a failover sequence before giving
 * up. The sequence goes from direct IP access to fallback domains and then to best IP or Local
 * DNS. The public connectStream delegates to the private overload, which rewrites the URL and
 * connection for the current DomainInfo state, sends headers and body, and returns a
 * StreamResponse that keeps the live connection. Each exception is mapped to a stream error code
 * and passed to handleStreamException. That method may call handleFailoverStrategyStream, which
 * changes the shared DomainInfo state and re-enters connectStream through retryConnectStream with
 * retryCount one higher. A failure on a retry re-enters this same chain, so each attempt sees the
 * state left by the previous one.
 */
package com.netease.ntunisdk.evonet.core;

import android.text.TextUtils;

import com.netease.ntunisdk.evonet.Code;
import com.netease.ntunisdk.evonet.NetMethod;
import com.netease.ntunisdk.evonet.StreamResponse;
import com.netease.ntunisdk.evonet.base.Logger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * 流式连接处理：connectStream 发起连接、异常处理及容灾重试
 */
public class HttpStreamImpl {

    /**
     * Opens the underlying HttpURLConnection for every attempt, retries included.
     */
    private final HttpImpl httpImpl;

    public HttpStreamImpl(HttpImpl httpImpl) {
        this.httpImpl = httpImpl;
    }

    /**
     * Starts with no DomainInfo and retryCount 0, so the first attempt uses whatever state
     * SDKContext already holds for the URL.
     */
    public StreamResponse connectStream(NetMethod method, String url, Map<String, String> headers, byte[] body,
                                        int connectTimeout, int readTimeout, boolean followRedirects) {
        return connectStream(method, url, null, headers, body, connectTimeout, readTimeout, followRedirects, 0);
    }

    private StreamResponse connectStream(NetMethod method, String url, DomainInfo domainInfo,
                                         Map<String, String> headers, byte[] body, int connectTimeout, int readTimeout,
                                         boolean followRedirects, int retryCount) {
        // Non-positive timeouts become 5000 ms, for example 0 or -1 becomes 5000. The adjusted
        // values are also the ones passed on to every retry.
        if (connectTimeout <= 0) {
            connectTimeout = 5000;
        }
        if (readTimeout <= 0) {
            readTimeout = 5000;
        }
        // This lookup can still leave domainInfo null, which is why the logging and failover code
        // below check for null.
        if (domainInfo == null) {
            domainInfo = SDKContext.getInstance().getDomainInfo(url);
        }

        String requestUrl = url;
        HttpURLConnection conn = null;
        try {
            // The URL is rewritten from the domain state, such as an IP or fallback host. An empty
            // result falls back to the original URL.
            requestUrl = DomainManager.getInstance().wrapperUrl(url, domainInfo);
            if (TextUtils.isEmpty(requestUrl)) {
                requestUrl = url;
            }

            String statusName = domainInfo != null ? domainInfo.getStatusName() : "null";
            Logger.d(String.format("stream request: %s (重试: %d, 状态: %s)", requestUrl, retryCount, statusName));
            conn = httpImpl.openConnection(requestUrl, connectTimeout, readTimeout);
            conn.setInstanceFollowRedirects(followRedirects);
            conn.setRequestMethod(method.value);
            // This runs before the caller's headers are added. Because addRequestProperty appends
            // rather than replaces, caller headers add values beside anything set here instead of
            // overriding it.
            DomainManager.getInstance().wrapperConnection(requestUrl, conn, domainInfo);
            Logger.d("stream diagnostic before headers: url=" + requestUrl
                    + ", method=" + method.value
                    + ", retryCount=" + retryCount
                    + ", followRedirects=" + followRedirects
             + ", domain=" + (domainInfo == null ? "null" : domainInfo.getDomain())
             + ", status=" + (domainInfo == null ? "null" : domainInfo.getStatusName())
             + ", activeIp=" + (domainInfo == null ? "null" : domainInfo.getCurrentActiveIp())
             + ", fallback=" + (domainInfo == null ? "null" : domainInfo.getCurrentFallbackDomain())
             + ", Host=" + conn.getRequestProperty("host"));

            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    conn.addRequestProperty(key, headers.get(key));
                }
            }
            Logger.d("stream diagnostic after headers: url=" + requestUrl
                    + ", headerKeys=" + (headers == null ? "null" : headers.keySet())
                    + ", Host=" + conn.getRequestProperty("host")
                    + ", User-Agent=" + conn.getRequestProperty("User-Agent")
                    + ", Referer=" + conn.getRequestProperty("Referer")
                    + ", Accept=" + conn.getRequestProperty("Accept")
                    + ", Range=" + conn.getRequestProperty("Range"));

            // An empty or null body sends no output. setDoOutput must come before getOutputStream,
            // which is fetched twice here and not closed.
            if (body != null && body.length > 0) {
                conn.setDoOutput(true);
                conn.getOutputStream().write(body);
                conn.getOutputStream().flush();
            }

            Logger.d("stream diagnostic before response: url=" + requestUrl
                    + ", Host=" + conn.getRequestProperty("host")
                    + ", contentEncoding=" + conn.getRequestProperty("Accept-Encoding")
                    + ", connection=" + conn.getRequestProperty("Connection"));

            // getResponseCode is the point where the request is actually sent and the status read.
            // Network failures from here on land in the catch blocks below.
            StreamResponse response = new StreamResponse(conn);
            response.httpCode = conn.getResponseCode();
            response.contentType = conn.getContentType();
            response.headers = conn.getHeaderFields();
            Logger.d("stream diagnostic response metadata: url=" + requestUrl
                    + ", httpCode=" + response.httpCode
                    + ", contentType=" + response.contentType
                    + ", contentLength=" + conn.getContentLength()
                    + ", responseHeaders=" + response.headers);
            // Code 0 means the transport succeeded even when httpCode is 4xx or 5xx, so callers
            // must check httpCode separately.
            response.code = 0;
            // A missing response message is not fatal and leaves message unset.
            try {
                response.message = conn.getResponseMessage();
            } catch (IOException ignored) {
            }
            // For status 400 and above, getInputStream would throw, so the error stream is used.
            // getErrorStream may return null when the server sent no body.
            response.bodyStream = response.httpCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // The connection is not disconnected on success. The returned StreamResponse holds it,
            // and the caller reads bodyStream from it.
            return response;
        } catch (SocketTimeoutException e) {
            return handleStreamException(e, -3, method, url, domainInfo, headers,
                    body, connectTimeout, readTimeout, followRedirects, retryCount, conn);
        } catch (SSLException e) {
            return handleStreamException(e, -4, method, url, domainInfo, headers, body,
                    connectTimeout, readTimeout, followRedirects, retryCount, conn);
        } catch (ConnectException e) {
            return handleStreamException(e, -1, method, url, domainInfo, headers,
                    body, connectTimeout, readTimeout, followRedirects, retryCount, conn);
        } catch (IOException e) {
            Logger.w("stream IOException diagnostic: originalUrl=" + url
                    + ", requestUrl=" + requestUrl
                    + ", method=" + (method == null ? "null" : method.value)
                    + ", retryCount=" + retryCount
                     + ", domain=" + (domainInfo == null ? "null" : domainInfo.getDomain())
                     + ", status=" + (domainInfo == null ? "null" : domainInfo.getStatusName())
                     + ", activeIp=" + (domainInfo == null ? "null" : domainInfo.getCurrentActiveIp())
                     + ", fallback=" + (domainInfo == null ? "null" : domainInfo.getCurrentFallbackDomain())
                     + ", Host=" + (conn == null ? "null" : conn.getRequestProperty("host"))
                     + ", error=" + e);
            return handleStreamException(e, -5, method, url, domainInfo, headers,
                    body, connectTimeout, readTimeout, followRedirects, retryCount, conn);
        } catch (Exception e) {
            return handleStreamException(e, -99, method, url, domainInfo, headers, body,
                    connectTimeout, readTimeout, followRedirects, retryCount, conn);
        }
    }

    /**
     * Returns either a successful retried response or an error response. The first catch through
     * here decides whether failover runs.
     */
    private StreamResponse handleStreamException(Throwable e, int errorCode, NetMethod method, String url,
                                                 DomainInfo domainInfo, Map<String, String> headers, byte[] body,
                                                 int connectTimeout, int readTimeout, boolean followRedirects,
                                                 int retryCount, HttpURLConnection conn) {
        Logger.logStackTrace(e);
        // Two codes are in play. failoverCode, derived from the exception, decides whether
        // failover runs, while errorCode is what the caller receives if no retry succeeds.
        int failoverCode = Code.convertExceptionCode(e);
        Logger.d("stream connectStream failed, streamCode=" + errorCode + ", failoverCode=" + failoverCode);
        // The failed connection is released before any retry opens a new one. Errors while
        // disconnecting are ignored.
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception ignored) {
            }
        }
        if (DomainManager.getInstance().checkNeedHandleFailover(failoverCode)) {
            Logger.d("stream start handleFailoverStrategy");
            StreamResponse failoverResponse = handleFailoverStrategyStream(method, url, domainInfo, headers, body,
                    connectTimeout, readTimeout, followRedirects, retryCount);
            if (failoverResponse != null) {
                return failoverResponse;
            }
        }
        // This is reached when failover does not apply or returns null. It also covers the case
        // where the state was switched without a retry, so the caller still gets the original
        // stream code.
        return StreamResponse.error(errorCode, e.getMessage(), e);
    }

    // ==================== 容灾处理 ====================

    private StreamResponse retryConnectStream(NetMethod method, String url, DomainInfo domainInfo,
                                              Map<String, String> headers, byte[] body, int connectTimeout,
                                              int readTimeout, boolean followRedirects, int retryCount) {
        // The original url is passed, not the rewritten one, so wrapperUrl derives the next target
        // from the updated domainInfo.
        return connectStream(method, url, domainInfo, headers, body, connectTimeout, readTimeout,
                followRedirects, retryCount + 1);
    }

    /**
     * Returns a retried response or null. Each branch changes domainInfo so that the next attempt
     * targets a different endpoint.
     */
    private StreamResponse handleFailoverStrategyStream(NetMethod method, String url, DomainInfo domainInfo,
                                                        Map<String, String> headers, byte[] body,
                                                        int connectTimeout, int readTimeout,
                                                        boolean followRedirects, int retryCount) {
        // ==================== 第1步: 原始域名异常 ====================
        if (domainInfo == null) {
            // The first failure can arrive with no DomainInfo, so one is created and direct IP
            // access is tried first.
            Logger.i(String.format("[流式容灾-步骤1] 初次失败，创建 DomainInfo (URL: %s)", url));
            domainInfo = SDKContext.getInstance().getOrCreateDomain(url);
            if (DomainManager.getInstance().lookupIps(url)) {
                if (domainInfo.switchToFirstIpDirect()) {
                    Logger.i(String.format("[流式容灾-步骤1] 切换到 IP 直连 (域名: %s, IP: %s)",
                            domainInfo.getDomain(), domainInfo.getCurrentActiveIp()));
                    return retryConnectStream(method, url, domainInfo, headers, body, connectTimeout, readTimeout,
                            followRedirects, retryCount);
                }
            }

            // This is reached when the IP lookup fails or no IP can be switched to. Fallback
            // domains are fetched before the next choice is made.
            Logger.i(String.format("[流式容灾-步骤1] 无可用 IP，等待 Fallback (域名: %s)", domainInfo.getDomain()));
            fetchFallbackAndSpeedTest(domainInfo);
            return tryFallbackOrBestIpStream(method, url, domainInfo, headers, body, connectTimeout, readTimeout,
                    followRedirects, retryCount);
        }

        // ==================== 第2步: IP域名异常 ====================
        if (retryCount < 1 && DomainManager.getInstance().lookupIps(url) && domainInfo.switchToFirstIpDirect()) {
            // Only a first attempt (retryCount 0) runs this branch, and short-circuiting means
            // lookupIps is called only then.
            Logger.i(String.format("[流式容灾-步骤1] 切换到最佳IP (域名: %s, IP: %s)",
                    domainInfo.getDomain(), domainInfo.getCurrentActiveIp()));
            return retryConnectStream(method, url, domainInfo, headers, body, connectTimeout, readTimeout,
                    followRedirects, retryCount);
        }

        // An IP tried for a failed fallback domain (sub-stage 2) failed too: its fallback domain's
        // handling below moves on to the next fallback domain.
        if (domainInfo.isIpMode() && domainInfo.getFailoverState().getCurrentSubStage() == 2) {
            domainInfo.switchToFallbackDomain();
        }

        // Example: original fails (retry 0), switch to IP (retry 1), the IP fails here, the IP
        // failure is recorded, fallback domains are fetched, and a fallback is tried (retry 2).
        if (domainInfo.isIpMode()) {
            Logger.i(String.format("[流式容灾-步骤2] IP 直连失败 (域名: %s, IP: %s)",
                    domainInfo.getDomain(), domainInfo.getCurrentActiveIp()));
            // The IP failure is recorded before fetching fallbacks, so the later choice between
            // fallback and IP reflects it.
            DomainManager.getInstance().onIpAccessFailure(domainInfo);
            fetchFallbackAndSpeedTest(domainInfo);
            return tryFallbackOrBestIpStream(method, url, domainInfo, headers, body, connectTimeout, readTimeout,
                    followRedirects, retryCount);
        }

        // ==================== 第3步: fallback域名异常 ====================
        if (domainInfo.isFallbackDomain()) {
            Logger.i(String.format("[流式容灾-步骤3] Fallback 失败 (域名: %s, Fallback: %s)",
                    domainInfo.getDomain(), domainInfo.getCurrentFallbackDomain()));
            return handleFallbackFailureStream(method, url, domainInfo, headers, body, connectTimeout, readTimeout,
                    followRedirects, retryCount);
        }
        // When the state is neither IP nor fallback mode, no retry is made and the caller returns
        // the error.
        return null;
    }

    /**
     * Refreshes the server list before looking up fallback domains. The speed test, when
     * supported, runs after that lookup. This method synchronizes on this instance.
     */
    private synchronized void fetchFallbackAndSpeedTest(DomainInfo domainInfo) {
        DomainManager.getInstance().fetchServerList();
        if (domainInfo.supportSpeedTest()) {
            DomainManager.getInstance().lookupFallbackAccDomain(domainInfo, null);
            SpeedTestManager.getInstance().performSpeedTest(domainInfo);
        } else {
            DomainManager.getInstance().lookupFallbackAccDomain(domainInfo, null);
        }
    }

    /**
     * Holds this instance's monitor during the retry it may start. Nested failover calls on the
     * same thread re-enter the monitor, while other threads wait for the whole retried connection.
     */
    private synchronized StreamResponse tryFallbackOrBestIpStream(NetMethod method, String url, DomainInfo domainInfo,
                                                                  Map<String, String> headers, byte[] body,
                                                                  int connectTimeout, int readTimeout,
                                                                  boolean followRedirects, int retryCount) {
        if (domainInfo.hasMoreFallbackDomains()) {
            if (domainInfo.switchToFallbackDomain()) {
                Logger.i("[流式容灾-步骤2] 切换到 Fallback 成功: " + domainInfo.getCurrentFallbackDomain());
                return retryConnectStream(method, url, domainInfo, headers, body, connectTimeout, readTimeout,
                        followRedirects, retryCount);
            }
        }

        Logger.i("[流式容灾-步骤3] 无可用 Fallback, 准备切换到 IP 直连");
        // Switching to an IP here does not retry. Null is returned and the caller gets the error,
        // but the IP state stays on domainInfo.
        if (domainInfo.hasValidIp()) {
            if (domainInfo.switchToIpDirect()) {
                Logger.i("[流式容灾-步骤4] 切换到 IP，连接结束");
                return null;
            }
        }

        Logger.i("[流式容灾-步骤4] 无可用 IP，切换到 Local DNS");
        // Local DNS is the last resort, and it too is not retried in this call.
        domainInfo.switchToLocalDns();
        Logger.i("[流式容灾结束] 降级到 Local DNS");
        return null;
    }

    /**
     * Sub-stage 1 tries an IP for the failing fallback domain and moves to sub-stage 2. When that
     * IP fails, handleFailoverStrategyStream switches back to fallback mode and lands in case 2,
     * which moves to the next fallback and resets to sub-stage 1.
     */
    private synchronized StreamResponse handleFallbackFailureStream(NetMethod method, String url, DomainInfo domainInfo,
                                                                    Map<String, String> headers, byte[] body,
                                                                    int connectTimeout, int readTimeout,
                                                                    boolean followRedirects, int retryCount) {
        DomainInfo.FailoverState state = domainInfo.getFailoverState();
        switch (state.getCurrentSubStage()) {
            case 1:
                Logger.i(String.format("[流式容灾-步骤3.1] fallback domain 失败，创建 fallback DomainInfo (URL: %s)", url));
                // If no IP is found, control falls through to case 2 and skips straight to the
                // next fallback.
                if (DomainManager.getInstance().lookupIps(url) && domainInfo.switchToFirstIpDirect()) {
                    state.setCurrentSubStage(2);
                    Logger.i("[流式容灾-步骤3.1] 重试 IP");
                    return retryConnectStream(method, url, domainInfo, headers, body, connectTimeout,
                            readTimeout, followRedirects, retryCount);
                }
                Logger.i("[流式容灾-步骤3.2] fallback domain 无可用 IP，准备切到下一个 Fallback domain");
                // fall through
            case 2:
                if (domainInfo.hasMoreFallbackDomains()) {
                    // The state is put back into fallback mode before advancing, because case 2
                    // can be reached after an IP attempt.
                    domainInfo.switchToFallbackDomain();
                    domainInfo.nextFallbackDomain();
                    state.setCurrentSubStage(1);
                    Logger.i("[流式容灾-步骤3.2] 下一个 Fallback:" + domainInfo.getCurrentFallbackDomain());
                    return retryConnectStream(method, url, domainInfo, headers, body, connectTimeout, readTimeout,
                            followRedirects, retryCount);
                }

                // Once fallbacks are exhausted, fall back to the best IP or else to Local DNS.
                // Neither is retried in this call, and the next failover starts at sub-stage 1.
                state.setCurrentSubStage(1);
                if (domainInfo.hasValidIp() && domainInfo.switchToBestIpDirect()) {
                    Logger.i("[流式容灾-步骤3.3] 有可用 IP，切换到 Best IP，连接结束");
                    return null;
                }

                Logger.i("[流式容灾-步骤3.4] 无可用 IP，切换到 LOCAL DNS，连接结束");
                domainInfo.switchToLocalDns();
                return null;
        }
        // Sub-stage values other than 1 or 2 make no change and no retry.
        return null;
    }
}
