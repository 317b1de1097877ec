/*
 * Opens the carrier's protocol URL as a web page of the flow, with this page's scene, name and
 * listener.
 */
package com.netease.mobile.link;

import android.view.View;

/** The carrier's protocol, in a web page. */
public final class YdPhoneProtocolLinkClick extends ClickHandler {
    private final YdPhoneFragment page;
    private final AppConfig.Protocol protocol;

    public YdPhoneProtocolLinkClick(YdPhoneFragment page, AppConfig.Protocol protocol) {
        this.page = page;
        this.protocol = protocol;
    }

    @Override
    public void onClick(View view) {
        // With no protocol, the tap does nothing.
        if (protocol != null) {
            page.navigator.navigate(PageFactory.createWebPage(page.pageInfo.scene, protocol.url, page.getPageName(), page.pageInfo.listener));
        }
    }
}
