/*
 * Shows a scrollable block of text, taken from the view's data string, with one acknowledgement
 * button that calls the listener's onClose.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.DebouncedClickListener;

public class RealNameAboutView extends SubView<String, RealNameAboutView.RealNameAboutListener> {

    public RealNameAboutView(Activity activity, String data, RealNameAboutListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__realname_about), data, listener);
    }

    @Override
    void initView() {
        TextView aboutTextView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_about);
        // The scrolling movement method lets long text scroll inside the TextView itself, without
        // a surrounding ScrollView.
        aboutTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        aboutTextView.setText(data);

        // The click goes through the debouncing listener, so rapid repeated taps are filtered
        // before onClose is reached.
        rootView.findViewById(R.id.netease_mpay__btn_iknown).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onClose();
            }
        });
    }

    public interface RealNameAboutListener extends MessageListener {
        void onClose();
    }
}
