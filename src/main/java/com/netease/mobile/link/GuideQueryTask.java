package com.netease.mobile.link;

/** Asks the server for a flow's start; a success becomes the flow's settings and phone. */
public final class GuideQueryTask extends ApiTask<GuideQueryResult> {
    public GuideQueryTask(UserInfo user, LoginScene scene, DebugLog<GuideQueryResult> callback) {
        super(new GuideQueryRequest(user, scene.key), callback);
    }

    @Override
    public ApiResult<GuideQueryResult> postProcess(ApiResult<GuideQueryResult> rawResult) {
        if (rawResult.success) {
            MobileLinkManager manager = MobileLinkManager.getInstance();
            manager.setConfig(rawResult.data.config);
            manager.linkInfo = rawResult.data.linkInfo;
            manager.userInfo.mobile = rawResult.data.linkInfo.phone;
        }
        return rawResult;
    }
}
