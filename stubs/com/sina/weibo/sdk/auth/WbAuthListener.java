// Stand-in for the Weibo SDK (not served): the Weibo app is never installed here, so sign-in is cancelled.
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {
    void onComplete(Oauth2AccessToken token);

    void onError(UiError error);

    void onCancel();
}
