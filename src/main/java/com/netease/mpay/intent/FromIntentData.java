/*
 * Extends an AuthIntent with a from value. writeToBundle stores the parent's extras first and then
 * FROM, and the Intent constructor reads them back in the same order.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class FromIntentData extends AuthIntent {
    public int from;
    public FromIntentData(AuthIntent intentData, int from) {
        super(intentData);
        this.from = from;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        putInt(bundle, IntentKey.FROM, from);
    }

    public FromIntentData(Intent intent) {
        super(intent);
        from = getInt(intent, IntentKey.FROM);

        if (from == -1) {
            // no value was stored; fall back to 1
            from = 1;
        }
    }
}
