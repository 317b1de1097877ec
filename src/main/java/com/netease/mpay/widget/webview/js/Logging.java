/*
 * Debug logger that writes under one fixed tag and only while a static flag, off by default and
 * set through setDebugLog, is on. log(description, objs) writes a banner line and then each
 * object. Stack traces are printed into a string and sent through the same gated log call.
 */
package com.netease.mpay.widget.webview.js;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

public class Logging {

	public static final String LF = "\n";
	public static final String MUL_LF = LF + LF + LF;
	private static final String TAG = "Mpay-Webview-Js";
	private static boolean debugEnabled = false;

	private static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static void log(String content) {
		if (isDebugEnabled()) {
			Log.d(TAG, content);
		}
	}

	/**
	 * Logs the stack trace of the given throwable when debug logging is on
	 */
	public static void logStackTrace(Throwable exception) {
		if (isDebugEnabled()) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			exception.printStackTrace(pw);
			pw.flush();

			log(sw.toString());
		}
	}

	/**
	 * Set debug option
	 * @param enable true, print log <BR>
	 * false, don't print any log
	 */
	public  static void setDebugLog(boolean enable) {
		Logging.debugEnabled = enable;
	}

	/**
	 * A null is logged as "null" and a String as itself. Any other object is logged as its class
	 * name followed by its public fields, inherited ones included, read by reflection. Reflection
	 * errors are logged as stack traces rather than thrown.
	 */
	private static void logObject(Object obj) {
		if (!isDebugEnabled()) {
			return;
		}
		if (obj == null) {
			Log.d(TAG, "null");
		} else if (obj instanceof String) {
			Log.d(TAG, obj + "");
		} else {
			StringBuffer sb = new StringBuffer();
			Class objCls = obj.getClass();
			sb.append(obj.getClass().getName() + LF);
			try {
				Field[] fields = objCls.getFields();

				for (Field item : fields) {
					sb.append(item.getName() + ": " + item.get(obj) + "\t");
				}
				Log.d(TAG, sb.toString());
			} catch (SecurityException e) {
				logStackTrace(e);
			} catch (IllegalArgumentException e) {
				logStackTrace(e);
			} catch (IllegalAccessException e) {
				logStackTrace(e);
			}
		}
	}

	/**
	 * The banner is prefixed with three newlines so each group stands apart in logcat. Every
	 * object is checked against the debug flag again inside logObject.
	 */
	public static void log(String description, Object... objs) {
		log(MUL_LF + "=========== " + description + " ===========" + LF);
		for (Object item : objs) {
			logObject(item);
		}
	}
}
