/*
 * An EditText that in landscape refuses focus and, on click, asks FEPresentController to show a
 * FloatEditorDialog in its place; in portrait it edits in place and only forwards focus changes.
 * Caller listeners are kept in a lazily created ListenerInfo instead of being registered. This is
 * because init installs its own click, editor-action and, in portrait, focus listeners, which show
 * or dismiss the helper and then call the stored ones. Since a landscape field never gains real
 * focus, updateFocused records a focus flag in a view tag and checkViewFocusedTag reads it back,
 * which TextInputHelper uses to decide the clear button.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.ViewUtils;

public class ExpandEditText extends EditText {

    private FloatEditorDialog expandHelper;

    /**
     * Tag key whose value, "1" or "0", is the focus flag kept for landscape fields.
     */
    private static final int KEY_VIEW_FOCUSED =  -60875;

    public ExpandEditText(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        getListenerInfo().clickListener = l;
    }

    @Override
    public void setOnEditorActionListener(OnEditorActionListener l) {
        // Only ActionClickListener instances are stored; any other listener is dropped, and a
        // stored one is also handed to the helper as its confirm listener.
        if (l instanceof ViewUtils.ActionClickListener) {
            getListenerInfo().editorActionListener = (ViewUtils.ActionClickListener) l;
            if (null != expandHelper) {
                expandHelper.setConfirmListener(getListenerInfo().editorActionListener);
            }
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // In portrait the wrapper set in init forwards real focus changes to this listener; in
        // landscape only updateFocused calls it.
        getListenerInfo().focusListener = l;
    }

    public void setOnPassPlainStateChangeListener(
            PassPlainStateChangeListener listener) {
        if (null != expandHelper) {
            expandHelper.setPasswordListener(listener);
        }
    }

    /**
     * No effect in portrait, where no helper exists.
     */
    public void setPassPlain(boolean plain) {
        if (null != expandHelper) {
            expandHelper.setPasswordVisible(plain);
        }
    }

    /**
     * Set from the orientation once in init and not updated elsewhere in this class.
     */
    boolean landscape = true;

    public static void updateFocused(EditText edit, boolean focused) {
        if (!(edit instanceof ExpandEditText)) {
            return;
        }
        Logger2.d("updateFocused: " + edit + " " + focused);
        ExpandEditText expand = ((ExpandEditText) edit);
        if (!expand.landscape) {
            Logger2.d("updateFocused: not landscape, update ignore");
            return;
        }

        if (focused) {
            expand.setTag(KEY_VIEW_FOCUSED, "1");
        } else {
            expand.setTag(KEY_VIEW_FOCUSED, "0");
        }
        if (null != expand.getListenerInfo().focusListener) {
            expand.getListenerInfo().focusListener.onFocusChange(expand, focused);
        }
    }

    /**
     * Falls back to isFocused for other EditTexts and in portrait; a landscape field counts as
     * focused only after updateFocused has stored "1", so it reads false before the first call.
     */
    public static boolean checkViewFocusedTag(EditText edit) {
        if (!(edit instanceof ExpandEditText)) {
            return edit != null && edit.isFocused();
        }
        ExpandEditText expand = ((ExpandEditText) edit);
        if (!expand.landscape) {
            Logger2.d("checkFocused: not landscape, direct isFocused");
            return expand.isFocused();
        }
        return edit != null && "1".equals(edit.getTag(KEY_VIEW_FOCUSED));
    }

    public void stopExpand() {
        if (null != expandHelper) {
            FEPresentController.getInstance().dismiss(expandHelper);
        }
    }

    /**
     * Called from init while the constructor is still running, so an override runs before its own
     * class's field initializers and must not depend on them.
     */
    protected FloatEditorDialog createHelper(Context context, AttributeSet attrs, int maxLength) {
        return new FloatEditorDialog(context, this, maxLength);
    }

    private void init(final Context context, AttributeSet attrs) {
        // Discards any ListenerInfo that overridden setters created while the superclass
        // constructor ran.
        listenerInfo = null;

        int maxLength = -1;
        if (null != attrs) {
            try {
                // -1 stands for a maxLength attribute that is absent or could not be read.
                maxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", -1);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
        landscape = ViewUtils.isLandscape(context);

        expandHelper = landscape ? createHelper(context, attrs, maxLength) : null;

        if (landscape) { // Input goes through the expand helper; block focus.
            setFocusable(false);
            setCursorVisible(false);
        } else { // Forward focus changes to the registered listener.
            super.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (null != getListenerInfo().focusListener) {
                        getListenerInfo().focusListener.onFocusChange(v, hasFocus);
                    }
                }
            });
        }
        super.setOnClickListener(new OnClickListener() { // Show expand helper if needed.
            @Override
            public void onClick(View v) {
                if (null != expandHelper) {
                    FEPresentController.getInstance().show(ExpandEditText.this, expandHelper);
                }
                if (null != getListenerInfo().clickListener) {
                    getListenerInfo().clickListener.onClick(v);
                }
            }
        });
        super.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (null != expandHelper) {
                    FEPresentController.getInstance().dismiss(expandHelper);
                }
                // Returns false, leaving the default handling, when no action listener was stored.
                return null != getListenerInfo().editorActionListener && getListenerInfo().editorActionListener.onEditorAction(v, actionId, event);
            }
        });
    }

    private ListenerInfo listenerInfo;

    private ListenerInfo getListenerInfo() {
        if (null != listenerInfo) {
            return listenerInfo;
        } else {
            listenerInfo = new ListenerInfo();
        }
        return listenerInfo;
    }

    private static class ListenerInfo {
        OnFocusChangeListener focusListener;
        OnClickListener clickListener;
        ViewUtils.ActionClickListener editorActionListener;
    }
}
