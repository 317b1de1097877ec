/*
 * Result with code 1005 that carries no extras; create builds it for code 1005.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

public class CancelActivityResult extends ActivityResult2 {

    public CancelActivityResult() {
        super(1005);
    }

    @Override
    void fillBundle(Bundle bundle) {
        // ignore
    }
}
