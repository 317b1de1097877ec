/*
 * Builds a Toast whose view is an inflated custom layout holding one text view, and installs
 * ToastHelper's handler hook on it. Text and duration can be changed after creation, so one
 * instance can be shown again with new content.
 */
package com.netease.glfacedetect.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.glfacedetect.R;

public class CustomToast {

    private Context context;
    private Toast toast;
    private TextView textView;

    private CustomToast(Context context, CharSequence text, int duration) {
        this.context = context;
        // Inflated with no parent, so the inflated root itself becomes the toast's view.
        View root = LayoutInflater.from(context).inflate(R.layout.toast_gl_facedetect_global_layout,  null);
        textView = root.findViewById(R.id.tvToastContent);
        textView.setText(text);
        toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(root);
        ToastHelper.applyCallbackHook(toast);
    }

    public static CustomToast makeText(Context context, int resId, int duration) {
        // The resource id is resolved through the given context before delegating to the text
        // overload.
        return makeText(context, context.getText(resId), duration);
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        return new CustomToast(context, text, duration);
    }

    public void show() {
        if (toast != null) {
            toast.show();
        }
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextResource(int resId) {
        // Resolves the id through the context given at creation, not through any later caller's
        // context.
        textView.setText(context.getText(resId));
    }
}
