/*
 * Finishes the login held by a SetSecurityClickListener once the web page reports back. A link
 * result, a dialog finish and a success each dispatch a new LoginResult2 built from the same saved
 * response, and the info strings are ignored.
 */
package com.netease.mpay;

import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.transfer.WebLinkTransfer;

class WebLinksDialogCallback implements WebLinkTransfer.WebLinkListener {
    final SetSecurityClickListener clickListener;
    
    WebLinksDialogCallback(SetSecurityClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Each of these calls dispatches again, so if the page reports more than once the result is
     * delivered more than once.
     */
    public void onLinkResult(String info) {
        this.onDialogFinish();
    }

    public void onDialogFinish() {
        ServiceLocator.dispatchResultFrom(clickListener.serviceLocator, clickListener.activity, clickListener.authIntent, (new LoginResult2(clickListener.loginResp)), clickListener.requestCode,
                clickListener . resultCallback);
    }

    public void onSuccess(String info) {
        ServiceLocator.dispatchResultFrom(clickListener.serviceLocator, clickListener.activity, clickListener.authIntent, (new LoginResult2(clickListener.loginResp)), clickListener.requestCode,
                clickListener. resultCallback);
    }
}
