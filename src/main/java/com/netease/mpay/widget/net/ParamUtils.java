/*
 * Builds form-encoded parameter strings from lists of NameValue entries, merges two such lists
 * with the first list winning on repeated names, and reads an input stream fully into bytes. The
 * one-argument encodeParams used by BaseRequest.buildUrl always encodes as UTF-8.
 */
package com.netease.mpay.widget.net;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public abstract class ParamUtils {

    static String encodeParams(ArrayList params) {
        try {
            return encodeParams(params, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // Java requires every platform to support UTF-8, so this null branch is not reached in
            // practice.
            return null;
        }
    }

    /**
     * Merges two parameter lists; entries of additional whose name is already in base are skipped.
     * If either list is null, the other one is returned as it is.
     */
    public static ArrayList mergeParams(ArrayList base, ArrayList additional) {
        if (base == null && additional == null) {
            return new ArrayList();
        }
        if (base == null) {
            return additional;
        } else if (additional == null) {
            return base;
        }
        // Copies base so neither input list changes. Duplicates inside base are kept, while a name
        // repeated later in additional is skipped because its first copy has already been added;
        // base [a=1] with additional [a=2, b=3, b=4] gives [a=1, b=3].
        ArrayList params = new ArrayList(base);
        for (NameValue p : (ArrayList<NameValue>)additional) {
            boolean overlapped = false;
            for (NameValue _p : (ArrayList<NameValue>)params) {
                if (_p != null && p != null && TextUtils.equals(_p.getName(), p.getName())) {
                    overlapped = true;
                    break;
                }
            }
            if (!overlapped) {
                params.add(p);
            }
        }
        return params;
    }

    static String encodeParams(ArrayList params, String outputEncoding) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); ++i) {
            NameValue param = (NameValue) params.get(i);
            if (i != 0) {
                sb.append("&");
            }
            // Names and values go through URLEncoder, so spaces become + and a null value is
            // written as an empty string: a=null, b="x y" gives "a=&b=x+y".
            sb.append(URLEncoder.encode(param.getName(), outputEncoding));
            sb.append("=");
            sb.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), outputEncoding));
        }
        return sb.toString();
    }

    static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 16 KB chunks until read returns -1; the stream is not closed here.
        byte[] tmp = new byte[16 * 1024];
        int read = 0;
        while ((read = is.read(tmp, 0, tmp.length)) != -1) {
            out.write(tmp, 0, read);
        }
        out.flush();
        return out.toByteArray();
    }
}
