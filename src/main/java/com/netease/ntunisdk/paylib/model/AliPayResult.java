/*
 * Holds one payment result as a string map, together with a callback id and an optional method
 * key, all in public mutable fields. toJsonString serialises only the map. callback_id and
 * methodKey are left out of the JSON.
 */
package com.netease.ntunisdk.paylib.model;

import java.util.Map;

import org.json.JSONObject;

/**
 * AliPayResult 是支付宝支付结果的数据模型类。
 * <p>
 * 该类用于封装支付宝支付的结果信息：
 * - result: 支付宝返回的键值对集合
 * - callback_id: 回调 ID，用于关联原请求（可空）
 * - methodKey: 可选的方法标识键
 */
public class AliPayResult {
    public Map<String, String> result; // 结构直接使用 Map
    public String callback_id;
    public String methodKey; // 可由调用方决定是否填充

    /**
     * 将对象序列化为 JSON 字符串。
     */
    public String toJsonString() {
        // Starts empty, so a null map or a failed conversion still returns "{}" and never null.
        JSONObject json = new JSONObject();
        try {
            if (result != null) {
                json = new JSONObject(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "AliPayResult{" +
                "result=" + result +
                ", callback_id='" + callback_id + '\'' +
                ", methodKey='" + methodKey + '\'' +
                '}';
    }
}
