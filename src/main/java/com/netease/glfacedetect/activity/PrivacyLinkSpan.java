/*
 * Link span over the policy title in the consent text; a tap opens the policy page through
 * SDKEntryActivity.openWeb.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

class PrivacyLinkSpan extends LinkSpan {

    final SDKEntryActivity activity;

    PrivacyLinkSpan(SDKEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.openWeb();
    }
}
