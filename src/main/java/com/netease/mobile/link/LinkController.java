/*
 * Binds a phone input box and an SMS code box: the code box's send action goes through
 * PhoneNextClick, while the link button and the code box's input listener both call bindMobile.
 * submitPhone asks CheckBoundMobileTask about the phone under a loading indicator, and only on
 * success has the code box send a code. bindMobile checks that both fields are filled, then shows
 * the loading indicator and starts an SmsVerifyTask whose result goes to LinkResultCallback.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;

import com.netease.mobile.link.widget.editor.ExpandEditText;

/**
 * A phone to link: once the server finds it free, an SMS code is sent to it, and the code links it.
 */
public final class LinkController extends BasePage {
    public PhoneInputBox phoneInputBox;
    public SmsCodeBox smsBox;

    @Override
    public int getLayoutId() {
        return R.layout.mobile_link__input_phone_sms;
    }

    @Override
    public String getPageName() {
        return "bm_link_phone";
    }

    @Override
    public void onBindView(View rootView) {
        phoneInputBox = new PhoneInputBox(rootView.findViewById(R.id.ll_mobile_link__phone_box));
        smsBox = new SmsCodeBox(activity, rootView.findViewById(R.id.ll_mobile_link__sms_box), new PhoneNextClick(this).asListener(),
                new ExpandEditText.OnInputListener() {
                    @Override
                    public void onInput(String text) {
                        bindMobile(LinkController.this);
                    }
                });
        rootView.findViewById(R.id.btn_mobile_link__link_phone).setOnClickListener(new BindMobileClickListener(this).asListener());
    }

    /** Checks that the phone is free, then sends it a code. */
    public static void submitPhone(final LinkController controller) {
        // The phone is read before the request, so the code goes to the number that was checked
        // even if the field changes in the meantime.
        final String phone = controller.phoneInputBox.input.getText();
        LoadingManager.getInstance().show(controller.activity);
        new CheckBoundMobileTask(MobileLinkManager.getInstance().userInfo.getCredentials(), controller.pageInfo.scene.key, phone,
                new DebugLog<ResultInfo>() {
                    @Override
                    public void onResult(ApiResult<ResultInfo> result) {
                        // Hidden before either branch, so a failure does not leave the indicator
                        // showing.
                        LoadingManager.getInstance().hide();
                        if (result.success) {
                            controller.smsBox.send(phone, controller.pageInfo.scene);
                        } else {
                            ErrorHandler.handle(controller.activity, result.error);
                        }
                    }
                }).start();
    }

    /** Links the phone with its code. */
    public static void bindMobile(LinkController controller) {
        String phone = controller.phoneInputBox.input.getText();
        // An empty phone is reported before an empty code: with both empty, the user is told about
        // the phone.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(controller.smsBox.getText())) {
            ToastHelper.show(controller.activity, controller.activity.getString(TextUtils.isEmpty(phone)
                    ? R.string.mobile_link__error_phone_null : R.string.mobile_link__error_sms_null));
            return;
        }
        LoadingManager.getInstance().show(controller.activity);
        // Credentials come from the manager's current user, along with the phone and the page's
        // scene key.
        SmsVerifyRequest request = new SmsVerifyRequest(MobileLinkManager.getInstance().userInfo.getCredentials(), phone,
                controller.pageInfo.scene.key);
        request.smsCode = controller.smsBox.getText();
        new SmsVerifyTask(request, new LinkResultCallback(controller)).start();
    }
}
