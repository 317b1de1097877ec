/*
 * Result with fixed code 1008 that writes no extras to its bundle.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

public class PlainCloseIntent extends ActivityResult2 {

    public PlainCloseIntent() {
        super(1008);
    }

    @Override
    void fillBundle(Bundle bundle) {
    }
}
