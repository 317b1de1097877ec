/*
 * Callback pair for SMS verification: one method receives a send-code result callback and the
 * other a mobile number.
 */
package com.netease.mpay.view.content.login;

import com.netease.mpay.view.subview.MobileSmsLoginView;

public interface VerifyListener {
    void onVerifyResult(MobileSmsLoginView.SendCodeResultCallback verifyResult);
    void onSendCode(String mobile);
}
