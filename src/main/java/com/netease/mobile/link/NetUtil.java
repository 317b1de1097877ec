/*
 * Turns request parameters into a URL-encoded form string and reads a stream to its end into
 * bytes.
 */
package com.netease.mobile.link;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public final class NetUtil {
    /** name=value&... of the parameters (URL-encoded, those without a value left out); "" for none. */
    public static String toQueryString(ArrayList params) {
        StringBuilder query = new StringBuilder();
        if (params == null) {
            return "";
        }
        // Items are cast to RequestParam, so a list holding anything else throws
        // ClassCastException.
        for (Object item : params) {
            RequestParam param = (RequestParam) item;
            if (param.value == null) {
                continue;
            }
            try {
                // Names and values are UTF-8 encoded and joined by &, with none before the first;
                // a=1 and b=x y give a=1&b=x+y.
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(param.name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform supports, so this is not expected to
                // happen.
                throw new IllegalStateException(e);
            }
        }
        return query.toString();
    }

    /** The form body of the parameters. */
    public static String toBodyString(ArrayList params) {
        return toQueryString(params);
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the stream in 4096-byte chunks until read reports its end; the stream is not
        // closed here.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
