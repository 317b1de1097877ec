package com.netease.ntunisdk.modules.canary;

/**
 * Canary 控制门面（静态入口）
 */
public class CanaryControl {
    /**
     * Private constructor; access goes only through the static getInstance below.
     */
    private CanaryControl() {}

    public static ICanaryControl getInstance() {
        return CanaryControlImpl.getInstance();
    }
    
    // SDK version
    public static final String VERSION = "1.0.1"; // Canary 模块版本
    public static final int VERSIONCODE = 101; // Canary 版本代码
}
