package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.UserTicketCallback;
import com.netease.mpay.deeplink.RouteConfig;

public class UserTicketIntent extends AuthIntent {

    public UserTicketCallback callback2;
    public long callbackId2;
    public RouteConfig deepLink;

    public UserTicketIntent(IntentData.CommonData data, UserTicketCallback callback, RouteConfig deepLink) {
        super(data, null, null, false);

        this.deepLink = deepLink;
        // The callback object cannot travel in a bundle. It is registered in dialogSlotR and only
        // its id is passed on; -1 marks that no callback was given.
        this.callbackId2 = callback == null ? -1L : ServiceLocator.getInstance().dialogSlotR.put(callback);
        this.callback2 = callback;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        if (deepLink != null) {
            deepLink.saveToBundle(bundle);
        }
        // The id key is left out entirely when there is no callback.
        if (callbackId2 != -1L) {
            bundle.putLong(IntentKey.USER_TICKET_CALLBACK_ID.keyString(), callbackId2);
        }
    }

    /**
     * Maps the result type to the callback: a ticket result means success, and either cancel type
     * gives code 4 with USER_CANCEL. A reason result gives code 3 with that reason, and anything
     * else gives code 3 with UNKNOWN_ERROR.
     */
    @Override
    public void finishAuth(Activity activity, ActivityResult2 r) {
        if (callback2 != null) {
            if (r instanceof UserTicketActivityResult) {
                callback2.onSuccess(((UserTicketActivityResult) r).userTicket);
            } else if (r instanceof CancelActivityResult || r instanceof CancelIntent) {
                callback2.onFailure(4, "USER_CANCEL");
            } else if (r instanceof ReasonActivityResult) {
                callback2.onFailure(3, ((ReasonActivityResult) r).reason);
            } else {
                callback2.onFailure(3, "UNKNOWN_ERROR");
            }
        }

        // Runs whether or not a callback exists, so the activity always finishes.
        r.finishActivity(activity);
    }


    public UserTicketIntent(Intent intent) {
        super(intent);

        this.deepLink = RouteConfig.fromIntent(intent);
        this.callbackId2 = IntentData.getLong(intent, IntentKey.USER_TICKET_CALLBACK_ID);
        this.callback2 = callbackId2 == -1L ? null : (UserTicketCallback) ServiceLocator.getInstance().dialogSlotR.get(callbackId2);
    }
}
