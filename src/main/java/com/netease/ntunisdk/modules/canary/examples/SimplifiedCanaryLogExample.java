/*
 * Registers a log callback on the canary control instance and shows how to handle each record it
 * receives. The callback gets a JSON string, prints it, and reads its step, timestamp and config.
 * It then sends config to the local or remote handler based on step and passes the raw string to
 * the upload stub. Any parse error is caught and printed, so the callback still returns normally.
 * scheduleLogUpload only wraps the registration in two print statements, and the handlers and the
 * upload stub only print.
 */
package com.netease.ntunisdk.modules.canary.examples;

import com.netease.ntunisdk.modules.canary.CanaryControl;
import com.netease.ntunisdk.modules.canary.Proxy;

import org.json.JSONObject;

public class SimplifiedCanaryLogExample {
    
    /**
     * 设置Canary配置时本地和远程数据的统一上传
     */
    public void setupCanaryLogUpload() {
        // The Proxy is typed with a Void result and a String input, so the callback can only
        // return null.
        CanaryControl.getInstance().uploadLogProxy(new Proxy<Void, String>() {
            @Override
            public Void exec(String logData) {
                System.out.println("上传埋点数据: " + logData);
                
                try {
                    // 解析JSON数据
                    JSONObject json = new JSONObject(logData);
                    // These three reads throw JSONException when a key is missing or has the wrong
                    // type. For example, a record without "config" prints none of the three
                    // fields, reaches no handler and is never uploaded.
                    String step = json.getString("step");
                    long timestamp = json.getLong("timestamp");
                    JSONObject config = json.getJSONObject("config");
                    
                    System.out.println("Step: " + step);
                    System.out.println("Timestamp: " + timestamp);
                    System.out.println("Config: " + config.toString());
                    
                    // 根据step区分本地和远程数据
                    if ("canary_local".equals(step)) {
                        handleLocalData(config);
                    } else if ("canary_remote".equals(step)) {
                        // A step other than these two values goes to no handler but still falls
                        // through to the upload below.
                        handleRemoteData(config);
                    }
                    
                    // 上传到日志服务器
                    uploadToLogServer(logData);
                    
                } catch (Exception e) {
                    // A JSON error anywhere in the record lands here, and the upload step is
                    // skipped.
                    System.err.println("处理埋点数据时出错: " + e.getMessage());
                    e.printStackTrace();
                }
                
                return null;
            }
        });
    }
    
    /**
     * 处理本地配置数据
     */
    private void handleLocalData(JSONObject config) {
        System.out.println("处理本地配置数据: " + config.toString());
        // 这里可以添加本地数据的特殊处理逻辑
        // 例如：统计本地配置使用情况、本地配置变更记录等
    }
    
    /**
     * 处理远程配置数据
     */
    private void handleRemoteData(JSONObject config) {
        System.out.println("处理远程配置数据: " + config.toString());
        // 这里可以添加远程数据的特殊处理逻辑
        // 例如：统计远程配置同步情况、配置更新记录等
    }
    
    /**
     * 上传到日志服务器
     */
    private void uploadToLogServer(String logData) {
        // 这里实现具体的日志上传逻辑
        // 例如：HTTP POST请求到日志服务器、写入本地文件等
        System.out.println("模拟上传到服务器: " + logData);
    }
    
    /**
     * 启动定时上传
     */
    public void scheduleLogUpload() {
        // 这里可以实现定时上传逻辑
        // 例如：每5分钟批量上传一次，或者每次数据变更时立即上传
        System.out.println("开始执行埋点数据上传...");
        
        // 设置埋点数据上传
        setupCanaryLogUpload();
        
        System.out.println("埋点数据上传设置完成");
    }
}
