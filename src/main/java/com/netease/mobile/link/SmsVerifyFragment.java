/*
 * Lets the user confirm an action with an SMS code on the unified verify page. onBindView wires
 * the code box and the cancel and confirm buttons to handlers built around the stored history
 * mobile, and shows that number masked. submitSms checks the entered code and starts an
 * SmsVerifyTask, whose result goes to a LinkResultCallback.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class SmsVerifyFragment extends BasePage {
    public SmsCodeBox smsBox;

    @Override
    public final void onBindView(View rootView) {
        String mobile = MobileLinkManager.getInstance().getHistoryMobile();
        // The send and input handlers both receive the history mobile read once here, so later
        // changes to it do not reach them.
        this.smsBox = new SmsCodeBox(this.activity, rootView.findViewById(R.id.ll_mobile_link__sms_box), (new SmsVerifySendClick(this, mobile)).asListener(), new SmsVerifyInputListener(this, mobile));
        String hint = this.activity.getString(R.string.mobile_link__input_sms_hint);
        this.smsBox.editText.setHint(hint);
        Button cancelBtn = (Button)rootView.findViewById(R.id.btn_mobile_link__cancel);
        Button confirmBtn = (Button)rootView.findViewById(R.id.btn_mobile_link__confirm);
        if (cancelBtn != null)
            cancelBtn.setOnClickListener((new SmsVerifyCancelClick(this)).asListener());
        if (confirmBtn != null)
            confirmBtn.setOnClickListener((new SmsVerifyConfirmClick(this, mobile)).asListener());
        TextView historyPhoneHint = (TextView)rootView.findViewById(R.id.tv_mobile_link__history_phone);
        if (historyPhoneHint != null) {
            // The tip string takes the masked number as its format argument.
            int pages = R.string.mobile_link__unified_update_phone_sms_tip;
            String maskedPhone = MobileUtil.maskMobile(mobile);
            historyPhoneHint.setText(this.activity.getString(pages, new Object[] { maskedPhone }));
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.mobile_link__input_sms_update_all;
    }

    @Override
    public final String getPageName() {
        return "bm_unify_verify";
    }

    public static void submitSms(SmsVerifyFragment fragment) {
        // If the fragment's view has not been bound, smsBox is null and nothing happens.
        if (fragment.smsBox == null)
            return;
        if (TextUtils.isEmpty(fragment.smsBox.getText())) {
            String toastMsg = fragment.activity.getString(R.string.mobile_link__error_sms_null);
            ToastHelper.show(fragment.activity, toastMsg);
            return;
        }
        String sms = fragment.smsBox.getText();
        UserInfo userInfo = MobileLinkManager.getInstance().userInfo;
        LoadingManager.getInstance().show(fragment.activity);
        // The request carries the user's credentials, userInfo.mobile and this page's scene key;
        // the code is set on it afterwards, and the loading indicator is already up.
        SmsVerifyRequest request = new SmsVerifyRequest(userInfo.getCredentials(), userInfo.mobile, fragment.pageInfo.scene.key);
        request.smsCode = sms;
        LinkResultCallback callback = new LinkResultCallback(fragment);
        (new SmsVerifyTask(request, callback)).start();
    }
}
