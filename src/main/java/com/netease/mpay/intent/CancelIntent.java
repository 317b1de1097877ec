/*
 * Result with fixed code 1003 that writes no extras to its bundle.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

public class CancelIntent extends ActivityResult2 {

    public CancelIntent() {
        super(1003);
    }

    @Override
    void fillBundle(Bundle bundle) {
    }
}
