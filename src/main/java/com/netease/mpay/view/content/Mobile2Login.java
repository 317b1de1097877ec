/*
 * Hosts a mobile-login screen whose pages are built on demand by a SubViewManager subclass: page 2
 * is a voice-code view and any other index an SMS view, all sharing one config. bindViews opens
 * the page the server marks as prior and calls onLoad on it. Each page reports through its own
 * Mobile2Listener, which knows the page index, calls onRelease on that page before forwarding a
 * result or action, and relays everything to the Mobile2Callback. The data is cast to Mobile2Data
 * and the listener to Mobile2Callback throughout, so callers must pass those types.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.server.response.LoginInfoResponse;
import com.netease.mpay.view.subview.AbstractLoginSubview;
import com.netease.mpay.view.subview.Mobile2SmsLoginView;
import com.netease.mpay.view.subview.Mobile2VvcLoginView;
import com.netease.mpay.view.subview.MobileSmsLoginView;
import com.netease.mpay.view.subview.SubView;
import com.netease.mpay.view.subview.SubViewManager;
import com.netease.mpay.widget.AgeTips;

public class Mobile2Login extends BaseContent {

    public interface Mobile2Callback extends ContentListener {
        void onPageResult(int page, MobileSmsLoginView.SendCodeResultCallback result);

        void onPageInput(int page, String input);

        void onPageAction(int action);
    }

    public static class Mobile2Data {
        String accountName;
        LoginInfoResponse pageData;

        public Mobile2Data(String accountName, LoginInfoResponse pageData) {
            this.accountName = accountName;
            this.pageData = pageData;
        }
    }

    /**
     * Built by a field initializer, which runs after the BaseContent constructor returns, so the
     * factory's constructor reads data as that constructor left it.
     */
    private final Mobile2SubviewFactory subviewPager = new Mobile2SubviewFactory();

    public Mobile2Login(Activity activity, Mobile2Data data, Mobile2Callback listener, AgeTips.AgeTipsConfig ageTipsConfig) {
        super(activity, data, listener, R.layout.netease_mpay__mobile2_login, ageTipsConfig);
    }

    /**
     * Switches to the page at pageIndex without calling onLoad on it, unlike bindViews.
     */
    public void showSubview(int pageIndex) {
        subviewPager.showPage(pageIndex);
    }

    @Override
    protected void bindViews() {
        setBackVisible(true);
        // The page of the server's default method (1 SMS, 2 voice code) is shown first. Then onLoad
        // is called on it, if it is an AbstractLoginSubview.
        subviewPager.showPage(((Mobile2Data) data).pageData.priorMode);
        subviewPager.notifyPageShown(((Mobile2Data) data).pageData.priorMode);
    }

    /**
     * Calls onRelease on the page at pageIndex; if that page was never built or is not an
     * AbstractLoginSubview, getPage's result fails the instanceof test and nothing happens.
     */
    public void refreshSubview(int pageIndex) {
        subviewPager.notifyPageHidden(pageIndex);
    }

    /**
     * There is one listener per page, made in createPage with that page's index, so callbacks from
     * page 2 reach the Mobile2Callback tagged as page 2.
     */
    private class Mobile2Listener implements AbstractLoginSubview.SubviewListener {

        private final int pageIndex;

        private Mobile2Listener(int page) {
            this.pageIndex = page;
        }

        /**
         * Releases this page first, so the page's onRelease has run before the callback gets the
         * result tagged with pageIndex.
         */
        @Override
        public void onSelectItem(MobileSmsLoginView.SendCodeResultCallback result) {
            if (subviewPager != null) {
                subviewPager.notifyPageHidden(pageIndex);
            }
            ((Mobile2Callback) listener).onPageResult(pageIndex, result);
        }

        @Override
        public void showToast(String message) {
            ((Mobile2Callback) listener).showToast(message);
        }

        @Override
        public void onMessage(String message) {
            ((Mobile2Callback) listener).onPageInput(pageIndex, message);
        }

        /**
         * Uses the same release-then-forward order as onSelectItem, but onPageAction receives only
         * the action, not the page index.
         */
        @Override
        public void onSelectIndex(int action) {
            if (subviewPager != null) {
                subviewPager.notifyPageHidden(pageIndex);
            }
            ((Mobile2Callback) listener).onPageAction(action);
        }
    }

    /**
     * Page 2 builds the VVC login view; every other index builds the SMS view. getPageName names
     * only pages 1 and 2 and returns null for the rest. All pages share one config made from
     * accountName and the methods the server allows.
     */
    private class Mobile2SubviewFactory extends SubViewManager {
        AbstractLoginSubview.SubviewConfig config;

        private Mobile2SubviewFactory() {
            // The SMS page links to the voice-code page when the server allows that method, and the
            // voice-code page back when it allows SMS login.
            this.config = new AbstractLoginSubview.SubviewConfig(((Mobile2Data) data).accountName, ((Mobile2Data) data).pageData.vvcEnabled, ((Mobile2Data) data).pageData.smsEnabled);
        }

        /**
         * A null from getPage fails instanceof, so an unbuilt page is skipped without error.
         */
        private void notifyPageShown(int page) {
            SubView pageView = getPage(page);
            if (pageView instanceof AbstractLoginSubview) {
                ((AbstractLoginSubview) pageView).onLoad();
            }
        }

        private void notifyPageHidden(int page) {
            SubView pageView = getPage(page);
            if (pageView instanceof AbstractLoginSubview) {
                ((AbstractLoginSubview) pageView).onRelease();
            }
        }

        @Override
        protected String getPageName(int position) {
            switch (position) {
                case 1:
                    return "other_mobile_sms";
                case 2:
                    return "other_mobile_vcode";
            }
            return null;
        }

        @Override
        public SubView createPage(int position) {
            switch (position) {
                case 2:
                    return new Mobile2VvcLoginView(activity, config, new Mobile2Listener(position));
                default:
                    return new Mobile2SmsLoginView(activity, config, new Mobile2Listener(position));
            }
        }
    }
}
