/*
 * Binds the one-tap local-number page. It shows the device's mobile and wires the confirm button,
 * the other-number action and the agreement toggle. It also builds the agreement text with a
 * clickable link to the carrier's protocol. The other-number label and the page name both depend
 * on whether the scene is a verify scene.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

public final class YdPhoneFragment extends BasePage {
    @Override
    public final void onBindView(View rootView) {
        TextView txtLocalPhone = (TextView) rootView.findViewById(R.id.tv_mobile_link__current_phone);
        Button comfirmBtn = (Button) rootView.findViewById(R.id.btn_mobile_link__confirm);
        TextView otherPhoneBtn = (TextView) rootView.findViewById(R.id.btn_mobile_link__others);
        TextView protocolTxt = (TextView) rootView.findViewById(R.id.mobile_link__protocol);
        ToggleButton checkBoxToggle = (ToggleButton) rootView.findViewById(R.id.mobile_link__checkbox);
        final View checkBoxView = rootView.findViewById(R.id.ll_mobile_link__checkbox_area);
        if (comfirmBtn != null)
            comfirmBtn.setOnClickListener((new YdPhoneConfirmClick(this, checkBoxToggle)).asListener());
        if (otherPhoneBtn != null) {
            // Verify scenes label the other-number action as SMS verification; all other scenes
            // label it as linking another phone.
            int textId = this.pageInfo.scene.isVerify() ? R.string.mobile_link__sms_verify : R.string.mobile_link__link_other_phone;
            otherPhoneBtn.setText(textId);
            otherPhoneBtn.setOnClickListener((new YdPhoneOtherClick(this)).asListener());
        }
        if (txtLocalPhone != null) {
            String currentPhoneHint = this.activity.getString(R.string.mobile_link__local_phone_is, new Object[]{MobileLinkManager.getInstance().getLocalMobile()});
            txtLocalPhone.setText(currentPhoneHint);
        }
        if (checkBoxToggle != null) {
            checkBoxToggle.setOnCheckedChangeListener(new YdPhoneCheckedListener(this));
        }
        if (checkBoxToggle != null && checkBoxView != null) {
            // Taps on the surrounding area, and below on the protocol text, both go to a handler
            // built on the same toggle.
            checkBoxView.setOnClickListener(new YdPhoneCheckboxAreaClick(checkBoxToggle));
        }
        if (checkBoxToggle != null && protocolTxt != null) {
            protocolTxt.setOnClickListener(new YdPhoneCheckboxAreaClick(checkBoxToggle));
            protocolTxt.setHighlightColor(this.activity.getResources().getColor(17170445));
            UserInfo userInfo = MobileLinkManager.getInstance().userInfo;
            // The protocol is looked up by the user's carrier; if there is no entry, the text is
            // just the prefix, with no link.
            AppConfig.Protocol protocolContext = (MobileLinkManager.getInstance().getConfig().protocols.get(userInfo.carrier));
            StringBuilder ydPhoneTips = new StringBuilder(this.activity.getString(R.string.mobile_link__read_and_agree));
            int itemSp = ydPhoneTips.length();
            ydPhoneTips.append((protocolContext != null) ? protocolContext.title : "");
            int itemEp = ydPhoneTips.length();
            // The span covers only the title: with a 7-character prefix and a 10-character title,
            // it runs from 7 to 17.
            if (protocolContext != null)
                SpanHelper.applyClickSpan(protocolTxt, ydPhoneTips.toString(), new SpanHelper.ClickSpan(itemSp, itemEp, ResourceHelper.getInstance(this.activity).getColor(R.color.mobile_link__font_h4), true, (new YdPhoneProtocolLinkClick(this, protocolContext)).asListener()));
            else
                protocolTxt.setText(ydPhoneTips.toString());
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.mobile_link__yd_phone;
    }

    @Override
    public final String getPageName() {
        return this.pageInfo.scene.isVerify() ? "bm_verify_onepass" : "bm_onepass";
    }
}
