/*
 * Result with fixed code 1016 that writes no extras to its bundle.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

public class PlainNoticeIntent extends ActivityResult2 {

    public PlainNoticeIntent() {
        super(1016);
    }

    @Override
    void fillBundle(Bundle bundle) {
    }
}
