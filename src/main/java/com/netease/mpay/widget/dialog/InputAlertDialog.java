/*
 * Asks for a password in a non-cancelable dialog and hands the normalized text to an
 * InputCallback. showError and showErrorRes let the caller mark a rejected entry while the dialog
 * stays open. showInput shows the dialog, caches the input frame and error label in fields, and
 * wires close, cancel, OK, the keyboard action and a clear button. OK and the keyboard action both
 * go through submitInput, which never dismisses, so the dialog stays up for retries until cancel
 * or close is pressed. showError changes nothing before showInput has run, because the cached
 * views are still null then.
 */
package com.netease.mpay.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ProxyDialog;
import com.netease.mpay.widget.ViewUtils;

import org.json.JSONObject;

public class InputAlertDialog extends ProxyDialog {

    public InputAlertDialog(Activity activity) {
        super(activity, R.style.NeteaseMpay_AlertDialog);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.netease_mpay__login_alert_dialog_input);
    }

    /**
     * Both fields are set by showInput and read by showError; they are null until the first
     * showInput call.
     */
    private TextView errorView;
    private ViewGroup inputLayout;

    public interface InputCallback {
        public void onInput(String psw);

        public void onCancel();
    }

    public void showInput(String title, JSONObject identifier, final InputCallback callback) {
        super.show();
        inputLayout = (ViewGroup) findViewById(R.id.netease_mpay__alert_input_layout);
        errorView = (TextView) findViewById(R.id.netease_mpay__alert_error);
        // INVISIBLE rather than GONE keeps the error line's space reserved, so showing an error
        // later does not shift the layout.
        errorView.setVisibility(View.INVISIBLE);

        // Close and cancel both call onCancel and then dismiss, so the caller cannot tell them
        // apart.
        findViewById(R.id.netease_mpay__alert_close).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                InputAlertDialog.this.dismiss();
            }
        }.build());

        TextView titleView = (TextView) findViewById(R.id.netease_mpay__alert_title);
        titleView.setText(title);

        final EditText input = (EditText) findViewById(R.id.netease_mpay__alert_input);
        final View deleteButton = findViewById(R.id.netease_mpay__alert_delete);
        input.setHint(R.string.netease_mpay__input_password_to_verify_urs);
        // Only afterTextChanged does any work. It re-evaluates the clear button after every edit,
        // including the clear button's own setText("").
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateDeleteButton(input, deleteButton);
            }
        });
        // A single listener is shared so that pressing the keyboard's editor action submits
        // exactly as the OK button does.
        final ViewUtils.SingleClickListener ENTER = new ViewUtils.SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                submitInput(input, identifier, callback);
            }
        };

        // Focus is re-checked as well as text, because the clear button depends on both.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateDeleteButton(input, deleteButton);
            }
        });
        input.setOnEditorActionListener(new ViewUtils.ActionClickListener(ENTER));

        deleteButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Clearing the text fires the watcher, which hides the clear button; requestFocus
                // keeps the field active for typing again.
                input.setText("");
                input.requestFocus();
            }
        }.build());

        TextView negative = (TextView) findViewById(R.id.netease_mpay__alert_negative);
        TextView positive = (TextView) findViewById(R.id.netease_mpay__alert_positive);
        negative.setText(getContext().getString(R.string.netease_mpay__cancel));
        positive.setText(getContext().getString(R.string.netease_mpay__ok));

        negative.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                InputAlertDialog.this.dismiss();
            }
        }.build());

        positive.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // OK does not dismiss the dialog; the caller decides whether the input is accepted
                // or calls showError.
                submitInput(input, identifier, callback);
            }
        }.build());
    }

    /**
     * With a null callback nothing happens, not even normalization. Otherwise the callback
     * receives the text as returned by Base64Util.normalize, not the raw text that was typed.
     */
    private void submitInput(EditText input, JSONObject identifier, InputCallback callback) {
        if (callback != null) {
            String npass = input.getText().toString();
            String ret = Base64Util.normalize(npass, identifier);
            // The field is rewritten only when normalization changed the text, so that what the
            // user sees matches what was passed on.
            if (!TextUtils.equals(npass, ret)) {
                input.setText(ret);
            }
            callback.onInput(ret);
        }
    }

    private void updateDeleteButton(EditText input, View deleteButton) {
        // The clear button is shown only for non-empty text in the focused field. For example,
        // "abc" in an unfocused field hides it, and "" in a focused field hides it too.
        if (!input.getText().toString().equals("") && input.isFocused()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void showErrorRes(int errResId) {
        Context ctx = null;
        // Only positive resource ids are looked up; 0 or a negative id leaves the dialog
        // unchanged.
        ctx = errResId > 0 ? getContext() : null;
        if (ctx != null) {
            showError(ctx.getResources().getString(errResId));
        }
    }

    public void showError(String errMsg) {
        // The error background is applied even when errMsg is empty. In that case only the message
        // text is skipped.
        if (inputLayout != null) {
            inputLayout.setBackgroundResource(R.drawable.netease_mpay__img_bg_input_error);
        }
        if (!TextUtils.isEmpty(errMsg) && errorView != null) {
            errorView.setText(errMsg);
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
