/*
 * Collects query parameters and appends them to a base URL through Android's Uri builder.
 */
package com.netease.cc.common.log.upload;

import android.net.Uri;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LogUrlBuilder {

    /**
     * Created lazily by the first addParams. A LinkedHashMap keeps parameters in the order they
     * were added, and adding a key again replaces its value in its original position.
     */
    protected Map<String, String> params;

    public String build(String url)
    {
        if (params != null)
        {
            url = appendParams(url, params);
        }
        return url;
    }

    /**
     * Returns url unchanged when it is null or no parameters exist. Otherwise appendQueryParameter
     * encodes each pair and adds it after any query already in url.
     */
    public String appendParams(String url, Map<String, String> params)
    {
        if (url == null || params == null || params.isEmpty())
        {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();

        Set<String> keys = params.keySet();
        Iterator<String> iterator = keys.iterator();

        while (iterator.hasNext())
        {
            String key = iterator.next();
            builder.appendQueryParameter(key, params.get(key));
        }
        return builder.build().toString();
    }

    public LogUrlBuilder addParams(String key, String val)
    {
        if (this.params == null)
        {
            params = new LinkedHashMap<>();
        }

        params.put(key, val);
        return this;
    }


    /**
     * String.valueOf turns a null value into the text "null".
     */
    public LogUrlBuilder addParams(String key, Object val)
    {
        return addParams(key, String.valueOf(val));
    }
}
