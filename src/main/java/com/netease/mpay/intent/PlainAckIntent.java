/*
 * Result with fixed code 1007 that writes no extras to its bundle.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

public class PlainAckIntent extends ActivityResult2 {

    public PlainAckIntent() {
        super(1007);
    }

    @Override
    void fillBundle(Bundle bundle) {
    }
}
