// Stand-in for the TapTap SDK (not served): TapTap is never installed here, so sign-in is cancelled.
package com.taptap.sdk.kit.internal.callback;

import com.taptap.sdk.kit.internal.exception.TapTapException;

public interface TapTapCallback<T> {
    void onSuccess(T data);

    void onCancel();

    void onFail(TapTapException exception);
}
