/*
 * Hosts SDK pages inside a shared action-bar frame. Each setContentView overload installs the
 * frame layout, adjusts it for a display cutout, puts the caller's content into the frame's
 * content container, and then binds the title, back and home buttons to the delegate page. The
 * action bar views are cached in a holder, which is rebuilt when the frame is replaced. Back runs
 * the page's back handling, and home runs its interceptBack.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.view.widget.CutoutAdapter;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ViewUtils;

public class MpayActivity extends BaseFragmentActivity {

    private ActionBarViews actionBar;

    @Override
    public void setContentView(int layoutResID) {
        // The frame must be installed first, because both the cutout step and the inflation find
        // their target views by id inside it.
        super.setContentView(R.layout.netease_mpay__actionbar_activity);
        applyContentInset();
        LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) findViewById(R.id.netease_mpay__activity_content));
        // Title and button listeners are rebound on every setContentView call. The view holder is
        // looked up again whenever the frame has been replaced.
        bindActionBar(delegate);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(R.layout.netease_mpay__actionbar_activity);
        applyContentInset();
        ((ViewGroup) findViewById(R.id.netease_mpay__activity_content)).addView(view, 0, layoutParams);
        bindActionBar(delegate);
    }

    /**
     * This does nothing until bindActionBar has created the holder.
     */
    public void setActionBarTitle(String title) {

        if (actionBar != null) {
            actionBar.titleView.setText(title);
        }
    }

    private void bindActionBar(BasePage page) {

        final FragmentActivity activity = page.activity;
        // If the cached title view differs from the one now in the window, the frame has been
        // replaced. In that case the views are looked up again, so the title and listeners go to
        // the views on screen.
        if (actionBar == null || actionBar.titleView != activity.findViewById(R.id.netease_mpay__action_title)) {
            actionBar = new ActionBarViews(activity);
        }

        actionBar.titleView.setText(page.title);
        // New debounced listeners are built on each bind, so the buttons always act on the page
        // passed in.
        actionBar.backView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                page.handleBackPressed();
            }
        }.build());

        actionBar.homeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                page.interceptBack();
            }
        }.build());
    }

    private void applyContentInset() {
        // in landscape, keep the content and the home button clear of the display cutout
        if (ViewUtils.isLandscape((Context) this)) {

            // In landscape, insets are applied only when the window counts as immersive. Otherwise
            // nothing is adjusted.
            if (isImmersiveMode()) {
                CutoutAdapter.getInstance(this).applyInsets(this, getWindow(),
                        new CutoutAdapter.InsetTarget[]{
                                new CutoutAdapter.InsetTarget(findViewById(R.id.netease_mpay__activity_content), false, 3),
                                new CutoutAdapter.InsetTarget(findViewById(R.id.netease_mpay__action_home), true, 1)});
            }
        } else {
            CutoutAdapter.getInstance(this).applyCutout(this, getWindow());
        }
    }

    /**
     * Before Android P this always reports immersive. From P on, it checks whether the decor view
     * asks to lay out behind the status bar or the navigation bar.
     */
    private boolean isImmersiveMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true;
        }
        int visibility = getWindow().getDecorView().getSystemUiVisibility();
        return (visibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
                || (visibility & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Holds the title, back and home views found by id in the activity's current content. A field
     * is null if the current layout has no view with that id.
     */
    private static class ActionBarViews {
        public TextView titleView;
        public View backView;
        public View homeView;

        public ActionBarViews(Activity activity) {
            titleView = (TextView) activity.findViewById(R.id.netease_mpay__action_title);
            backView = activity.findViewById(R.id.netease_mpay__action_ret);
            homeView = activity.findViewById(R.id.netease_mpay__action_home);
        }
    }
}
