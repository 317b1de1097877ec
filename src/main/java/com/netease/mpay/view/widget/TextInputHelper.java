/*
 * Binds an EditText to a clear view and an optional action. The editor action routes to the action
 * through ViewUtils.ActionClickListener, and the clear view is shown only while the text is
 * non-empty and the field counts as focused. Focus is checked through
 * ExpandEditText.checkViewFocusedTag, so a landscape ExpandEditText uses its stored focus flag.
 * getText passes the raw text through normalize, which subclasses override.
 */
package com.netease.mpay.view.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.DebouncedClickListener;

public class TextInputHelper {

    protected EditText editText;
    protected View clearView;

    public TextInputHelper(EditText et, View cv, View.OnClickListener action) {
        editText = et;
        clearView = cv;

        if (null != action) {
            editText.setOnEditorActionListener(new ViewUtils.ActionClickListener(action));
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearVisibility();
            }
        });

        // On an ExpandEditText this listener is stored rather than registered; in landscape it
        // runs only when ExpandEditText.updateFocused is called.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearVisibility();
                if (hasFocus) {
                    editText.setCursorVisible(true);
                } else {
                    editText.setCursorVisible(false);
                }
            }
        });
        clearView.setVisibility(View.GONE);
        clearView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                editText.setText("");
            }
        });

        updateClearVisibility();
    }

    private void updateClearVisibility() {
        String text = editText.getText().toString();
        if (!text.equals("") && ExpandEditText.checkViewFocusedTag(editText)) {
            clearView.setVisibility(View.VISIBLE);
        } else {
            clearView.setVisibility(View.GONE);
        }
    }

    public final void clear() {
        editText.setText("");
    }

    /**
     * Returns normalize applied to the current text; in this class that is the text unchanged.
     */
    public final String getText() {
        return normalize(editText.getText().toString());
    }

    public final void requestEdit() {
        // performClick is what opens the floating editor for a landscape ExpandEditText, which
        // cannot take focus.
        editText.requestFocus();
        editText.performClick();
    }

    public final void setHint(String str) {
        editText.setHint(str);
    }

    public final void setText(String str) {
        this.editText.setText(str);
        // Moves the caret to the end; null or empty text skips setSelection.
        if (!TextUtils.isEmpty(str)) {
            this.editText.setSelection(str.length());
        }
    }

    protected String normalize(String src) {
        return src;
    }

}
