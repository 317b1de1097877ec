/*
 * Six digit boxes mirror a single editor. Every text change goes through onCodeChanged, which cuts
 * the text to six characters and updates the boxes. Once six are present it calls onCodeComplete
 * once. The submitting flag blocks further submits until a delete key or reset clears it.
 * Subclasses supply onCodeComplete and onEmptySubmit, and the editor's action key is a second path
 * into them.
 */
package com.netease.mpay.view.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;

public abstract class VerificationCodeInput {

    private static final int SIZE = 6;

    private final DigitBox[] digitViews = new DigitBox[SIZE];
    private final EditText editText;
    /**
     * Set once a code has been handed to onCodeComplete. Cleared by a delete key or by reset.
     */
    private boolean submitting;
    /**
     * Mirrors the editor text, cut to SIZE. It is updated before each setText, so the watcher's
     * equality check skips the echo.
     */
    private String code;
    private String hint;

    public VerificationCodeInput(View codeContainer) {
        digitViews[0] = new DigitBox(codeContainer.findViewById(R.id.netease_mpay__verification_code_number_0));
        digitViews[1] = new DigitBox(codeContainer.findViewById(R.id.netease_mpay__verification_code_number_1));
        digitViews[2] = new DigitBox(codeContainer.findViewById(R.id.netease_mpay__verification_code_number_2));
        digitViews[3] = new DigitBox(codeContainer.findViewById(R.id.netease_mpay__verification_code_number_3));
        digitViews[4] = new DigitBox(codeContainer.findViewById(R.id.netease_mpay__verification_code_number_4));
        digitViews[5] = new DigitBox(codeContainer.findViewById(R.id.netease_mpay__verification_code_number_5));

        editText = codeContainer.findViewById(R.id.netease_mpay__editor);
        editText.setCursorVisible(false);
        editText.clearFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onCodeChanged(s.toString());
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // delete drops the last digit and allows a new submission
                if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_DEL == keyCode) {
                    // code is shortened and synced before setText. The afterTextChanged that
                    // follows then sees equal text and returns early.
                    if (!TextUtils.isEmpty(code)) {
                        submitting = false;
                        code = Base64Util.substring(code, 0, code.length() - 1);
                        code = syncDigits(code);
                        editText.setText(code);
                    }
                    // The key is consumed even when code is empty, so the editor's own delete
                    // never runs.
                    return true;
                }
                return false;
            }
        });

        editText.setOnEditorActionListener(new ViewUtils.ActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the editor text, not code. Anything other than exactly six characters, for
                // example 12345, goes to onEmptySubmit.
                if (submitting) {
                    return;
                }
                String text = editText.getText().toString();
                if (TextUtils.isEmpty(text) || SIZE != text.length()) {
                    onEmptySubmit();
                } else {
                    submitting = true;
                    onCodeComplete(text);
                }
            }
        }));

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focus gain is tracked only after setHint has supplied a non-empty hint.
                if (hasFocus && !TextUtils.isEmpty(hint)) {
                    StatsTracker.getInstance().trackClick(v.getContext(), hint);
                }
            }
        });

        // Starts with all six boxes showing placeholders.
        reset();
    }

    public abstract void onCodeComplete(String code);

    public abstract void onEmptySubmit();

    private void onCodeChanged(String newCode) {
        // Skips the echoes of setText from the delete handler and from reset, where code already
        // equals the new text.
        if (TextUtils.equals(newCode, code)) {
            return;
        }

        code = syncDigits(newCode);
        // While submitting, edits still update the boxes but do not submit again.
        if (!submitting) {
            if (SIZE == code.length()) {
                submitting = true;
                // Stops ExpandEditText's expansion before submitting when the editor is one. The
                // instanceof check already excludes null.
                if (editText != null && editText instanceof ExpandEditText) {
                    ((ExpandEditText) editText).stopExpand();
                }
                onCodeComplete(code);
            }
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void reset() {
        submitting = false;
        // code is cleared first, so the setText below is an echo that the watcher ignores.
        code = syncDigits("");
        editText.setText("");
    }

    /**
     * Shows the first min(length, 6) characters in the boxes and placeholders in the rest. It
     * returns the text cut to that length through Base64Util.substring. For 1234567, the boxes
     * show 1 to 6 and the seventh character is not shown. For an empty string, all six boxes show
     * placeholders and an empty string is returned.
     */
    private String syncDigits(String code) {
        int len = Math.min(code.length(), SIZE);
        for (int iter = 0; iter < len; ++iter) {
            digitViews[iter].showDigit(code.charAt(iter));
        }
        for (int iter = len; iter < SIZE; ++iter) {
            digitViews[iter].hideDigit();
        }

        return TextUtils.isEmpty(code) ? "" : Base64Util.substring(code, 0, len);
    }

    /**
     * One box shows either its digit or its placeholder, never both.
     */
    private static class DigitBox {
        TextView digitText;
        View placeholder;

        DigitBox(View containerView) {
            digitText = containerView.findViewById(R.id.netease_mpay__verification_code_text);
            placeholder = containerView.findViewById(R.id.netease_mpay__verification_code_placeholder);
        }

        void showDigit(Character c) {
            digitText.setText(String.valueOf(c));
            digitText.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
        }

        void hideDigit() {
            digitText.setText("");
            digitText.setVisibility(View.GONE);
            placeholder.setVisibility(View.VISIBLE);
        }
    }
}
