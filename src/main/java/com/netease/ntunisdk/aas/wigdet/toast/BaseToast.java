package com.netease.ntunisdk.aas.wigdet.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * The package-private constructor means only classes in this package can subclass it.
 */
public abstract class BaseToast extends Toast {

    BaseToast(Context context) {
        super(context);
    }
}
