package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.card.presenter.OnlyCardBankDetailPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * The card's details page: the card, the phone it is signed with and "done", which sends the sign SMS and, once its
 * code is entered, signs the card. In the add-card flow its presenter is the flow's own.
 */
public class CardBankDetailFragment extends SdkFragment {
    private CardBankDetailPresenter presenter;
    private EditText phone;
    private TextView tip;
    private EditText smsCode;
    private Button done;

    /** The card, and its number as typed on the card number page. */
    public static CardBankDetailFragment getInstance(Card card, String cardNo) {
        CardBankDetailFragment fragment = new CardBankDetailFragment();
        Bundle args = new Bundle();
        args.putString("card", SdkGson.getGson().toJson(card));
        args.putString("cardNo", cardNo);
        fragment.setArguments(args);
        return fragment;
    }

    public Card getCard() {
        return SdkGson.toObject(requireArguments().getString("card"), Card.class);
    }

    public String getCardNo() {
        return requireArguments().getString("cardNo");
    }

    public String getMobilePhone() {
        return phone.getText().toString();
    }

    public String getInputSmsCode() {
        return smsCode.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Card card = getCard();
        TextView title = new TextView(root.getContext());
        title.setText(card == null ? "" : card.getTitle());
        phone = new EditText(root.getContext());
        phone.setHint("银行预留手机号");
        if (card != null) {
            phone.setText(card.mobilePhone);
        }
        tip = new TextView(root.getContext());
        smsCode = new EditText(root.getContext());
        smsCode.setHint("短信验证码");
        smsCode.setVisibility(View.GONE);
        done = new Button(root.getContext());
        done.setText("确定");
        root.addView(title);
        root.addView(phone);
        root.addView(tip);
        root.addView(smsCode);
        root.addView(done);
        presenter = ControllerRouter.getController("card") != null ? new OnlyCardBankDetailPresenter(this)
                : new CardBankDetailPresenter(this);
        done.setOnClickListener(v -> presenter.doneClick());
        return root;
    }

    public void setButtonEnable(boolean enable) {
        done.setEnabled(enable);
    }

    public void onSmsSent(String mobilePhone) {
        tip.setText("验证码已发送至：" + mobilePhone);
        smsCode.setVisibility(View.VISIBLE);
    }

    /** The code was refused: the page is as before its SMS, and "done" sends a new one. */
    public void onSmsCodeRefused() {
        tip.setText("");
        smsCode.setText("");
        smsCode.setVisibility(View.GONE);
    }
}
