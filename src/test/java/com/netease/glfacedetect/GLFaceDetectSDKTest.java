/*
 * Tests of the face SDK's screens, started from the game's AppActivity through GLFaceDetectSDK.
 * The FaceScreens helpers take each intent a screen starts and build the next activity from it.
 * setUp creates a fresh FaceServer and game activity and initialises the SDK for every test. start
 * builds FaceDetectData with a token and the server URL, and records each callback as a {code,
 * pass, ext} triple in results. The result and upload screens are also started directly through
 * their static start methods to test them alone.
 */
package com.netease.glfacedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.glfacedetect.activity.FaceDetectActivity;
import com.netease.glfacedetect.activity.FaceDetectResultActivity;
import com.netease.glfacedetect.activity.LoopUploadActivity;
import com.netease.glfacedetect.activity.SDKEntryActivity;
import com.netease.glfacedetect.activity.WebActivity;
import com.netease.glfacedetect.bean.FaceDetectData;

import localserver.FaceServer;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLFaceDetectSDKTest {
    private FaceServer server;
    private AppActivity game;
    /**
     * One {code, pass, ext} entry for each SDK callback.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new FaceServer("");
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        GLFaceDetectSDK.init(game);
    }

    @After
    public void tearDown() {
        // Stops the local server after every test so the next test starts with a new one.
        server.stop();
    }

    private void start(String token) {
        FaceDetectData data = new FaceDetectData().setToken(token).setBusinessDomain(server.url());
        GLFaceDetectSDK.start(game, data, (code, pass, ext) -> results.add(new Object[]{code, pass, ext}), 7);
    }

    @Test
    public void entryShowsTheMaskedNameAndLeavingGivesUp() throws Exception {
        // The token carries the name and identity number, which the entry screen masks.
        start(server.issueToken("张三", "110101199003074514"));
        SDKEntryActivity entry = FaceScreens.entry(game, server.url());
        assertEquals("*三", ((TextView) entry.findViewById(R.id.tv_name)).getText().toString());
        // Only the first 3 and last 4 of the 18 characters are kept, with 11 stars between them.
        // The name "张三" likewise shows only its last character.
        assertEquals("110***********4514", ((TextView) entry.findViewById(R.id.tv_id_num)).getText().toString());

        // Declining calls back with 1402 and pass=false, sets 1402 as the activity result and
        // closes the entry screen.
        entry.findViewById(R.id.tv_not_identify).performClick();
        assertEquals(1, results.size());
        assertEquals(1402, results.get(0)[0]);
        assertFalse((Boolean) results.get(0)[1]);
        assertEquals(1402, shadowOf(entry).getResultCode());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void privacyLinkOpensInTheAppWithoutABrowser() throws Exception {
        start(server.issueToken("张三", "110101199003074514"));
        SDKEntryActivity entry = FaceScreens.entry(game, server.url());
        // With activity checking on, starting an intent that no activity resolves throws, so a
        // browser intent would fail the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TextView agreement = entry.findViewById(R.id.tv_agreement);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        Intent page = shadowOf(entry).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        // The policy page loads in the SDK's own WebView.
        assertEquals("https://privacy.example/face-privacy-policy.html",
                shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void noFaceInTimeEndsInATimeoutThatCanBeRetried() throws Exception {
        start(server.issueToken("张三", "110101199003074514"));
        FaceDetectActivity face = FaceScreens.face(FaceScreens.entry(game, server.url()), true);
        FaceScreens.startCamera(face);
        // 31 seconds pass on the main looper with the camera running but no frames, which is
        // enough to reach the result screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        FaceDetectResultActivity result = Robolectric.buildActivity(FaceDetectResultActivity.class,
                FaceScreens.next(face)).setup().get();
        TextView action = result.findViewById(R.id.tv_action);
        // The timeout offers "返回重试". Tapping it returns -1000, and handing that result back keeps
        // the face screen open with its aiming prompt reset for another try.
        assertEquals("返回重试", action.getText().toString());
        action.performClick();
        assertEquals(-1000, shadowOf(result).getResultCode());
        FaceScreens.finish(result, face);
        assertFalse(face.isFinishing());
        assertEquals(face.getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_for_light),
                ((TextView) face.findViewById(R.id.tv_hint_light)).getText().toString());
    }

    @Test
    public void resultScreenTurnsServerCodesIntoResultCodes() throws Exception {
        // A server code of 804 becomes result code 1301 once the action is tapped.
        FaceDetectResultActivity.start(game, 3, 804, "", false, 1);
        FaceDetectResultActivity forbidden = Robolectric.buildActivity(FaceDetectResultActivity.class,
                FaceScreens.next(game)).setup().get();
        forbidden.findViewById(R.id.tv_action).performClick();
        assertEquals(1301, shadowOf(forbidden).getResultCode());
        // Code 1100 passes through unchanged, and this screen closes itself without a tap.
        FaceDetectResultActivity.start(game, 2, 1100, "", true, 1);
        FaceDetectResultActivity failed = Robolectric.buildActivity(FaceDetectResultActivity.class,
                FaceScreens.next(game)).setup().get();
        FaceScreens.waitFor(failed::isFinishing);
        assertEquals(1100, shadowOf(failed).getResultCode());
    }

    @Test
    public void resultScreenCountsDownOnlyWhileShown() throws Exception {
        FaceDetectResultActivity.start(game, 1, 1, "", true, 1);
        ActivityController<FaceDetectResultActivity> shown = Robolectric.buildActivity(FaceDetectResultActivity.class,
                FaceScreens.next(game)).setup();
        // It is shown for 1 second, then paused for 10, and still not finished after resuming.
        // Three more shown seconds close it with result 1, so time spent paused is not counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shown.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        shown.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shown.get().isFinishing());
        assertEquals(1, shadowOf(shown.get()).getResultCode());
    }

    @Test
    public void uploadScreenWithoutItsFilesStopsLoading() throws Exception {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing");
        // Neither the .mp4 nor the .zip file exists in the cache directory.
        LoopUploadActivity.start(game, "t", missing + ".mp4", missing + ".zip", 1);
        LoopUploadActivity upload = Robolectric.buildActivity(LoopUploadActivity.class, FaceScreens.next(game)).setup().get();
        // With no files to upload, the loading indicator is hidden instead of spinning.
        assertEquals(View.GONE, upload.findViewById(R.id.iv_loading).getVisibility());
    }
}
