/*
 * Reads a whole JSON asset into a parsed object, and logs and returns null on any failure.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class AssetHolder {
    /** The layout asset name parsed, or null when it is missing or not JSON. */
    public static JSONObject getLayoutJSON(Context context, String name) {
        try (InputStream in = context.getAssets().open(name);
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter makes next() return the whole stream as one token. An empty asset
            // makes next() throw, and the catch turns that into null.
            return JSON.parseObject(scanner.useDelimiter("\\A").next());
        } catch (Exception e) {
            Log.i("[widget_sdk]", "布局文件读取失败 " + name + ": " + e);
            return null;
        }
    }
}
