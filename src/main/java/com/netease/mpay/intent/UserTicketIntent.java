/*
 * AuthIntent that requests a user ticket and reports it to a UserTicketCallback. The callback is
 * registered in ServiceLocator's userTicketCallbacks when the intent is built. Only its id travels
 * in the bundle, and the Intent constructor looks the callback up again. An optional RouteConfig
 * rides along through its own saveToBundle and fromIntent. finishAuth turns the activity's result
 * into one callback call and then finishes the activity.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.UserTicketCallback;
import com.netease.mpay.deeplink.RouteConfig;

public class UserTicketIntent extends AuthIntent {

    public UserTicketCallback ticketCallback;
    public long ticketCallbackId;
    public RouteConfig deepLink;

    public UserTicketIntent(IntentData.CommonData data, UserTicketCallback callback, RouteConfig deepLink) {
        super(data, null, null, false);

        this.deepLink = deepLink;
        // The callback object cannot travel in a bundle. It is registered in userTicketCallbacks and only
        // its id is passed on; -1 marks that no callback was given.
        this.ticketCallbackId = callback == null ? -1L : ServiceLocator.getInstance().userTicketCallbacks.put(callback);
        this.ticketCallback = callback;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        if (deepLink != null) {
            deepLink.saveToBundle(bundle);
        }
        if (ticketCallbackId != -1L) {
            bundle.putLong(IntentKey.USER_TICKET_CALLBACK_ID.keyString(), ticketCallbackId);
        }
    }

    @Override
    public void finishAuth(Activity activity, ActivityResult2 r) {
        if (ticketCallback != null) {
            if (r instanceof UserTicketActivityResult) {
                ticketCallback.onSuccess(((UserTicketActivityResult) r).userTicket);
            } else if (r instanceof CancelActivityResult || r instanceof CancelIntent) {
                ticketCallback.onFailure(4, "USER_CANCEL");
            } else if (r instanceof ReasonActivityResult) {
                ticketCallback.onFailure(3, ((ReasonActivityResult) r).reason);
            } else {
                ticketCallback.onFailure(3, "UNKNOWN_ERROR");
            }
        }

        r.finishActivity(activity);
    }


    public UserTicketIntent(Intent intent) {
        super(intent);

        this.deepLink = RouteConfig.fromIntent(intent);
        this.ticketCallbackId = IntentData.getLong(intent, IntentKey.USER_TICKET_CALLBACK_ID);
        this.ticketCallback = ticketCallbackId == -1L ? null : (UserTicketCallback) ServiceLocator.getInstance().userTicketCallbacks.get(ticketCallbackId);
    }
}
