package com.netease.mobile.link.widget.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.netease.mobile.link.FePresentController;

/**
 * An input field of a page that the keyboard could hide in a game's landscape window: a tap presents the floating
 * editor (EditorDialog) above the keyboard, whose text comes back here.
 */
public class ExpandEditText extends TextView {
    private OnInputListener inputListener;

    public interface OnInputListener {
        /** The text confirmed in the floating editor. */
        void onInput(String text);
    }

    public ExpandEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                present();
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        inputListener = listener;
    }

    @Override
    public String getText() {
        return super.getText().toString();
    }

    public void present() {
        EditorDialog dialog = new EditorDialog(getContext(), this);
        dialog.show();
        FePresentController.getInstance().presentHandle = new FePresentController.PresentHandle(this, dialog);
    }

    /** The floating editor's text. */
    void onInput(String text) {
        setText(text);
        if (inputListener != null) {
            inputListener.onInput(text);
        }
    }
}
