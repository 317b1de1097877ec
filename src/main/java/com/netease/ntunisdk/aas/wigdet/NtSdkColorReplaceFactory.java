/*
 * Supplies OnColorReplacement callbacks for NtSdkTagParser's tag rendering. Alerter passes the one
 * from replace2H22 when it fills the dialog body.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.content.Context;

public class NtSdkColorReplaceFactory {
    // 两种实现目前都不提供替换颜色,均返回null
    public static NtSdkTagParser.OnColorReplacement replace2H21(Context context) {
        return new NtSdkTagParser.OnColorReplacement() {
            @Override
            public Integer replace2Color(String tagStr) {
                return null;
            }
        };
    }

    public static NtSdkTagParser.OnColorReplacement replace2H22(Context context) {
        return new NtSdkTagParser.OnColorReplacement() {
            @Override
            public Integer replace2Color(String tagStr) {
                return null;
            }
        };
    }
}
