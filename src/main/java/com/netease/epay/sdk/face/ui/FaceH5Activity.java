package com.netease.epay.sdk.face.ui;

import android.content.Intent;

import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;
import com.netease.epay.sdk.face_base.ui.BaseFaceTransparentActivity;
import com.netease.epay.sdk.face_base.ui.FaceH5FetchResultActivity;

import java.util.UUID;

/**
 * The H5 face check's host page. The face provider's H5 page, where the check itself runs, is outside this app:
 * once the config and the user name are known, the check is handed a new verify id and its result is fetched from
 * the server (FaceH5FetchResultActivity).
 */
public class FaceH5Activity extends BaseFaceTransparentActivity {
    @Override
    protected void go2FaceActivity(String userName) {
        BaseFaceController controller = getFaceController();
        if (controller == null) {
            finish();
            return;
        }
        controller.verifyId = UUID.randomUUID().toString();
        startActivity(new Intent(this, FaceH5FetchResultActivity.class));
        finish();
    }

    @Override
    public BaseFaceController getFaceController() {
        return (BaseFaceController) ControllerRouter.getController("faceH5");
    }
}
