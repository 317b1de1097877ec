/*
 * Robolectric tests of the face check controllers. Each test routes a controller from a throwaway
 * host activity, builds FaceH5Activity from the intent the controller started, and checks the
 * ControllerResult collected by the route callback. Most tests use the shared EpayServer. The
 * config failure test points the SDK URL at its own LocalServer instead, and that server answers
 * every path with one error body. openAddCardOffer sets up a user without identity and returns the
 * page's ActivityController, so callers can read the page or recreate it. Flows left open at the
 * end of a test are closed by dealing an FC0000 event to their controller.
 */
package com.netease.epay.sdk.face_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.Epay;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.ui.FaceH5Activity;
import com.netease.epay.sdk.face_base.ui.FaceH5FetchResultActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import localserver.EpayServer;
import localserver.LocalServer;

/**
 * The H5 face check: config and user name, then the result fetched for its verify id and handed to the caller; a
 * user without identity is offered to add a card first; a config the server refuses ends the check with its code.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceFlowTest {
    @Test
    public void faceResultIsFetchedAndHandedToTheCaller() throws Exception {
        EpayServer server = Epay.server();
        BaseData.identityInfo = null;
        List<ControllerResult> results = new ArrayList<>();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The caller's UUID u-1 is later expected as the uuid field of fetch_face_result.htm.
        ControllerRouter.route("faceH5", host, new JSONObject().put("bizType", "pay").put("UUID", "u-1"), results::add);
        FaceH5Activity face = Robolectric.buildActivity(FaceH5Activity.class, Epay.started(FaceH5Activity.class)).setup().get();
        // The H5 page closes itself once the config and the user name are fetched. The check's
        // verification itself is not driven here.
        Epay.await(() -> face.isFinishing());
        // The caller's bizType is sent to the config request as faceDetectBizType.
        assertEquals("pay", server.calls("faceDetect_main_config.data").get(0).getString("faceDetectBizType"));
        assertEquals("张三", BaseData.userName);

        // Building the fetch-result page is enough to send fetch_face_result.htm and deliver the
        // result to the callback.
        Robolectric.buildActivity(FaceH5FetchResultActivity.class, Epay.started(FaceH5FetchResultActivity.class)).setup();
        Epay.await(() -> !results.isEmpty());
        ControllerResult result = results.get(0);
        assertTrue(result.isSuccess);
        assertEquals("人脸验证成功", result.msg);
        JSONObject fetch = server.calls("fetch_face_result.htm").get(0);
        // The verify id that was fetched reaches the caller unchanged in otherParams.
        assertEquals(fetch.getString("verifyId"), result.otherParams.getString("verifyId"));
        assertEquals("u-1", fetch.getString("uuid"));
        assertEquals("H5", result.otherParams.getString("suggestChannel"));
    }

    @Test
    public void checkEndedWhileItsPageLoadsClosesThePage() throws Exception {
        EpayServer server = Epay.server();
        BaseData.identityInfo = null;
        // no face check is left running from before
        while (ControllerRouter.getController("faceH5") != null) {
            ControllerRouter.getController("faceH5").deal(new BaseEvent("FC0000", "end", null));
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<ControllerResult> results = new ArrayList<>();
        ControllerRouter.route("faceH5", host, new JSONObject().put("bizType", "pay"), results::add);
        // The start intent is taken before the check ends, so the page is built later from the
        // start of a check that no longer exists.
        Intent started = Epay.started(FaceH5Activity.class);
        // the check has ended (here by its caller) when its page is made again
        ControllerRouter.getController("faceH5").deal(new BaseEvent("FC0000", "end", null));
        FaceH5Activity face = Robolectric.buildActivity(FaceH5Activity.class, started).setup().get();
        // The page notices that its check has ended and finishes itself.
        Epay.await(() -> face.isFinishing());
        // Only one identity request is made in all: building the page of an ended check sends no
        // second one.
        assertEquals(1, server.calls("get_identity_info.htm").size());
    }

    @Test
    public void userWithoutIdentityIsOfferedToAddACard() throws Exception {
        List<ControllerResult> results = new ArrayList<>();
        FaceH5Activity face = openAddCardOffer(results).get();
        AlertDialog dialog = Epay.dialog(face, "TwoButtonMessageFragment");
        // The positive button is "去添加银行卡", which starts the card flow.
        assertEquals("去添加银行卡", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Epay.await(() -> ControllerRouter.getController("card") != null);
        // The face page stays open while the card flow runs, waiting for that flow's result.
        assertFalse(face.isFinishing());

        // the card flow ends (here without a card): the face check ends as one without identity
        ControllerRouter.getController("card").deal(new BaseEvent("FC0000", "未添加银行卡", null));
        Epay.await(() -> !results.isEmpty());
        assertEquals("FC0104", results.get(0).code);
        assertEquals("未添加银行卡", results.get(0).msg);
        assertTrue(face.isFinishing());
    }

    @Test
    public void backLeavesTheAddCardOfferOpenForItsAnswer() throws Exception {
        List<ControllerResult> results = new ArrayList<>();
        AlertDialog dialog = Epay.dialog(openAddCardOffer(results).get(), "TwoButtonMessageFragment");
        // Back does not dismiss the offer, so the user must answer it with a button.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // Declining ends the check as one without identity, with code FC0104.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Epay.await(() -> !results.isEmpty());
        assertEquals("FC0104", results.get(0).code);
    }

    @Test
    public void addCardOfferStillWorksAfterTheSystemRebuildsThePage() throws Exception {
        ActivityController<FaceH5Activity> page = openAddCardOffer(new ArrayList<>());
        // a configuration change (or a return after the process was ended) builds the page again from its saved state
        page.recreate();
        // After recreation the tagged fragment is restored before its dialog exists, so the wait
        // requires a DialogFragment whose dialog is already an AlertDialog.
        Epay.await(() -> page.get().getSupportFragmentManager().findFragmentByTag("TwoButtonMessageFragment") instanceof DialogFragment d
                && d.getDialog() instanceof AlertDialog);
        // The restored dialog's positive button still starts the card flow, so its click handling
        // survives the rebuild.
        Epay.dialog(page.get(), "TwoButtonMessageFragment").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Epay.await(() -> ControllerRouter.getController("card") != null);
        ControllerRouter.getController("card").deal(new BaseEvent("FC0000", "end", null));
    }

    @Test
    public void failedConfigEndsTheCheckWithTheServersCode() throws Exception {
        // Every request under "/" gets HTTP 200 with retcode 050099, so the failure is carried in
        // the body and not in the status.
        LocalServer server = new LocalServer().on("/", request -> LocalServer.Response.json(200,
                "{\"retcode\":\"050099\",\"retdesc\":\"人脸服务维护中\"}"));
        // Points the SDK's base URL at this server, so the config request receives the error.
        SdkConfig.setEpaySdkUrl(null, server.url() + "/");
        List<ControllerResult> results = new ArrayList<>();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ControllerRouter.route("faceH5", host, new JSONObject().put("bizType", "pay"), results::add);
        FaceH5Activity face = Robolectric.buildActivity(FaceH5Activity.class, Epay.started(FaceH5Activity.class)).setup().get();
        Epay.await(() -> face.getSupportFragmentManager().findFragmentByTag("OnlyMessageFragment") != null);
        // Confirming the error message is what ends the check and calls back the caller.
        Epay.dialog(face, "OnlyMessageFragment").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Epay.await(() -> !results.isEmpty());
        // The result's code and msg are copied from the server's retcode and retdesc.
        assertEquals("050099", results.get(0).code);
        assertEquals("人脸服务维护中", results.get(0).msg);
        server.stop();
    }

    /** Starts a face check for a user without identity and waits for its page's offer to add a card. */
    private static ActivityController<FaceH5Activity> openAddCardOffer(List<ControllerResult> results) throws Exception {
        // The shared server answers as for a user without identity, and the cached identity is
        // cleared so that the answer is used.
        Epay.server().identified = false;
        BaseData.identityInfo = null;
        // Routes "face", not "faceH5", which still opens FaceH5Activity.
        ControllerRouter.route("face", Robolectric.buildActivity(FragmentActivity.class).setup().get(),
                new JSONObject().put("bizType", "pay"), results::add);
        // Returns the ActivityController rather than the activity, so a test can rebuild the page
        // with recreate().
        ActivityController<FaceH5Activity> page = Robolectric.buildActivity(FaceH5Activity.class, Epay.started(FaceH5Activity.class)).setup();
        Epay.await(() -> page.get().getSupportFragmentManager().findFragmentByTag("TwoButtonMessageFragment") != null);
        return page;
    }
}
