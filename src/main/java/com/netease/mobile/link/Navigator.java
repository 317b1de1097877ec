/*
 * Keeps a stack of pages for one MobileLinkActivity and swaps their views in a single container.
 * navigate builds the page from its class name, wires the activity, info and navigator into it,
 * takes down the current page's view and pushes the new page; a page with no initiator clears the
 * stack first, so back from it returns false. back pops one page and shows the one beneath it
 * again.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

/** Shows a flow's pages in the activity; a page opened by another goes back to it, a first page starts anew. */
public final class Navigator {
    private final MobileLinkActivity activity;
    private final ViewGroup container;
    private final ArrayList<BasePage> pages = new ArrayList<BasePage>();

    public Navigator(MobileLinkActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public void navigate(PageInfo info) {
        BasePage page;
        try {
            // A class name that fails to load or instantiate is logged, and the current page stays
            // shown.
            page = (BasePage) Class.forName(info.pageClassName).newInstance();
        } catch (Exception e) {
            MobileLinkLog.error(e);
            return;
        }
        page.activity = activity;
        page.pageInfo = info;
        page.navigator = this;
        leave(current());
        if (TextUtils.isEmpty(info.initiatorName)) {
            pages.clear();
        }
        pages.add(page);
        enter(page);
    }

    /** Back to the page that opened the current one; false for a first page. */
    public boolean back() {
        if (pages.size() < 2) {
            return false;
        }
        leave(pages.remove(pages.size() - 1));
        enter(current());
        return true;
    }

    public BasePage current() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    private void enter(BasePage page) {
        // Each entry inflates a fresh view, because leave set the old one to null; a page reached
        // again by back gets its view rebuilt, not restored.
        page.view = page.onCreateView(LayoutInflater.from(activity), container, null);
        container.addView(page.view);
        page.onStart();
        page.onPageEnter();
    }

    private void leave(BasePage page) {
        if (page != null && page.view != null) {
            page.onPageLeave();
            page.onStop();
            container.removeView(page.view);
            page.view = null;
        }
    }
}
