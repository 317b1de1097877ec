/*
 * Base for results that an activity hands back to its caller. Each subclass has a fixed result
 * code and writes its own extras in fillBundle, which toIntent wraps into an Intent. create
 * rebuilds the matching subclass from a received code and Intent. finishActivity sets that Intent
 * as the activity result and finishes the activity, but only when no further result is chained
 * through next.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.widget.ActivityTracker;

public abstract class ActivityResult2 {
    int resultCode;
    public ActivityResult2 next;

    /**
     * Maps a code to a result object; the subclasses that take the Intent read their fields back
     * from its extras. Any code not listed here, such as 1009, yields a DefaultActivityResult.
     */
    public static ActivityResult2 create(int i, Intent intent) {
        if (1002 == i) {
            return new LoginResult2(intent);
        } else if (1003 == i) {
            return new CancelIntent();
        } else if (1005 == i) {
            return new CancelActivityResult();
        } else if (1006 == i) {
            return new PlainResultIntent();
        } else if (1007 == i) {
            return new PlainAckIntent();
        } else if (1008 == i) {
            return new PlainCloseIntent();
        } else if (1004 == i) {
            return new ReasonActivityResult(intent);
        } else if (1012 == i) {
            return new PayResultIntent(intent);
        } else if (1010 == i) {
            return new SignMethodIntent(intent);
        } else if (1011 == i) {
            return new SignResultIntent(intent);
        } else if (1013 == i) {
            return new CredentialsActivityResult(intent);
        } else if (1014 == i) {
            return new UserTicketActivityResult(intent);
        } else if (1015 == i) {
            return new PlainStartIntent();
        } else if(1016 == i){
            return new PlainNoticeIntent();
        } else {
            return new DefaultActivityResult();
        }
    }

    /**
     * Fallback result: it reports code 1003 and adds no extras.
     */
    private static class DefaultActivityResult extends ActivityResult2 {

        public DefaultActivityResult() {
            super(1003);
        }

        @Override
        void fillBundle(Bundle bundle) {
            // ignore
        }
    }

    ActivityResult2(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Does nothing when another result is chained in next, or when the tracker reports this
     * activity as the initial one. In both cases the result is not set and the activity is not
     * finished.
     */
    public void finishActivity(Activity activity) {
        if (null == next && !ActivityTracker.getInstance().isInitialActivity(activity)) {
            applyToActivity(activity);
            activity.finish();
        }
    }

    /** Sets this result on the activity without finishing it. */
    public void applyToActivity(Activity activity) {
        activity.setResult(resultCode, toIntent());
    }

    public void setNext(ActivityResult2 next) {
        this.next = next;
    }

    /**
     * The subclass fills a fresh Bundle on every call, so each call builds a new Intent from the
     * current field values.
     */
    public Intent toIntent() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        fillBundle(bundle);
        intent.putExtras(bundle);
        return intent;
    }

    abstract void fillBundle(Bundle bundle);
}
