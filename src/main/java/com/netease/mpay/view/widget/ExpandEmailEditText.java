/*
 * Variant of ExpandEditText whose landscape helper is an EmailInputDialog, given domain suffixes
 * read from the layout attributes.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.mpay.Logger2;

public class ExpandEmailEditText extends ExpandEditText {
    public ExpandEmailEditText(Context context) {
        super(context);
    }

    public ExpandEmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandEmailEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected FloatEditorDialog createHelper(Context context, AttributeSet attrs, int maxLength) {
        String[] suffix = null;
        try {
            if (null != attrs) {
                // The comma-separated app attribute is split as it stands, so "x.com,y.com"
                // becomes {"x.com", "y.com"}; when it is absent or reading fails, suffix stays
                // null.
                String autoCompleteDomain = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "autoCompleteDomain");
                if (null != autoCompleteDomain) suffix = autoCompleteDomain.split(",");
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return new EmailInputDialog(context, this, maxLength, suffix);
    }

}
