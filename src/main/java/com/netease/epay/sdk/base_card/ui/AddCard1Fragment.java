/*
 * Builds the card number page in code and routes its events to an AddCardFirstPresenter. Typing
 * the first six digits asks the presenter for the card's bank, and the presenter fills in the
 * bank, phone and identity number through the show methods. "Next" disables itself before handing
 * the typed number to the presenter, so the presenter has to call setButtonEnable(true) to allow
 * another try. Subclasses may supply their own presenter through createPresenter.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.card.presenter.AddCardFirstPresenter;

/**
 * The card number page: the number (its bank shown once its first six digits are in), the phone and identity number
 * filled in, and "next".
 */
public class AddCard1Fragment extends SdkFragment {
    protected AddCardFirstPresenter presenter;
    private EditText cardNo;
    private TextView cardInfo;
    private TextView phone;
    private TextView certNo;
    private Button next;

    /**
     * Called once per view creation, after the views exist and before any listener is attached.
     */
    protected AddCardFirstPresenter createPresenter() {
        return new AddCardFirstPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        cardNo = new EditText(root.getContext());
        cardNo.setHint("银行卡号");
        cardInfo = new TextView(root.getContext());
        phone = new TextView(root.getContext());
        certNo = new TextView(root.getContext());
        next = new Button(root.getContext());
        next.setText("下一步");
        root.addView(cardNo);
        root.addView(cardInfo);
        root.addView(phone);
        root.addView(certNo);
        root.addView(next);
        // Must exist before the watcher and the bankNo prefill below, because setting the text
        // fires onTextChanged, which calls the presenter.
        presenter = createPresenter();
        cardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Queries only when the edit touches the first six characters and they are all
                // digits: pasting "6222021234" (start 0) queries "622202", while typing a seventh
                // digit (start 6) does not query again.
                if (start < 6 && s.length() >= 6 && TextUtils.isDigitsOnly(s.subSequence(0, 6))) {
                    presenter.queryCardBin(s.subSequence(0, 6).toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        next.setOnClickListener(v -> {
            // While disabled, a second tap cannot reach nextClick.
            setButtonEnable(false);
            presenter.nextClick(cardNo.getText().toString());
        });
        if (getArguments() != null) {
            // The prefill fires the watcher with start 0, so a bankNo whose first six characters
            // are digits is queried at once.
            cardNo.setText(getArguments().getString("bankNo"));
        }
        return root;
    }

    /** The card to re-sign: its number's tail, and whether the server knows the whole number. */
    public void setReSignCard(String tail, boolean complete) {
        cardNo.setHint("尾号" + tail + "的银行卡号");
        // The masked text's leading "*" fails the digit check, so setting it runs no bin query,
        // and the locked field cannot be edited.
        if (complete) {
            cardNo.setText("**** **** **** " + tail);
            cardNo.setEnabled(false);
        }
    }

    public void showCardInfo(SupportBanks bank) {
        cardInfo.setText(bank.bankName + " " + bank.cardType);
    }

    public void showPrefillMobilePhone(String mobilePhone) {
        phone.setText(mobilePhone);
    }

    public void showCertNo(String cert) {
        certNo.setText(cert);
    }

    public void setButtonEnable(boolean enable) {
        next.setEnabled(enable);
    }
}
