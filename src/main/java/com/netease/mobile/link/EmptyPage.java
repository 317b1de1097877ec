/*
 * A page with no tracking name, so BasePage.onStart records nothing for it; it inflates the shared
 * blank fragment layout and binds no views.
 */
package com.netease.mobile.link;

import android.view.View;

/** A page with nothing to show. */
public final class EmptyPage extends BasePage {
    @Override
    public int getLayoutId() {
        return R.layout.mobile_link__fragment_layout;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onBindView(View rootView) {
    }
}
