/*
 * Performs small blocking HTTP calls with HttpURLConnection: reading a remote file's declared
 * size, posting a JSON body and reading back the text reply, and fetching a URL with GET. The
 * request helpers hand their response streams to streamToString, and sendPostData first unwraps
 * gzip when the server says the body is compressed. Failures are logged through Logger2 and
 * reported as sentinel values (0 or -1 for the size, the string "-1" for text) rather than thrown,
 * so callers must check for them. Nothing here switches threads, so callers must keep these off
 * the Android main thread.
 */
package com.netease.ntunisdk.unifix.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public final class ApkSizeUtil {

    private static final String LOG_TAG = "HandlerHttpUtils";
    private static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
    private static final String GZIP_ENCODING = "gzip";

    /**
     * Returns the Content-Length the server reports; getContentLength connects implicitly and
     * gives -1 when no length is sent. A malformed URL or I/O failure gives 0 instead, which
     * cannot be told apart from an empty file. The finally block disconnects even after the
     * successful return.
     */
    public static int getUrlFileSize(String urlPath) {
        Logger2.logInfo(LOG_TAG, "getUrlFileSize urlPath : " + urlPath);
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            //获得文件的长度
            return conn.getContentLength();

        } catch (MalformedURLException e) {
            Logger2.logError(LOG_TAG, "getUrlFileSize MalformedURLException : " + e.getMessage());

        } catch (IOException e) {
            Logger2.logError(LOG_TAG, "getUrlFileSize IOException : " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return 0;
    }

    /**
     * Copies the stream into memory in 1024-byte chunks and decodes it with the platform default
     * charset. The input stream is left open for the caller to close, and any error, even running
     * out of memory, is logged and yields null.
     */
    private static String streamToString(InputStream is) {
        Logger2.logDebug(LOG_TAG, "streamToString");
        try (ByteArrayOutputStream bo = new ByteArrayOutputStream()) {
            int i;
            byte[] b = new byte[1024];
            while ((i = is.read(b)) != -1) {
                bo.write(b, 0, i);
            }
            return bo.toString();

        } catch (Throwable t) {
            Logger2.logError(LOG_TAG, "streamToString: " + t.toString());
        }
        return null;
    }

    public static String sendPostData(String strUrlPath, String jsonString) {
        // suffix is the sum of the URL's and body's hash codes (overflow just wraps), used only to
        // tag this call's log lines so request, status and result can be matched; with both null
        // it is 0.
        int suffix = 0;
        if (strUrlPath != null) {
            suffix += strUrlPath.hashCode();
        }

        if (jsonString != null) {
            suffix += jsonString.hashCode();
        }
        // With debug logging on, a parseable body is logged indented by four spaces; any parse
        // failure, including a null body, keeps the raw string for the log.
        String tmpInfo = jsonString;
        if (Logger2.DEBUG_ENABLED) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                tmpInfo = jsonObject.toString(4);
            } catch (Exception e) {
                // ignore
            }
        }
        Logger2.logDebug(LOG_TAG, "(" + suffix + ")sendPostData : strUrlPath = " + strUrlPath + " | jsonString = " + tmpInfo);
        try {
            // A null or empty body skips the request entirely and falls through to "-1".
            if (null != jsonString && !TextUtils.isEmpty(jsonString)) {
                byte[] jsonByte;
                // Encoded with the platform default charset; the Content-Length header below is
                // taken from this same array, so it matches what is written.
                jsonByte = jsonString.getBytes();

                URL url = new URL(strUrlPath);
                HttpURLConnection jsonConn = (HttpURLConnection) url.openConnection();
                jsonConn.setConnectTimeout(3000);
                jsonConn.setReadTimeout(3000);
                jsonConn.setDoInput(true);  //允许输入流，默认是true
                jsonConn.setDoOutput(true); //允许输出流，默认是false，如果不设置true，下面则没有权限写入OutputStream
                jsonConn.setRequestMethod("POST");
                jsonConn.setUseCaches(false);//禁止缓存
                // Because the request names gzip itself, the reply may arrive compressed, which is
                // why the Content-Encoding check below decides how to read it.
                jsonConn.setRequestProperty(ACCEPT_ENCODING_HEADER, GZIP_ENCODING);
                jsonConn.setRequestProperty("Connection", "Keep-Alive");
                jsonConn.setRequestProperty("Content-Type", "application/json");
                jsonConn.setRequestProperty("Content-Length", String.valueOf(jsonByte.length));
                jsonConn.setRequestProperty(
                        "Accept-Charset",
                        "UTF-8");

                jsonConn.connect();//连接
                OutputStream os = jsonConn.getOutputStream();
                os.write(jsonByte);
                os.flush();
                os.close();

                // Any status other than 200 falls through to "-1".
                int response = jsonConn.getResponseCode();
                Logger2.logDebug(LOG_TAG, "(" + suffix + ")sendPostData : response = " + response);
                if (response == HttpURLConnection.HTTP_OK) {
                    String result = null;
                    String encoding = jsonConn.getContentEncoding();
                    Logger2.logDebug(LOG_TAG, "sendPostData -> encoding: " + encoding);
                    if (GZIP_ENCODING.equals(encoding)) {
                        Logger2.logDebug(LOG_TAG, "sendPostData -> using gzip");
                        try (InputStream gzip = new GZIPInputStream(jsonConn.getInputStream())) {
                            result = streamToString(gzip);
                        }
                    } else {
                        try (InputStream is = jsonConn.getInputStream()) {
                            result = streamToString(is);
                        }
                    }
                    Logger2.logDebug(LOG_TAG, "(" + suffix + ")submitPostData: result = " + result);
                    // An empty body, or null from a read error in streamToString, also yields
                    // "-1", so every kind of failure looks the same to the caller.
                    if (!TextUtils.isEmpty(result)) {
                        return result;
                    }
                }
            }
        } catch (IOException e) {
            // MalformedURLException is an IOException, so a bad URL lands here as well.
            Logger2.logError(LOG_TAG, "(" + suffix + ")submitPostData: " + e.toString());
        }
        return "-1";
    }

    /**
     * Posts a Message with what = flag and the given arg1 to handler; a null handler only produces
     * the log line.
     */
    private static final void sendHandlerMessage(Handler handler, int flag, int arg1) {
        Logger2.logInfo(LOG_TAG, "sendMsg handler | flag | arg1 : " + handler + " | " + flag + " | " + arg1);
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = flag; //消息标识
            msg.arg1 = arg1;  //消息内容
            handler.sendMessage(msg); //发送消息
        }
    }

    /**
     * Closes both streams once end of input is reached; if read or write throws, the exception
     * propagates before either stream is closed.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        Logger2.logInfo(LOG_TAG, "read...");
        byte[] buffer = new byte[1024];
        int len;

        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }

        input.close();
        output.close();
    }


    /**
     * Covers the whole 3xx range: 300 and 302 give true, 400 gives false.
     */
    private static boolean isRedirectCode(int code) {
        return code >= 300 && code < 400;
    }

    /**
     * Sends a GET with a 5-second connect timeout and no read timeout, returning the body only for
     * status 200. Other statuses and exceptions give "-1", while a read error inside
     * streamToString returns null as is.
     */
    private static String getUrlContent(String strUrlPath) {
        Logger2.logInfo(LOG_TAG, "getUrlFile...");
        try {
            URL url = new URL(strUrlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Charset", "utf-8");
            conn.connect();
            int responseCode = conn.getResponseCode();
            Logger2.logInfo(LOG_TAG, "getUrlFile responseCode : " + responseCode);

            if (responseCode == 200) {
                String result = streamToString(conn.getInputStream());
                Logger2.logDebug(LOG_TAG, "submitPostData: result = " + result);
                return result;
            }

        } catch (MalformedURLException e) {
            Logger2.logError(LOG_TAG, "getUrlFile MalformedURLException : " + e.toString());

        } catch (IOException e) {
            Logger2.logError(LOG_TAG, "getUrlFile IOException : " + e.toString());

        } catch (Exception e) {
            Logger2.logError(LOG_TAG, "getUrlFile Exception : " + e.toString());
        }
        return "-1";
    }


}
