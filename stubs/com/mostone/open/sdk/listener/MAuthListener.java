// Stand-in for the MoWang open SDK (not served): the MoWang app is never installed here, so sign-in is cancelled.
package com.mostone.open.sdk.listener;

import com.mostone.open.sdk.model.BeanMAuth;

public interface MAuthListener {
    void onResult(BeanMAuth.Resp resp);
}
