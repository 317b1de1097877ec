/*
 * Exposes one int constant that, being static final, is inlined into code that reads it.
 */
package com.netease.ntunisdk.unifix.unifixText;

/**
 * 用于测试unifix加载dex提包测试功能
 */
public class UniFixTestDexLoad {
    public static final int testVersionCode = 100476;
}
