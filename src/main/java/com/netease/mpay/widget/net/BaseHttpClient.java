/*
 * Wraps a subclass-supplied transport (doRequest) in a shared pipeline that turns responses into
 * NetworkManager.ResponseData, maps failures to numbered RequestException codes and reports timing
 * and outcome. init must run first: it stores a process-wide static Context, which reportTrace
 * later reads, and lets the subclass set up its user agent. execute either returns a response
 * preconfigured by NetworkUtils.UrlPatterns or calls doRequest. It then reads the body whole and
 * decrypts it through CryptoHelper, or hands it line by line to a listener. download uses the same
 * transport and error mapping but writes the bytes to a file without reporting, and both paths end
 * the transport call with onRequestEnd.
 */
package com.netease.mpay.widget.net;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.netease.mpay.Logger2;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.encryption.CryptoHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.HashMap;

import javax.net.ssl.SSLException;

public abstract class BaseHttpClient {
    /**
     * IOException subtype that execute and download map to error code 10; it must be caught before
     * the general IOException handler, or that handler would take it.
     */
    protected static final class HttpException extends IOException {
        public HttpException() {
            // supply an empty string so that getMessage returns string instead of null
            super("");
        }
    }

    /**
     * Static, so it is shared by every instance; only init sets it and reportTrace reads it, so it
     * stays null until init receives a non-null Context.
     */
    protected static Context context;

    /**
     * Prefers the application context when the given one exposes it, and a null ctx leaves the
     * previous value in place. onInit runs before NetworkUtils.init, which receives whatever
     * context is current, possibly null.
     */
    public final void init(Context ctx, String useragent) {
        if (null != ctx) {
            context = ctx;
            Context appctx = ctx.getApplicationContext();
            if (null != appctx) {
                context = appctx;
            }
        }
        onInit(useragent);
        NetworkUtils.init(context);
    }


    /**
     * Queries a fixed NTP host and falls back to System.currentTimeMillis when the query throws,
     * so no Exception escapes to the caller.
     */
    public long getNtpTime() {
        long now;
        try {
            NtpClient client = new NtpClient();
            now = client.queryTime("ntp2.aliyun.com");
            Logger2.d("NTP Server", now);

        } catch (Exception e) {
            Logger2.logException(e);
            now = System.currentTimeMillis();
            Logger2.d("NTP Error, Local Time", now);
        }
        return now;
    }

    /**
     * Raw result that doRequest returns; execute copies code and headers and consumes stream, and
     * both execute and download close stream afterwards.
     */
    protected static class HttpResponse {
        public String encoding;
        public String contentType;
        public String message;
        public int code;
        public HashMap headers;
        public InputStream stream;
    }

    abstract protected void onInit(String useragent);

    abstract protected HttpResponse doRequest(HttpRequest request) throws IOException;

    /**
     * Called from the finally blocks of execute and download, after the response stream is closed,
     * on success and on failure alike.
     */
    abstract protected void onRequestEnd();

    public String buildUrl(BaseRequest request) {
        return request.buildUrl();
    }

    /**
     * Its result becomes the pass flag given to both trackers in reportTrace.
     */
    public abstract boolean shouldTrace(String url);

    public abstract WebResourceResponse interceptRequest(HttpRequest request);

    public abstract boolean shouldIntercept(String url);

