/*
 * Builds one flat JSON report by merging static fields set through init with per-call fields from
 * a JSON string, then passes it to TrackerHelper. The static map is shared by every caller, and
 * init only adds or overwrites keys, so a field stays in later reports until it is replaced.
 */
package com.netease.ntunisdk.paylib.track;

import android.text.TextUtils;

import com.netease.ntunisdk.paylib.log.LogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5PaymentClientLog {
    private static final String TAG = "H5PaymentClientLog";
    public static Map<String,Object> map = new ConcurrentHashMap<>();

    public static void init(Map<String,Object> initMap){
        if(initMap!=null){
            map.putAll(initMap);
        }
    }
    public static void report(String paramsJson){
        try {
            JSONObject result = new JSONObject();
            // Static fields go in first, so a key also present in paramsJson takes the per-call
            // value.
            for (Map.Entry<String,Object> entry : map.entrySet()) {
                result.putOpt(entry.getKey(),entry.getValue());
            }
            if(!TextUtils.isEmpty(paramsJson)){
                JSONObject jsonObject =new JSONObject(paramsJson);
                JSONArray names = jsonObject.names();
                if(names != null){
                    // jsonObject.get returns JSONObject.NULL for a JSON null, and putOpt stores
                    // it. The required-key pass below then turns it into an empty string, so
                    // {"uid":null} ends up as "uid":"".
                    for(int i=0;i<names.length();i++){
                        String key = names.getString(i);
                        result.putOpt(key,jsonObject.get(key));
                    }
                }
            }
            // logtime and timestamp carry the same device-local wall-clock text, while ts carries
            // epoch milliseconds. Locale.US keeps the digits ASCII.
            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            result.put("logtime",format);
            result.put("timestamp",format);
            result.put("ts",System.currentTimeMillis());
            // 签名密钥不上报
            result.remove("JF_LOG_KEY");
            // 必须存在的字段，缺失时补空字符串
            String[] keys = new String[]{
                    "uni_transaction_id",
                    "transid",
                    "gameid",
                    "UDID",
                    "aid",
                    "uid",
                    "base_version",
                    "hostid",
                    "channel",
                    "app_channel",
                    "platform",
                    "account_channel",
                    "account_app_channel",
                    "account_platform",
                    "roleid",
                    "uni_version",
                    "unisdk_deviceid",
                    "version"
            };
            for(String key: keys){
                if(!result.has(key) || result.isNull(key)){
                    result.put(key,"");
                }
            }
            TrackerHelper.track(result.toString());
        } catch (Exception e) {
            // Malformed paramsJson or any other error here is logged, and no report is sent.
            LogHelper.e(TAG, "Error parsing JSON: " + e.getMessage());
        }
    }

}
