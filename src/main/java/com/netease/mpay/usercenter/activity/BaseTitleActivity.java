/*
 * Base for pages with a title bar: subclasses set the title text and choose whether the back and
 * close buttons show, and each shown button sends a debounced click to the abstract onBackAction
 * or onCloseAction. The flag recorded by showBackButton also decides what the system back key
 * does.
 */
package com.netease.mpay.usercenter.activity;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.BasePage;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.widget.DebouncedClickListener;

abstract public class BaseTitleActivity extends BasePage {

    public BaseTitleActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * A missing view is ignored, hiding uses GONE so the slot takes no space, and a listener is
     * attached only when the view is shown.
     */
    private void bindVisibility(View view, boolean show, View.OnClickListener listener) {
        if(view == null){
            return;
        }
        if(show) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(listener);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    protected void setTitleText(String name) {
        TextView textView = activity.findViewById(R.id.netease_mpay__title_text);
        if(textView != null) {
            textView.setText(name);
            textView.setTypeface(PluginFacade.getTypeface());
        }
    }

    /**
     * Starts false, so until showBackButton(true) is called the back key runs the close action.
     */
    private boolean backButtonMode;

    protected void showBackButton(boolean show) {
        backButtonMode = show;
        bindVisibility(activity.findViewById(R.id.netease_mpay__title_back), show, new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                onBackAction();
            }
        }.build());
    }

    abstract protected void onBackAction();

    protected void showCloseButton(boolean show) {
        bindVisibility(activity.findViewById(R.id.netease_mpay__title_close), show, new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                onCloseAction();
            }
        }.build());
    }

    abstract protected void onCloseAction();

    @Override
    public final boolean handleBackPressed() {
        if(backButtonMode){
            onBackAction();
        }else{
            onCloseAction();
        }
        return true;
    }
}
