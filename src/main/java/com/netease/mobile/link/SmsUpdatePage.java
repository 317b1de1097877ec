/*
 * Shows the masked linked phone and takes an SMS code for it, so that the linked phone can be
 * changed. Codes are sent through the SmsCodeBox's keyboard click, which reaches sendSms. The
 * floating editor's input confirmation and the confirm button both call verify with the phone read
 * once in onBindView. A successful check opens the phone entry page, with the same scene and
 * listener, where the new phone is entered.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mobile.link.widget.editor.ExpandEditText;

/** A change of phone that the linked phone's SMS code allows first; then the new phone is entered. */
public final class SmsUpdatePage extends BasePage {
    /**
     * Set only in onBindView, so sendSms needs the page to be bound first.
     */
    public SmsCodeBox smsBox;

    @Override
    public int getLayoutId() {
        return R.layout.mobile_link__input_sms;
    }

    @Override
    public String getPageName() {
        return "bm_sms_update";
    }

    @Override
    public void onBindView(View rootView) {
        // This one phone is used for both sending the code and verifying it, even if the manager's
        // history changes later.
        final String mobile = MobileLinkManager.getInstance().getHistoryMobile();
        ((TextView) rootView.findViewById(R.id.tv_mobile_link__history_phone)).setText(activity.getString(
                R.string.mobile_link__unified_update_phone_sms_tip, MobileUtil.maskMobile(mobile)));
        smsBox = new SmsCodeBox(activity, rootView.findViewById(R.id.ll_mobile_link__sms_box),
                new SmsKeyboardClick(this, mobile).asListener(), new ExpandEditText.OnInputListener() {
            @Override
            public void onInput(String text) {
                verify(mobile);
            }
        });
        rootView.findViewById(R.id.btn_mobile_link__confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verify(mobile);
            }
        });
    }

    public static void sendSms(SmsUpdatePage page, String phone) {
        page.smsBox.send(phone, page.pageInfo.scene);
    }

    private void verify(String mobile) {
        // An empty code stops here with a toast, before any loading indicator or request.
        if (TextUtils.isEmpty(smsBox.getText())) {
            ToastHelper.show(activity, activity.getString(R.string.mobile_link__error_sms_null));
            return;
        }
        // The loading indicator is hidden in the result callback, on success and on failure alike.
        LoadingManager.getInstance().show(activity);
        SmsVerifyRequest request = new SmsVerifyRequest(MobileLinkManager.getInstance().userInfo.getCredentials(), mobile, pageInfo.scene.key);
        request.smsCode = smsBox.getText();
        new SmsVerifyTask(request, new DebugLog<LinkResult>() {
            @Override
            public void onResult(ApiResult<LinkResult> result) {
                LoadingManager.getInstance().hide();
                if (result.success) {
                    // The new phone is entered on the phone entry page, with this page's scene and
                    // listener.
                    navigator.navigate(PageFactory.createPhoneEntryPage(pageInfo.scene, "", pageInfo.listener));
                } else {
                    ErrorHandler.handle(activity, result.error);
                }
            }
        }).start();
    }
}
