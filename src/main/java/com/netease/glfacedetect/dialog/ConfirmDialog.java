/*
 * Builds the dialog from one layout with the title and the negative button hidden. setTitle and
 * setNegativeButton each make their view visible, so a dialog that calls neither shows only the
 * message and the positive button. Nothing here closes the dialog on a click; the given listeners
 * run as they are.
 */
package com.netease.glfacedetect.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.glfacedetect.R;

/**
 * A dialog with a title, a message, a positive and an optional negative button.
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveView;
    private final TextView negativeView;

    public ConfirmDialog(Context context) {
        super(context);
        // The window feature has to be requested before setContentView, because the platform
        // rejects it once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gl_facedetect_dialog_common);
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);
        positiveView = findViewById(R.id.tv_confirm);
        negativeView = findViewById(R.id.tv_cancel);
        titleView.setVisibility(View.GONE);
        negativeView.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Calling setTitle with null still shows the title view, only empty.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveView.setText(text);
        positiveView.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeView.setText(text);
        negativeView.setOnClickListener(listener);
        negativeView.setVisibility(View.VISIBLE);
    }
}
