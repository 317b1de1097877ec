/*
 * Drives an AutoCompleteTextView used for email entry. It attaches suggestions, keeps the clear
 * button in step with focus and text, sizes the drop-down from the adapter's item count, and
 * switches the window's soft input mode while the drop-down is present. Several paths call
 * delayDropdown, which starts a short polling task that keeps dismissing the drop-down until it
 * has been seen open and then closed, or until 700 ms pass. getEmail normalizes the typed text
 * through the inherited getText and writes the result back into the view.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.PeriodicTask;

import org.json.JSONObject;

public class EmailField extends InputFieldPresenter {

    private AutoCompleteTextView emailView;

    private View clearButton;

    private OnEmailSelectedListener selectListener;

    /**
     * Mode read from the window at construction; the dismiss listener restores it.
     */
    private int originalSoftInputMode;

    /**
     * Passed to setWindowSoftInputMode as a soft input mode. It is unrelated to the local pixel
     * itemHeight in afterTextChanged.
     */
    private int itemHeight = 48;

    private Activity activity;

    /**
     * Suggestion watcher returned by EmailSuggestions, kept so it can be detached again on narrow
     * screens.
     */
    private TextWatcher textWatcher;

    /**
     *
     * @param view     email accounts layout
     */
    public EmailField(Activity activity, View view, OnEmailSelectedListener listener, View.OnClickListener action, JSONObject extra) {
        // The superclass receives the same EditText and delete view, so its text watcher stays
        // active, while its focus and clear-click listeners are replaced below because a view
        // holds only one of each.
        super((EditText) view.findViewById(R.id.netease_mpay__urs_email),
                view.findViewById(R.id.netease_mpay__delete), action, extra);
        this.activity = activity;
        selectListener = listener;
        originalSoftInputMode = activity.getWindow().getAttributes()
                .softInputMode;
        emailView = (AutoCompleteTextView) view
                .findViewById(R.id.netease_mpay__urs_email);
        emailView.setDropDownAnchor(R.id.netease_mpay__account_anchor);
        clearButton = view.findViewById(R.id.netease_mpay__delete);
        textWatcher = EmailSuggestions.addEmailSuggestions(view.getContext(), emailView, R.layout.netease_mpay__login_dropdown_urs_email_item,
                R.id.netease_mpay__login_username, null, null);

        // On screens that EmailSuggestions does not report as wide, the watcher is removed right
        // after being added, so typing no longer feeds it.
        if (!EmailSuggestions.isWideScreen(this.activity)) {
            emailView.removeTextChangedListener(textWatcher);
        }

        emailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Reads the field rather than the clicked item because AutoCompleteTextView has
                // already written the selection into the text before calling this listener.
                String email = emailView.getText().toString();
                setEmailText(email, true);

                if (selectListener != null)
                    selectListener.onEmailSelected();
            }
        });

        emailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearButton();
            }
        });

        emailView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                emailView.setCursorVisible(true);
            }
        }.build());

        emailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();

                if (EmailField.this.isValidEmail()) {
                    delayDropdown();
                }

                // Height covers at most four rows, with dividers only from three rows up: for a 48
                // px row and a 1 px divider, three items give 48*3+1*2 = 146 px and seven items
                // give 48*4+1*3 = 195 px.
                if (emailView != null && emailView.getAdapter() != null && emailView.getAdapter().getCount() > 0) {
                    int itemsHeight;

                    int itemHeight = EmailField.this.activity.getResources().getDimensionPixelSize(
                            R.dimen.netease_mpay__list_autocomplete_item_height);
                    int dividerHeight = EmailField.this.activity.getResources().getDimensionPixelSize(
                            R.dimen.netease_mpay__line_05_height);

                    int count = emailView.getAdapter().getCount();
                    switch (count) {
                        case 1:
                            itemsHeight = itemHeight;
                            break;
                        case 2:
                            itemsHeight = itemHeight * 2;
                            break;

                        case 3:
                            itemsHeight = itemHeight * 3 + dividerHeight * 2;
                            break;

                        default:
                            itemsHeight = itemHeight * 4 + dividerHeight * 3;
                    }

                    emailView.setDropDownHeight(itemsHeight);

                    // The dismiss listener below puts the captured original mode back once the
                    // drop-down closes.
                    setWindowSoftInputMode(EmailField.this.itemHeight);
                }
            }
        });

        emailView.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowSoftInputMode(originalSoftInputMode);
            }
        });

        clearButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Setting empty text also fires the text watchers above, which update the clear
                // button again.
                emailView.setText("");
                clearButton.setVisibility(View.GONE);
                delayDropdown();
            }
        }.build());
    }

    private void delayDropdown() {
        scheduleDismiss(700L);
    }

    private boolean isValidEmail() {
        String emailStr = (emailView == null) ? "" : emailView.getText()
                .toString().trim();
        return (!TextUtils.isEmpty(emailStr) && emailStr.contains("@") && (emailStr
                .endsWith("com")));
    }

    private void updateClearButton() {
        String text = emailView.getText().toString();
        if (emailView.isFocused() && text != null && !text.equals("")) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public String getEmail() {
        // getText returns the normalized text, for example with a domain appended when no '@' is
        // present; writing it back fires the text watchers, and the value returned is read back
        // from the view.
        setText(getText());
        return emailView.getText().toString();
    }

    private void setEmailText(String text, boolean showDrop) {
        if (text == null) {
            emailView.setText("");
        } else if (!emailView.getText().toString().equals(text)) {
            emailView.setText(text);
        }
        updateClearButton();
        if (showDrop) {
            delayDropdown();
        }
    }

    /**
     * Each run records whether the popup is showing and then dismisses it; polling stops once more
     * than timeout ms have elapsed since the call, or once a run finds the popup closed after an
     * earlier run saw it open.
     */
    private void scheduleDismiss(final long timeout) {
        final long start = SystemClock.elapsedRealtime();
        new PeriodicTask() {
            private boolean popupShown = false;
            private boolean dismissedAfterShow = false;

            @Override
            protected boolean isStopped() {
                return SystemClock.elapsedRealtime() - start > timeout
                        || dismissedAfterShow;
            }

            @Override
            protected long getDelay() {
                // Delay values are 1 for the first 25 ms, 3 until 100 ms, and 6 after that.
                if (SystemClock.elapsedRealtime() - start < 25)
                    return 1;
                if (SystemClock.elapsedRealtime() - start < 100)
                    return 3;
                return 6;
            }

            @Override
            protected void runTask() {
                if (emailView.isPopupShowing()) {
                    popupShown = true;
                } else if (popupShown) {
                    dismissedAfterShow = true;
                }
                emailView.dismissDropDown();
            }
        };
    }

    /**
     * Any exception from the window call is logged and not rethrown.
     */
    private void setWindowSoftInputMode(int softInputMode) {
        try {
            activity.getWindow().setSoftInputMode(softInputMode);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    public interface OnEmailSelectedListener {
        void onEmailSelected();
    }
}
