/*
 * Handles the real-name query made when the entry screen loads. It dismisses the loading dialog,
 * then either shows the masked name and ID number or moves to the result screen.
 */
package com.netease.glfacedetect.activity;

import com.netease.cc.common.log.CLog;
import com.netease.glfacedetect.bean.NameIdMask;
import com.netease.glfacedetect.callback.ResultCallback2;
import com.netease.glfacedetect.dialog.DialogHelper;
import com.netease.glfacedetect.http.result.GLResult;

class QueryRealNameCallback implements ResultCallback2<GLResult<NameIdMask>> {
    final SDKEntryActivity activity;

    QueryRealNameCallback(SDKEntryActivity activity) {
        this.activity = activity;
    }

    public void onQueryResult(GLResult<NameIdMask> e) {
        DialogHelper.dismiss();
        CLog.i("FaceDetectLog", "SDKEntryActivity queryRealName suc=%s code=%s", e.isSuccess(), e
                .getResult());
        // A failed call or a missing payload goes to the server-error screen without retry.
        if (!e.isSuccess() || e.getSpecific() == null) {
            activity.handleServerError(e, false, 1);
            return;
        }
        //已实名过 or 未实名过
        if (!e.getSpecific().isComplete()) {
            // An incomplete real-name record opens the result screen with type 3 and code 1500,
            // the same values BaseActivity uses for a missing server result.
            FaceDetectResultActivity.start(activity, 3, 1500, "", false, 1);
        } else {
            NameIdMask cache = e.getSpecific();
            activity.nameTv.setText(cache.nameMask);
            activity.idNumTv.setText(cache.idNumMask);
        }
    }

    @Override
    public void onResult(GLResult<NameIdMask> result) {
        onQueryResult(result);
    }
}
