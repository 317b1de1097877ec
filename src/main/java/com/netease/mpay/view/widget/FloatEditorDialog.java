/*
 * Edits the text of a source EditText in a separate bottom-anchored dialog holding a
 * FloatEditorText. The constructor copies the source's input type, adds an eye toggle for password
 * types and a length filter when maxLength is positive, and wires the editor so every change is
 * written back to the source, cut to maxLength. show copies the source's hint, password visibility
 * and text into the editor and marks the source focused; dismiss clears that mark. Confirm, the
 * editor action, the back key and touches above the window all hide the keyboard and close the
 * dialog through FEPresentController.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ProxyDialog;
import com.netease.mpay.widget.ViewUtils;

public class FloatEditorDialog extends ProxyDialog implements FloatEditorText.OnKeyPreImeListener {
    protected TextView inputButton;
    protected View eyeCloseIcon;
    protected View eyeOpenIcon;
    protected int maxLength;
    protected Context appContext;
    protected EditText editText;
    protected View deleteButton;
    protected ListenerHolder listenerHolder;

    FloatEditorDialog(Context context, EditText editText, int maxLength) {
        super(context, PluginFacade.getResourceId(R.style.NeteaseMpay_FloatEditor));
        appContext = context.getApplicationContext();
        // getApplicationContext can return null, so the given context is kept as a fallback for
        // the input method service lookup.
        appContext = appContext != null ? appContext : context;
        getWindow().setGravity(Gravity.BOTTOM);

        setContentView(R.layout.netease_mpay__float_editor);
        // The touch handler sizes the window to full width and content height, and later decides
        // how outside touches are handled.
        touchHandler = createTouchHandler();
        touchHandler.setupWindow(getWindow());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Not-touch-modal lets touches outside the dialog go to the windows behind it.
        // Watch-outside-touch still delivers them here as ACTION_OUTSIDE, which the touch handler
        // checks.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        findViewById(R.id.netease_mpay__space).setVisibility(View.VISIBLE);
        findViewById(R.id.netease_mpay__input_auto_complete).setVisibility(View.GONE);
        // Cutout insets are applied to the input window only in landscape.
        if (ViewUtils.isLandscape(context)) {
            CutoutAdapter.getInstance(context).applyInsets(context, getWindow(), new CutoutAdapter.InsetTarget[]{
                    new CutoutAdapter.InsetTarget(findViewById(R.id.netease_mpay__input_window), true, 3),
            });
        }

        this.editText = editText;
        this.maxLength = maxLength;
        floatEditText = (FloatEditorText) findViewById(R.id.netease_mpay__input_editor);
        floatEditText.setKeyPreImeListener(this);
        int inputType = editText.getInputType();
        // Any of the four password variations enables password mode and the eye toggle. hasFlag
        // compares the class and variation bits with the given combination exactly.
        passwordMode = hasFlag(inputType, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || hasFlag(inputType, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || hasFlag(inputType, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                || hasFlag(inputType, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
        // The editor takes the source's exact input type, so its keyboard matches the source
        // field.
        floatEditText.setInputType(inputType);

        View eyeButton = findViewById(R.id.netease_mpay__input_eye);
        if (passwordMode) {
            eyeOpenIcon = findViewById(R.id.netease_mpay__icon_eye_open);
            eyeCloseIcon = findViewById(R.id.netease_mpay__icon_eye_close);
            eyeButton.setVisibility(View.VISIBLE);
            eyeButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // A visible closed-eye icon is read as the text currently being hidden. That
                    // flag is passed to the toggle and then to any password listener.
                    final boolean invisible = eyeCloseIcon.getVisibility() == View.VISIBLE;
                    ViewUtils.togglePasswordVisibility(floatEditText, invisible, eyeOpenIcon, eyeCloseIcon);
                    if (getListeners().passwordListener != null) {
                        getListeners().passwordListener.onPassPlainStateChanged(invisible);
                    }
                }
            });
        } else {
            eyeOpenIcon = null;
            eyeCloseIcon = null;
            eyeButton.setVisibility(View.GONE);
        }

        // A non-positive maxLength sets no filter. setTruncatedText applies the same limit to text
        // copied in either direction.
        if (maxLength > 0) {
            floatEditText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength)
            });
        }
        // The delete button depends on both focus and content, so it is refreshed on focus changes
        // here and after each edit below.
        floatEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateDeleteButton();
            }
        });
        floatEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including the text copied in by show, is mirrored to the source
                // field and cut to maxLength.
                if (FloatEditorDialog.this.editText != null) {
                    setTruncatedText(FloatEditorDialog.this.editText, s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDeleteButton();
            }
        });
        floatEditText.setOnEditorActionListener(new ViewUtils.ActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        }));

        inputButton = ((TextView) findViewById(R.id.netease_mpay__input_button));
        inputButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                onConfirm();
            }
        }.build());

        deleteButton = findViewById(R.id.netease_mpay__input_delete);
        deleteButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (floatEditText != null) {
                    // Clearing the editor also clears the source field through the text watcher.
                    floatEditText.setText("");
                }
            }
        }.build());
    }

    /**
     * Masks off the flag bits, keeping only class and variation. Example: a text password type
     * with the no-suggestions flag added still matches TYPE_CLASS_TEXT |
     * TYPE_TEXT_VARIATION_PASSWORD, while a plain text type does not.
     */
    private boolean hasFlag(int inputType, int flag) {
        return (inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION)) == flag;
    }

    private void hideKeyboard() {
        // Any exception, such as from having no focused view, is logged, and the dialog is still
        // dismissed through the controller.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        FEPresentController.getInstance().dismiss(FloatEditorDialog.this);
    }

    private void updateDeleteButton() {
        if (floatEditText != null && deleteButton != null) {
            if (!floatEditText.getText().toString().isEmpty() && floatEditText.isFocused()) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * After closing, clears the source field's focused mark that show set.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        ExpandEditText.updateFocused(editText, false);
    }

    /**
     * The confirm listener receives the source field, not the editor, and runs before the keyboard
     * is hidden and the dialog is dismissed.
     */
    protected void onConfirm() {
        if (getListeners().confirmListener != null) {
            getListeners().confirmListener.notifyClick(editText);
        }
        hideKeyboard();
        FEPresentController.getInstance().dismiss(FloatEditorDialog.this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The handler alone decides; with no handler, touches are not consumed.
        return touchHandler != null && touchHandler.onTouch(event);
    }

    @Override
    public boolean isCustomWindow() {
        return true;
    }

    @Override
    public void show() {
        // Does nothing unless both the source and the editor exist.
        if (editText == null || floatEditText == null) {
            return;
        }
        super.show();

        ExpandEditText.updateFocused(editText, true);
        CharSequence hint = editText.getHint();
        // The hint is copied only if it is non-empty; otherwise the editor keeps its own hint.
        if (!TextUtils.isEmpty(hint)) {
            floatEditText.setHint(hint);
        }
        setPasswordVisible(ViewUtils.isPasswordVisible(editText));
        if (editText.getText() != null) {
            setTruncatedText(floatEditText, editText.getText().toString());
        }
        // On dismissal, the source loses focus and the controller hides the keyboard. The listener
        // is set again on each show, and the editor takes focus last.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (FloatEditorDialog.this.editText != null) {
                    FloatEditorDialog.this.editText.clearFocus();
                }
                FEPresentController.getInstance().hideKeyboardAndDismiss(appContext, FloatEditorDialog.this);
            }
        });
        floatEditText.requestFocus();
    }

    private ListenerHolder getListeners() {
        // Creates the holder on first use, so listener setters and reads never see null.
        if (listenerHolder != null) {
            return listenerHolder;
        }
        listenerHolder = new ListenerHolder();
        return listenerHolder;
    }

    /**
     * Does nothing outside password mode, where both icons are null.
     */
    public void setPasswordVisible(boolean invisible) {
        if (eyeOpenIcon != null && eyeCloseIcon != null) {
            ViewUtils.togglePasswordVisibility(floatEditText, invisible, eyeOpenIcon, eyeCloseIcon);
        }
    }

    public void setPasswordListener(PassPlainStateChangeListener passwordListener) {
        getListeners().passwordListener = passwordListener;
    }

    public void setConfirmListener(ViewUtils.ActionClickListener confirmListener) {
        getListeners().confirmListener = confirmListener;
    }

    /**
     * When the limit is positive, cuts text to maxLength, then sets it and moves the cursor to the
     * end. Empty text leaves the cursor alone, and any exception is logged.
     */
    protected void setTruncatedText(EditText editText, CharSequence text) {
        try {
            if (maxLength > 0 && text != null) {
                int length = text.length();
                if (length > maxLength) {
                    text = text.subSequence(0, maxLength);
                }
            }
            editText.setText(text);
            if (!TextUtils.isEmpty(text)) {
                editText.setSelection(text.length());
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    @Override
    public void onKeyPreIme(int keyCode, KeyEvent event) {
        // Acts only on release of the back key, so one press closes the dialog once.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            int action = event.getAction();
            if (KeyEvent.ACTION_UP == action) {
                hideKeyboard();
                FEPresentController.getInstance().dismiss(FloatEditorDialog.this);
            }
        }
    }

    private static class ListenerHolder {
        PassPlainStateChangeListener passwordListener;
        ViewUtils.ActionClickListener confirmListener;
    }

    protected boolean passwordMode;
    protected FloatEditorText floatEditText;
    protected TouchHandler touchHandler;

    private TouchHandler createTouchHandler() {
        return new DefaultTouchHandler();
    }

    private abstract static class TouchHandler {
        abstract void setupWindow(Window window);

        abstract boolean onTouch(MotionEvent event);
    }

    private class DefaultTouchHandler extends TouchHandler {
        @Override
        void setupWindow(Window window) {
            // Full-width window whose height wraps the editor row.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        @Override
        boolean onTouch(MotionEvent event) {
            int action = event.getAction();
            // A negative y means the outside touch landed above this bottom-anchored window. The
            // handler returns false in every case, so the touch is never consumed.
            if (MotionEvent.ACTION_OUTSIDE == action) {
                int eventY = (int) (event.getY());
                Logger2.d("FEPresentController: touchY: " + eventY);
                if (eventY < 0) {
                    hideKeyboard();
                }
            }
            return false;
        }
    }
}
