/*
 * Shows a dialog over the tapped ExpandEditText with an input prefilled from the field's hint and
 * text, raises the keyboard with it, and on the confirm button closes itself through
 * FePresentController and hands the typed text back to the field's onInput.
 */
package com.netease.mobile.link.widget.editor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.netease.mobile.link.FePresentController;
import com.netease.mobile.link.R;

/** The floating editor of an ExpandEditText: its text with the keyboard, and a button that confirms it. */
public class EditorDialog extends Dialog {
    public final EditText input;

    public EditorDialog(Context context, final ExpandEditText source) {
        super(context);
        setContentView(R.layout.mobile_link__float_editor);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        input = (EditText) findViewById(R.id.mobile_link__input_editor);
        input.setHint(source.getHint());
        input.setText(source.getText());
        findViewById(R.id.mobile_link__input_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before the text goes back, so the field's listener runs with the
                // editor already closed.
                FePresentController.getInstance().dismiss(EditorDialog.this);
                source.onInput(input.getText().toString());
            }
        });
    }
}
