/*
 * Result with fixed code 1015 that writes no extras to its bundle.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

public class PlainStartIntent extends ActivityResult2 {

    public PlainStartIntent() {
        super(1015);
    }

    @Override
    void fillBundle(Bundle bundle) {
    }
}
