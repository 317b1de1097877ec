/*
 * Email variant of the float editor dialog that adds a row of tappable domain suggestions. The
 * constructor normalizes the given domains and inflates one item per domain into the suggestion
 * container. It shows that container in place of a spacer view, or hides it when no domain
 * remains; the eye button is always hidden. Tapping a domain replaces anything after the first "@"
 * in the floating editor, copies the result to both editors and confirms. On window focus the
 * container is centered only when it is narrower than the display.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.widget.DebouncedClickListener;

import java.util.ArrayList;

public class EmailInputDialog extends FloatEditorDialog {

    private ArrayList emailDomains = new ArrayList();

    EmailInputDialog(Context context, EditText editorFloat, int tag, String[] domains) {
        super(context, editorFloat, tag);
        // Empty entries are dropped and the rest are trimmed and given a leading "@" if missing,
        // so "abc" and "@abc" both become "@abc"; duplicates are kept.
        if (domains != null) {
            for (String domain : domains) {
                if (!TextUtils.isEmpty(domain)) {
                    domain = domain.trim();
                    emailDomains.add(domain.startsWith("@") ? domain : "@" + domain);
                }
            }
        }

        View space = findViewById(R.id.netease_mpay__space);
        View autoCompleteContainer = findViewById(R.id.netease_mpay__input_auto_complete);

        if (emailDomains.size() > 0) {

            LinearLayout container = (LinearLayout) findViewById(R.id.netease_mpay__input_auto_complete_container);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (final String domain : (ArrayList<String>)emailDomains) {
                RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.netease_mpay__auto_complete_email_domain, null);
                TextView domainTextView = (TextView) layout.findViewById(R.id.netease_mpay__input_auto_complete_domain);

                domainTextView.setText(domain);
                domainTextView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // Example: with "name@ab" typed, the part before the first "@" is kept and
                        // "@cd" appended, giving "name@cd"; text without "@" just gets the domain
                        // appended.
                        String editText = EmailInputDialog.this.floatEditText.getText().toString();
                        if (!TextUtils.isEmpty(editText) && editText.contains("@")) {
                            editText = editText.substring(0, editText.indexOf("@"));
                        }

                        if(editText != null) {
                            editText += domain;
                            // Both the floating editor and the underlying editor get the same text
                            // before onConfirm runs.
                            EmailInputDialog.this.setTruncatedText(EmailInputDialog.this.floatEditText, editText);
                            EmailInputDialog.this.setTruncatedText(EmailInputDialog.this.editText, editText);
                            EmailInputDialog.this.onConfirm();
                        }
                    }
                });
                container.addView(layout);
            }
            // Exactly one of the suggestion row and the spacer is visible after construction.
            autoCompleteContainer.setVisibility(View.VISIBLE);
            space.setVisibility(View.GONE);
        } else {
            autoCompleteContainer.setVisibility(View.GONE);
            space.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.netease_mpay__input_eye).setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on gaining focus, when the container has been laid out and getWidth returns its
        // measured width.
        if (hasFocus) {
            LinearLayout container = (LinearLayout) findViewById(R.id.netease_mpay__input_auto_complete_container);
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point windowSize = new Point();
            windowManager.getDefaultDisplay().getSize(windowSize);

            int windowWidth = windowSize.x;
            int containerWidth = container.getWidth();

            boolean windowWiderThanContainer = windowWidth > containerWidth;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            boolean containerIsCentered = (layoutParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
            // Gravity is only rewritten when the current centering disagrees with the width test.
            // Example: a display 1080 wide with a container of 700 gives CENTER; a container of
            // 1200 gives left aligned and vertically centered.
            if (containerIsCentered != windowWiderThanContainer) {
                Logger2.d("change the auto complete layout gravity");
                layoutParams.gravity = windowWiderThanContainer ? Gravity.CENTER : (Gravity.LEFT | Gravity.CENTER_VERTICAL);
                container.setLayoutParams(layoutParams);
            }
        }
    }
}
