/*
 * Asks the server for the outcome of a finished face detection, using the faceH5 controller's
 * payload, bizType, uuid and verifyId. It records a tracking event for success or failure, then
 * finishes and passes the outcome to the controller's deal. Without a registered faceH5 controller
 * it simply finishes and reports nothing.
 */
package com.netease.epay.sdk.face_base.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.model.FetchFaceResultResp;
import com.netease.epay.sdk.face.net.WebankBiz;
import com.netease.dhxy.R;
import com.netease.epay.sdk.face_base.controller.FaceH5Controller;

import java.util.HashMap;
import java.util.Map;

/**
 * 人脸SDK回调后, 启动本页面拉取人脸结果
 */
public class FaceH5FetchResultActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        fetchFaceResult();
    }

    private void fetchFaceResult() {
        final FaceH5Controller faceController = getFaceController();
        if (faceController == null) {
            finish();
            return;
        }
        // The request reuses the payload getDataForFace builds, so it carries the same scene,
        // identity and card fields as the identity request.
        WebankBiz.fetchFaceResult(this, faceController.getDataForFace(), faceController.getBizType(), faceController.uuid, faceController.verifyId, new NetCallback<FetchFaceResultResp>() {

            @Override
            public void success(FragmentActivity activity, FetchFaceResultResp result) {
                Map<String, String> map = new HashMap<>();
                map.put("result", "SUCCESS");
                map.put("frid", clientRequestId);
                trackData(null, "faceResult", "callResult", map);
                // isFaceFetchSuccess is set before closeFaceController, so the controller already
                // sees it when deal runs.
                faceController.isFaceFetchSuccess = true;
                closeFaceController("000000", activity.getResources().getString(R.string.epaysdk_face_succ));
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse retData) {
                Map<String, String> map = new HashMap<>();
                map.put("result", "FAILED");
                // errorSource "after" tags failures from this result fetch in the tracking data.
                map.put("errorSource", "after");
                map.put("errorCode", retData.retcode);
                map.put("errorMsg", retData.retdesc);
                map.put("frid", clientRequestId);
                trackData(null, "faceResult", "callResult", map);
                closeFaceController(retData.retcode, retData.retdesc);
            }
        });
    }

    protected void closeFaceController(String code, String msg) {
        finish();
        // 把结果传给调用方
        FaceH5Controller faceController = getFaceController();
        if (faceController != null) {
            // The activity goes into the event only for code 000000, so failures reach deal with a
            // null activity; finish has already been called in either case.
            faceController.deal(new BaseEvent(code, msg, "000000".equals(code) ? this : null));
        }
    }

    /**
     * Adds isRealName, bizType and faceServiceProvider to the given map, creating a new map when
     * it is null; a caller's map is changed in place. bizType can be null when getTrackDataBizType
     * matches nothing. Tracking is skipped when there is no controller.
     */
    public void trackData(String scene, String event, String clickKey, Map<String, String> paramMap) {
        FaceH5Controller controller = getFaceController();
        if (controller == null) {
            return;
        }
        Map<String, String> paramMap_new;
        if (paramMap == null) {
            paramMap_new = new HashMap<>();
        } else {
            paramMap_new = paramMap;
        }
        paramMap_new.put("isRealName", String.valueOf(BaseData.isRealName()));
        paramMap_new.put("bizType", controller.getTrackDataBizType());
        paramMap_new.put("faceServiceProvider", controller.suggestChannel);
        EpayDaTrackUtil.trackEvent("faceDetect", "verifyResult", scene, event, clickKey, paramMap_new);
    }

    /**
     * Every caller checks the result for null before using it.
     */
    private FaceH5Controller getFaceController() {
        return (FaceH5Controller) ControllerRouter.getController("faceH5");
    }

}
