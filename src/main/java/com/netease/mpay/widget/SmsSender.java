/*
 * Opens an SMS composer prefilled with a recipient and body, and shows a failure toast when no
 * activity could be started.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;

public abstract class SmsSender {

    public static boolean sendSms(Context context, String smsContent, String smsAddress) {

        // 选出具备Sendto能力的组件，完成拉起UI，要求用户点击确定
        boolean success;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + smsAddress));
        // sms_body is the extra that messaging apps read for the prefilled message text.
        intent.putExtra("sms_body", smsContent);
        success = ViewUtils.startActivitySafely(context, intent, true);
        if (!success) {
            Alerter2 alerter = new Alerter2(context);
            alerter.showToast(PluginFacade.getText(context, R.string.netease_mpay__send_sms_failed));
        }

        return success;
    }
}
