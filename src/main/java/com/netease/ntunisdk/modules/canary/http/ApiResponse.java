/*
 * Turns a JSON string into a response holding a code, a subcode, a status and a two-level map from
 * product id to function id to FunctionConfig. fromJsonString drives the parse: it calls
 * parseResultSet, which calls FunctionConfig.fromJson once per function entry. A JSON error at any
 * depth produces a response with code 501 instead of throwing. Callers therefore rely on
 * isSuccess, which needs both code 200 and subcode 1. FunctionConfig keeps its two flags as
 * nullable Booleans, so an absent key stays distinct from false.
 */
package com.netease.ntunisdk.modules.canary.http;

import com.netease.ntunisdk.modules.canary.utils.JsonUtils;
import com.netease.ntunisdk.modules.canary.utils.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Canary 接口响应对象
 * 对应 JSON 结构：{"code":200,"subcode":1,"status":"success","result_set":{...}}
 */
public class ApiResponse {
    
    // 状态码
    private int code;
    
    // 业务状态码
    private int subcode;
    
    // 状态描述
    private String status;
    
    // 业务结果集
    private Map<String, Map<String, FunctionConfig>> result_set;
    
    /**
     * Leaves code and subcode at 0 and status and result_set at null; fromJsonString fills the
     * fields directly afterwards.
     */
    public ApiResponse() {
    }
    
    public ApiResponse(int code, int subcode, String status, Map<String, Map<String, FunctionConfig>> result_set) {
        this.code = code;
        this.subcode = subcode;
        this.status = status;
        this.result_set = result_set;
    }
    
    /**
     * 从 JSON 字符串解析为 ApiResponse 对象
     */
    public static ApiResponse fromJsonString(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            
            ApiResponse response = new ApiResponse();
            // A missing code or subcode is given the default 0, which alone makes isSuccess false.
            response.code = JsonUtils.optInt(json, "code", 0);
            response.subcode = JsonUtils.optInt(json, "subcode", 0);
            response.status = JsonUtils.optString(json, "status");
            
            // 解析 result_set
            JSONObject resultSetJson = JsonUtils.optJSONObject(json, "result_set");
            // Without a result_set object the field stays null rather than an empty map, so
            // readers of getResult_set must handle null.
            if (resultSetJson != null) {
                Map<String, Map<String, FunctionConfig>> resultSet = parseResultSet(resultSetJson);
                response.result_set = resultSet;
            }
            
            return response;
        } catch (JSONException e) {
            LogHelper.e("Failed to parse ApiResponse from JSON: " + e.getMessage());
            // Any partly parsed products are dropped. The error text goes into status, and the
            // result set is null. Because 501 is not 200, isSuccess is false.
            return new ApiResponse(501, 0, "Parse error: " + e.getMessage(), null);
        }
    }
    
    /**
     * 解析 result_set 对象
     */
    private static Map<String, Map<String, FunctionConfig>> parseResultSet(JSONObject resultSetJson) throws JSONException {
        // A HashMap is used, so iterating products or functions does not follow their order in the
        // JSON.
        Map<String, Map<String, FunctionConfig>> resultSet = new HashMap<>();
        
        // 遍历所有产品
        Iterator<String> productKeys = resultSetJson.keys();
        while (productKeys.hasNext()) {
            String productId = productKeys.next();
            // getJSONObject throws if a product value is not an object, and this aborts the whole
            // parse rather than skipping that one product.
            JSONObject productConfigs = resultSetJson.getJSONObject(productId);
            
            Map<String, FunctionConfig> functionConfigs = new HashMap<>();
            
            // 遍历该产品下的所有功能配置
            Iterator<String> functionKeys = productConfigs.keys();
            while (functionKeys.hasNext()) {
                String functionId = functionKeys.next();
                // A function value that is not an object likewise throws and ends the parse with
                // the 501 response.
                JSONObject functionConfigJson = productConfigs.getJSONObject(functionId);
                
                FunctionConfig functionConfig = FunctionConfig.fromJson(functionConfigJson);
                functionConfigs.put(functionId, functionConfig);
            }
            
            resultSet.put(productId, functionConfigs);
        }
        
        return resultSet;
    }
    
    /**
     * 检查接口调用是否成功
     */
    public boolean isSuccess() {
        // Both values must match. For example, code 200 with subcode 0 is not a success.
        return code == 200 && subcode == 1;
    }
    
    // Getter 和 Setter 方法
    public int getCode() {
        return code;
    }
    
    public void setCode(int code) {
        this.code = code;
    }
    
    public int getSubcode() {
        return subcode;
    }
    
    public void setSubcode(int subcode) {
        this.subcode = subcode;
    }
    
    public String getStatus() {
        return status;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
    public Map<String, Map<String, FunctionConfig>> getResult_set() {
        return result_set;
    }
    
    public void setResult_set(Map<String, Map<String, FunctionConfig>> result_set) {
        this.result_set = result_set;
    }
    
    /**
     * 功能配置对象
     */
    public static class FunctionConfig {
        // 附加信息
        private String extra;
        
        // 是否覆盖上报开关
        private Boolean overlay;
        
        // 是否被选中参与灰度发布
        private Boolean is_selected_for_gray_release;
        
        /**
         * All three fields stay null until fromJson or the setters fill them.
         */
        public FunctionConfig() {
        }
        
        public FunctionConfig(String extra, Boolean overlay, Boolean is_selected_for_gray_release) {
            this.extra = extra;
            this.overlay = overlay;
            this.is_selected_for_gray_release = is_selected_for_gray_release;
        }
        
        /**
         * 从 JSON 对象解析为 FunctionConfig
         */
        public static FunctionConfig fromJson(JSONObject json) {
            FunctionConfig config = new FunctionConfig();
            config.extra = JsonUtils.optString(json, "extra");
            // has is checked first so that a missing key yields null. A present value that
            // optBoolean cannot read as a boolean becomes false, not null.
            config.overlay = json.has("overlay") ? Boolean.valueOf(json.optBoolean("overlay")) : null;
            config.is_selected_for_gray_release = json.has("is_selected_for_gray_release") ? 
                Boolean.valueOf(json.optBoolean("is_selected_for_gray_release")) : null;
            return config;
        }
        
        // Getter 和 Setter 方法
        public String getExtra() {
            return extra;
        }
        
        public void setExtra(String extra) {
            this.extra = extra;
        }
        
        public Boolean getOverlay() {
            return overlay;
        }
        
        public void setOverlay(Boolean overlay) {
            this.overlay = overlay;
        }
        
        public Boolean getIs_selected_for_gray_release() {
            return is_selected_for_gray_release;
        }
        
        public void setIs_selected_for_gray_release(Boolean is_selected_for_gray_release) {
            this.is_selected_for_gray_release = is_selected_for_gray_release;
        }
        
        /**
         * 判断是否被选中参与灰度发布
         */
        public boolean isSelectedForGrayRelease() {
            // Boolean.TRUE.equals treats null as false, so a missing flag and an explicit false
            // give the same answer here.
            return Boolean.TRUE.equals(is_selected_for_gray_release);
        }
        
        /**
         * 判断是否覆盖上报开关
         */
        public boolean shouldOverrideProductSwitch() {
            // A null overlay, meaning the key was absent, counts as not overriding.
            return Boolean.TRUE.equals(overlay);
        }
    }
}
