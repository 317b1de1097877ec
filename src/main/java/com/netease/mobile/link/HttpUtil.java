/*
 * Performs one blocking HTTP GET or POST with HttpURLConnection and returns the status, body and
 * headers in a Response2, turning the failures it catches into a RequestException with a numeric
 * code. request first builds the URL: query parameters always go onto it, while body parameters
 * become UTF-8 form data for POST but are merged into the query string for GET. It then opens the
 * connection, adds headers, writes any body, reads the response or error stream and finally closes
 * the stream and disconnects. An SSL failure triggers an NTP time check that separates a skewed
 * device clock from other SSL errors.
 */
package com.netease.mobile.link;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLException;

public final class HttpUtil {
	
	/**
	 * body stays null when neither the input stream nor the error stream is available, and headers
	 * keep one value per name.
	 */
	public final static class Response2 {
		
		public int statusCode;
		public byte[] body;
		public HashMap<String, String> headers;
	}
	
	public final static class RequestException extends Exception {
		
		/**
		 * The message carries only the code, e.g. code 3 gives "Error Code: 3".
		 */
		public RequestException(final int errorCode) {
			super("Error Code: " + errorCode);
		}
	}
	
	/**
	 * 获取网络请求结果
	 * 注意：调用该方法时，必须保证当前线程为子线程
	 */
	public static Response2 request(final int requestMethod, String url,
									final HashMap headers,
									final ArrayList queryParameters, ArrayList bodyParameters)
		throws RequestException {

		// A null or empty URL fails before any parameter work, with code 4, the same code used for
		// ProtocolException.
		if (TextUtils.isEmpty(url))
			throw new RequestException(4);
		
		final StringBuilder requestUrlBuffer = new StringBuilder(url);
		
		byte[] parametersArray = null;
		// 1 means POST and 0 means GET; any other value throws code 5 before a connection is
		// opened.
		if (requestMethod == 1) { // POST
			String parameters = NetUtil.toQueryString(queryParameters);
			if (!TextUtils.isEmpty(parameters)) {  
			    // A URL that already has a query gets "&", e.g. "a?x=1" plus "y=2" becomes
			    // "a?x=1&y=2".
			    requestUrlBuffer.append((url.contains("?")) ? "&" : "?");
				requestUrlBuffer.append(parameters);
			}
			// A null or empty body list leaves parametersArray null, so no output stream is opened
			// later.
			if (bodyParameters != null && bodyParameters.size() > 0) {
				parameters = NetUtil.toBodyString(bodyParameters);
				try {
					parametersArray = parameters.getBytes("UTF-8");
				} catch (final UnsupportedEncodingException e) {
					throw new RequestException(1);
				}
			}
		} else if (requestMethod == 0) { // GET
			// For GET the query parameters are appended to the caller's own body list, which is
			// changed in place; a null list is replaced by a new one first.
			if (bodyParameters == null)
				bodyParameters = new ArrayList();
			bodyParameters.addAll(queryParameters);
			String parameters = NetUtil.toQueryString(bodyParameters);
			if (!TextUtils.isEmpty(parameters)) {  
			    requestUrlBuffer.append((url.contains("?")) ? "&" : "?");
				requestUrlBuffer.append(parameters);
			}
		} else
			throw new RequestException(5);
		url = requestUrlBuffer.toString();
		
		HttpURLConnection conn = null;
		InputStream is = null;
		Response2 response;
		
		try {
			URL requestUrl = new URL(url);
			conn = (HttpURLConnection) requestUrl.openConnection();
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			// A connect or read taking longer than 15 seconds ends in an IOException, which maps
			// to code 3.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			if (requestMethod == 0)
				conn.setRequestMethod("GET");
			else if (1 == requestMethod)
				conn.setRequestMethod("POST");
			
			// A null headers map throws NullPointerException here, which the catch below maps to
			// code 9.
			if (headers.size() > 0) {
				String key;
				Iterator iterator = headers.keySet().iterator();
				while (iterator.hasNext()) {
					key = (String) iterator.next();
					conn.addRequestProperty(key, (String) headers.get(key));
				}
			}
			
			if (parametersArray != null) {
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				DataOutputStream dos = new DataOutputStream(os);
				dos.write(parametersArray);
				dos.close();
			}
			
			response = new Response2();
			
			response.statusCode = conn.getResponseCode();
			// -1 means no valid HTTP status could be read; raising IOException maps it to code 3.
			if (response.statusCode == -1)
				throw new IOException("Could not retrieve response code from HttpUrlConnection.");
			
			// For error statuses getInputStream throws, so the error stream is read instead and
			// the body still holds the server's error payload.
			try {
				is = conn.getInputStream();
			} catch (final IOException e) {
				is = conn.getErrorStream();
			}
			if (is != null)
				response.body = NetUtil.readBytes(is);
			
			response.headers = new HashMap<String, String>();
			Iterator iterator = conn.getHeaderFields().entrySet().iterator();
			Map.Entry entry;
			while (iterator.hasNext()) {
				entry = (Map.Entry) iterator.next();
				// getHeaderField returns only the last value of a repeated header.
				response.headers.put((String) entry.getKey(), conn.getHeaderField((String) entry.getKey()));
			}
			
		} catch (final SSLException e) { //仅获取SSL的错误码
			
			// SSL errors default to code 6 and become code 8 when the device clock differs from
			// NTP time by at least 6*60*60*1000 = 21,600,000 ms; if NTP fails the local time is
			// used, the offset is near zero and code 6 remains.
			int errorCode = 6;
			try {
				Calendar local = Calendar.getInstance();
				NtpClient ntpClient = new NtpClient();
				long internetTime;
				try {
					internetTime = ntpClient.getNetworkTime();
				} catch (final Exception e1) {
					internetTime = Calendar.getInstance().getTimeInMillis();
				}
					
				long timeOffset = internetTime - local.getTimeInMillis();
				if (Math.abs(timeOffset) >= 1000 * 60 * 60 * 6)//时间差超过6小时
					errorCode = 8;
				else
					errorCode = 6;
			} catch (Exception e2) {
				//do nothing
			}
			
			throw new RequestException(errorCode);
			
		} catch (final UnsupportedEncodingException e) {
			// UnsupportedEncodingException and ProtocolException are caught before the broader
			// IOException, which keeps their codes 1 and 4.
			throw new RequestException(1);
		} catch (final ProtocolException e) {
			throw new RequestException(4);
		} catch (final IllegalAccessError e) {
			throw new RequestException(3);
		} catch (final NullPointerException e) {
			throw new RequestException(9);
		} catch (final IOException e) {
			throw new RequestException(3);
		} catch (final IllegalStateException e) {
			throw new RequestException(2);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					// do nothing
				}
			}
			if (conn != null)
				conn.disconnect();
		}
		
		// Every catch throws, so this log runs only after a completed exchange; the logged URL
		// already includes its query, and the POST body is shown after "&" or "?".
		MobileLinkLog.debug("QA", "\n\n" + requestUrlBuffer.toString() +
				(url.contains("?") ?
					((parametersArray != null ? "&" + new String(parametersArray) : ""))
				  : (parametersArray != null ? "?" + new String(parametersArray) : "")) +
				"\n" + response.statusCode + " : " +
				(response.body != null ? new String(response.body) : "") + "\n\n");
		
		return response;
			
	}

}
