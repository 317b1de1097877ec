/*
 * Hosts plugin screens inside an action-bar frame: view creation goes to the delegate first, and a
 * content view given with layout params is placed inside a wrapper layout.
 */
package com.netease.mpay.login.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.BasePluginActivity;
import com.netease.mpay.R;

public class MpayLoginActionBarActivity extends BasePluginActivity {

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View ret;
        // A null from the delegate means it does not handle this tag, so the platform's default
        // view creation is used.
        ret = delegate.createView(name, context, attrs);
        if (ret != null) {
            return ret;
        }

        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The wrapper is set first so its content container exists when the view is inserted at
        // index 0.
        super.setContentView(R.layout.netease_mpay__actionbar_activity);
        ((ViewGroup) findViewById(R.id.netease_mpay__activity_content)).addView(view, 0, params);
    }
}
