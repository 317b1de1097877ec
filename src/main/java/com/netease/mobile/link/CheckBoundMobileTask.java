/*
 * Runs a CheckBoundMobileRequest through ApiTask and, when the result reports success, clears the
 * manager's show-status flag before handing the unchanged result back.
 */
package com.netease.mobile.link;

public final class CheckBoundMobileTask extends ApiTask<ResultInfo> {
    public CheckBoundMobileTask(UserInfo.Credentials userInfo, String scene, String mobile, DebugLog<ResultInfo> callback) {
        super((new CheckBoundMobileRequest(userInfo, scene, mobile)), callback);
    }

    @Override
    public final ApiResult<ResultInfo> postProcess(ApiResult<ResultInfo> rawResult) {
        // A failed result leaves the flag as it was.
        if (rawResult.success)
            MobileLinkManager.getInstance().setShowStatus(false);
        return rawResult;
    }

    @Override
    public final ApiResult<ResultInfo> execute() {
        return super.execute();
    }
}
