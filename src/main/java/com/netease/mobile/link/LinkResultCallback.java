/*
 * Handles the link API result for a page: loading is hidden first, then success opens a result
 * page with the same scene and listener, while failure is passed to ErrorHandler.
 */
package com.netease.mobile.link;

public final class LinkResultCallback implements DebugLog<LinkResult> {
    public final BasePage owner;

    public LinkResultCallback(BasePage owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(ApiResult<LinkResult> response) {
        LoadingManager.getInstance().hide();

        if (response.success) {
            PageInfo status = owner.pageInfo;
            PageInfo newStatus = PageFactory.createResultPage(status.scene, status.listener);
            // Only the inner data is attached as the page result.
            newStatus.result = response.data.data;
            owner.navigator.navigate(newStatus);
        } else {
            ErrorHandler.handle(owner.activity, response.error);

        }
    }
}
