/*
 * Sets up a password input row: the base helper gets the input field, its delete button and the
 * delete listener, and an eye button switches the text between masked and plain. The icons follow
 * both eye clicks and plain-text changes reported by the input itself. Entered text is normalized
 * through Base64Util using the extras JSON.
 */
package com.netease.mpay.view.widget;

import android.view.View;
import android.widget.EditText;

import com.netease.mpay.R;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ViewUtils;

import org.json.JSONObject;

public class EditFieldHolder extends TextInputHelper {
    JSONObject extras;

    public EditFieldHolder(final View view, View.OnClickListener deleteClickListener, JSONObject extras) {
        super((EditText) view.findViewById(R.id.netease_mpay__input), view.findViewById(R.id.netease_mpay__delete), deleteClickListener);
        this.extras = extras;

        final ExpandEditText passwordInput = view.findViewById(R.id.netease_mpay__input);
        final View eyeButton = view.findViewById(R.id.netease_mpay__icon_eye);
        final View eyeCloseIcon = view.findViewById(R.id.netease_mpay__icon_eye_close);
        final View eyeOpenIcon = view.findViewById(R.id.netease_mpay__icon_eye_open);

        eyeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A visible closed-eye icon means the text is masked now, so the click asks for
                // plain text; an open-eye icon asks for masked text.
                boolean newVisibleState = eyeCloseIcon.getVisibility() == View.VISIBLE;

                ViewUtils.togglePasswordVisibility(editText, newVisibleState, eyeOpenIcon, eyeCloseIcon);
                passwordInput.setPassPlain(newVisibleState);
            }
        });
        passwordInput.setOnPassPlainStateChangeListener(new PassPlainStateChangeListener() {
            @Override
            public void onPassPlainStateChanged(boolean passPlain) {
                ViewUtils.togglePasswordVisibility(editText, passPlain, eyeOpenIcon, eyeCloseIcon);
            }
        });

        // The row always starts masked, with the icons set to match.
        ViewUtils.togglePasswordVisibility(editText, false, eyeOpenIcon, eyeCloseIcon);
    }

    @Override
    protected String normalize(String s) {
        return Base64Util.normalize(s, extras);
    }
}
