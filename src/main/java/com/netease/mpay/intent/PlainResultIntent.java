/*
 * Result with fixed code 1006 that writes no extras to its bundle.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

public class PlainResultIntent extends ActivityResult2 {

    public PlainResultIntent() {
        super(1006);
    }

    @Override
    void fillBundle(Bundle bundle) {
    }
}
