package com.netease.mpay.aas.origin.wigdet;

import android.content.Context;

/**
 * Colour resolvers for tagged texts. The skin gives no colours of its own: every tag keeps the colour it names.
 */
public class TagColorFactory {
    public static NtSdkTagParser.ColorResolver createSkinParser(Context context) {
        return new NtSdkTagParser.ColorResolver() {
            @Override
            public Integer replace2Color(String content) {
                return null;
            }
        };
    }
}