    public final NetworkManager.ResponseData execute(final HttpRequest request) throws RequestException {
        HttpResponse resp = null;
        NetworkManager.ResponseData ret = null;

        // A non-null match short-circuits the call: the try block is never entered, so doRequest,
        // state notification, tracing and onRequestEnd are all skipped.
        NetworkManager.ResponseData responseData = NetworkUtils.UrlPatterns.resolveRequestConfig(request);

        if (responseData != null) {
            Log.e("MpayDebug", "\n\nTestCase.content : " + new String(responseData.body));
            return responseData;
        }

        // elapsedRealtime keeps the reported duration unaffected by changes to the wall clock.
        long start = SystemClock.elapsedRealtime();
        // these values are reported when an error escapes the handlers below
        int statsErrorCode = 0, trackErrorCode = 20;
        try {
            resp = doRequest(request);
            ret = new NetworkManager.ResponseData();
            ret.code = resp.code;
            ret.headers = resp.headers;
            // Without a listener the whole body is buffered, logged, then passed to
            // CryptoHelper.decryptResponse with the URL and headers; in the listener case ret.body
            // stays null.
            if (!request.listenerHolder.hasListener) {
                ret.body = ParamUtils.readAll(resp.stream);
                Logger2.d("\n\nresp.content : " + new String(ret.body));
                ret.body = CryptoHelper.decryptResponse(request.url, ret.body, resp.headers);
            } else if (request.listenerHolder.hasListener && request.listenerHolder.listener != null) {
                // A null stream triggers onStart once and nothing else.
                if (resp.stream == null) {
                    request.listenerHolder.listener.onStart();
                } else {
                    BufferedReader in = new BufferedReader(new InputStreamReader(resp.stream));
                    String inChunk;
                    while (true) {
                        // shouldRetry is checked before every line, so it can stop reading at any
                        // point, leaving the loop without calling onFinish.
                        if (request.listenerHolder.listener.shouldRetry()) {
                            break;
                        }
                        try {
                            inChunk = in.readLine();
                            Logger2.d("\n\nresp.content.inChunk : " + (inChunk != null ? inChunk : "break off"));
                        } catch (IOException e) {
                            request.listenerHolder.listener.onStart();
                            Logger2.logException(e);
                            break;
                        } catch (Exception e) {
                            request.listenerHolder.listener.onStart();
                            Logger2.logException(e);
                            break;
                        }
                        if (inChunk == null) {
                            request.listenerHolder.listener.onFinish();
                            break;
                        }
                        // Each non-null line goes to onError together with the HTTP status; end of
                        // stream instead calls onFinish.
                        request.listenerHolder.listener.onError(resp.code, inChunk);
                    }
                }
            }
            // Success reports the HTTP status as the stats code, for example 200, and 0 as the
            // track code.
            statsErrorCode = ret.code;
            trackErrorCode = 0;
        } catch (SSLException e) {
            trackErrorCode = 11;
            statsErrorCode = -3;
            Logger2.logException(e);
            int errorCode;
            try {
                // the clock differs from the network time by six hours or more
                Calendar now = Calendar.getInstance();
                // Example: a device clock seven hours off differs by 25,200,000 ms, which is at
                // least 21,600,000, giving 8; a smaller gap or a failed lookup gives 6.
                errorCode = Math.abs(NetworkManager.getInstance().getNtpTime() - now.getTimeInMillis())
                        >= 6 * 60 * 60 * 1000 ? 8 : 6;
            } catch (Exception ex) {
                errorCode = 6;
            }
            throw new RequestException(errorCode, e.getMessage());
        } catch (UnsupportedEncodingException e) {
            trackErrorCode = 13;
            Logger2.logException(e);
            throw new RequestException(1, e.getMessage());
        } catch (HttpException e) {
            trackErrorCode = 21;
            Logger2.logException(e);
            throw new RequestException(10, e.getMessage());
        } catch (ProtocolException e) {
            trackErrorCode = 14;
            Logger2.logException(e);
            throw new RequestException(4, e.getMessage());
        } catch (IllegalAccessError e) {
            trackErrorCode = 15;
            Logger2.logException(e);
            throw new RequestException(3, e.getMessage());
        } catch (NullPointerException e) {
            trackErrorCode = 16;
            Logger2.logException(e);
            throw new RequestException(9, e.getMessage());
        } catch (ConnectException e) {
            trackErrorCode = 12;
            statsErrorCode = -1;
            Logger2.logException(e);
            throw new RequestException(3, e.getMessage());
        } catch (SocketTimeoutException e) {
            // Example: a timeout reports stats -2 and track 22 but throws code 3, the same code
            // ConnectException and other IOExceptions get.
            statsErrorCode = -2;
            trackErrorCode = 22;
            Logger2.logException(e);
            throw new RequestException(3, e.getMessage());
        } catch (IOException e) {
            trackErrorCode = 17;
            Logger2.logException(e);
            throw new RequestException(3, e.getMessage());
        } catch (IllegalStateException e) {
            trackErrorCode = 18;
            Logger2.logException(e);
            throw new RequestException(2, e.getMessage());
        } catch (Exception e) {
            trackErrorCode = 20;
            Logger2.logException(e);
            throw new RequestException(2, e.getMessage());
        } finally {
            notifyState(trackErrorCode);
            reportTrace(request, start, statsErrorCode, trackErrorCode);
            if (null != resp && null != resp.stream) {
                try {
                    resp.stream.close();
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }
            onRequestEnd();
        }

        return ret;
    }

    private void notifyState(int code) {
        SdkContext.getInstance().notifyNetworkState(code);
    }

    /**
     * Duration is taken once the request has finished. The same code pair goes to StatsTracker
     * with the stored context and to ClientLogTracker with the method name and an IP resolved from
     * the URL.
     */
    private void reportTrace(HttpRequest request, long start, int statsErrorCode, int trackErrorCode) {
        long elapse = SystemClock.elapsedRealtime() - start;
        boolean pass = shouldTrace(request.url);
        StatsTracker.trackServerApi(context, request.url, elapse, pass, statsErrorCode);
        String method = ClientLogTracker.HttpUtils2.getMethodName(request.method);
        String ip = ClientLogTracker.HttpUtils2.resolveIp(request.url);
        ClientLogTracker.traceServerApi(method, request.url, elapse, pass, trackErrorCode, statsErrorCode, ip);
    }

    /**
     * Shares doRequest and the error-code mapping of execute but skips the preconfigured-response
     * lookup, handler logging, state notification and tracing.
     */
    public final void download(final HttpRequest request, File dstFile) throws RequestException {
        Logger2.d("downloadUrl : " + (request != null ? request.url : "unknown"));
        HttpResponse resp = null;
        FileOutputStream fos = null;
        try {
            resp = doRequest(request);
            // An existing regular file is removed before FileOutputStream opens the path; a
            // directory at dstFile makes the open fail, which maps to code 3.
            if (dstFile.exists() && dstFile.isFile()) {
                dstFile.delete();
            }
            fos = new FileOutputStream(dstFile);
            int read = -1;
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1; a null stream raises
            // NullPointerException, which maps to code 9.
            while (-1 != (read = resp.stream.read(buffer))) {
                fos.write(buffer, 0, read);
            }
        } catch (SSLException e) {
            int errorCode;
            try {
                // the clock differs from the network time by six hours or more
                Calendar now = Calendar.getInstance();
                errorCode = Math.abs(NetworkManager.getInstance().getNtpTime() - now.getTimeInMillis())
                        >= 6 * 60 * 60 * 1000 ? 8 : 6;
            } catch (Exception ex) {
                errorCode = 6;
            }
            throw new RequestException(errorCode, e.getMessage());
        } catch (UnsupportedEncodingException e) {
            throw new RequestException(1, e.getMessage());
        } catch (HttpException e) {
            throw new RequestException(10, e.getMessage());
        } catch (ProtocolException e) {
            throw new RequestException(4, e.getMessage());
        } catch (IllegalAccessError e) {
            throw new RequestException(3, e.getMessage());
        } catch (NullPointerException e) {
            throw new RequestException(9, e.getMessage());
        } catch (IOException e) {
            throw new RequestException(3, e.getMessage());
        } catch (IllegalStateException e) {
            throw new RequestException(2, e.getMessage());
        } catch (Exception e) {
            throw new RequestException(2, e.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not stop the
            // other from closing before onRequestEnd runs.
            if (null != resp && null != resp.stream) {
                try {
                    resp.stream.close();
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }
            onRequestEnd();
        }
    }

}
