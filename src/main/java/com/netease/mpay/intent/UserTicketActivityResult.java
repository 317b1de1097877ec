/*
 * Result with code 1014 that carries a user ticket. The ticket is written to and read back from
 * the RESULT_GET_USER_TICKET extra, and create uses the Intent constructor for code 1014.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class UserTicketActivityResult extends ActivityResult2 {

    public String userTicket;

    public UserTicketActivityResult(String userTicket) {
        super(1014);
        this.userTicket = userTicket;
    }

    public UserTicketActivityResult(Intent intent) {
        this(IntentData.getString(intent, IntentKey.RESULT_GET_USER_TICKET));
    }

    @Override
    void fillBundle(Bundle bundle) {
        IntentData.putString(bundle, IntentKey.RESULT_GET_USER_TICKET, userTicket);
    }
}
