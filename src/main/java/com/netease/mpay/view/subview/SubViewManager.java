/*
 * Keeps one SubView per page code in a SparseArray and switches between them. showPage rebuilds
 * the requested page through the subclass's createPage, shows it, records its page name for stats,
 * and then hides every other stored page. currentPage changes only in showPage, so getCurrentPage
 * returns null before the first call or when createPage returned null.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.mpay.BasePluginActivity;
import com.netease.mpay.view.widget.FEPresentController;
import com.netease.mpay.widget.StatsTracker;

public abstract class SubViewManager {

    private int currentPage;
    private SparseArray pages = new SparseArray<SubView>();

    /**
     * When the new page has no root view, it borrows the root view of the page it replaces, so
     * createPage may return a page that is not yet bound to a view.
     */
    private SubView ensurePage(int pageCode, SubView page) {
        SubView subView = createPage(pageCode);
        // Carry over the previous page's root view if the new page has none
        if (page != null && subView != null && subView.rootView == null) {
            subView.rootView = page.rootView;
        }
        return subView;
    }

    public SubView getPage(int pageCode) {
        if (pages != null) {
            return (SubView) pages.get(pageCode);
        } else {
            return null;
        }
    }

    protected abstract String getPageName(int pageCode);

    public void showPage(int pageCode) {
        FEPresentController.getInstance().clear();
        currentPage = pageCode;
        SubView page = (SubView) pages.get(pageCode);
        // A stored page is rebuilt on every showPage unless it reports isAgreementRequired. A null
        // result from createPage is stored too, and getPage then returns null.
        if (page == null || !page.isAgreementRequired()) {
            page = ensurePage(pageCode, page);
            pages.put(pageCode, page);
        }
        if (page != null) {
            page.show();
            Activity activity = page.getActivity();
            String pageName = getPageName(pageCode);
            // The page name and the stats event are set only for BasePluginActivity hosts with a
            // non-empty name.
            if (activity instanceof BasePluginActivity && !TextUtils.isEmpty(pageName)) {
                ((BasePluginActivity)activity).setPageName(pageName);
                StatsTracker.getInstance().trackPageSwitch(activity, pageName);
            }
        }
        // Hide every other page
        for (int i = 0; i < pages.size(); i++) {
            if (pages.keyAt(i) != pageCode) {
                SubView adaptor = (SubView) pages.valueAt(i);
                if (adaptor != null) {
                    adaptor.hide();
                }
            }
        }
    }

    public void hidePages() {
        for (int i = 0; i < pages.size(); i++) {
            SubView page = (SubView) pages.valueAt(i);
            if (page != null) {
                page.hide();
            }
        }
    }

    public SubView getCurrentPage() {
        return getPage(currentPage);
    }

    public abstract SubView createPage(int pageCode);
}
