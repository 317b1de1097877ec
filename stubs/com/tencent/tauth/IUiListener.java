// Stand-in for the QQ connect SDK (not served): QQ is never installed here, so its sign-in is cancelled.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
