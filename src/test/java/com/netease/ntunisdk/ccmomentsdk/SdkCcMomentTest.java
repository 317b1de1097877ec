/*
 * Drives the cc_moment recording channel through the game's own calls. Plain JSON calls go through
 * SdkMgr's ntExtendFunc; calls that hand over byte arrays, an EGL context, numbers or a Method
 * holder go straight to the channel's extendFunc. Setup builds AppActivity with Robolectric,
 * collects every onExtendFuncCall reply, and registers an AVC encoder. Teardown takes the activity
 * through pause, stop and destroy. call sends a request and waits, through reply, for the first
 * unclaimed answer to its methodId. init must succeed before recording calls, which otherwise
 * answer respCode 3. Several tests also check the recorder's log text through ShadowLog.
 */
package com.netease.ntunisdk.ccmomentsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.EGL14;
import android.os.Binder;
import android.os.IInterface;

import com.netease.cc.common.log.CLog;
import com.netease.cc.mediaprojection.ScreenCaptureService;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's recording calls, made as the game makes them: ntExtendFunc on the started UniSDK, and the
 * cc_moment channel's extendFunc where the call hands over objects.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCcMomentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<AppActivity> started;
    private AppActivity activity;
    /**
     * The script listener may add replies from threads other than the test's, while reply scans
     * and removes on the test thread, so a copy-on-write list is used.
     */
    private final List<JSONObject> replies = new CopyOnWriteArrayList<>();

    @Before
    public void start() {
        CLog.release(true); // the recorder's log to the console, where the tests read it
        Cocos2dxHelper.setScriptListener((function, value) -> {
            try {
                if ("onExtendFuncCall".equals(function)) {
                    replies.add(new JSONObject(value));
                }
            } catch (Exception e) {
                throw new AssertionError(value, e);
            }
        });
        // setup runs create, start and resume, so the activity starts the UniSDK before any test
        // call.
        started = Robolectric.buildActivity(AppActivity.class).setup();
        activity = started.get();
        // The shadow codec copies each input buffer to its output unchanged, so the recorder has
        // an AVC encoder to open under Robolectric.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
    }

    @After
    public void exit() {
        // Destroying the activity ends each test's app, so the next test's setup starts from a new
        // activity.
        started.pause().stop().destroy();
    }

    /** The cc_moment channel, which the game calls directly where it hands over objects. */
    private static SdkBase channel() {
        return ((SdkBase) SdkMgr.getInst()).getSdkInstMap().get("cc_moment");
    }

    /** The first reply to methodId not yet taken, waited for up to two seconds. */
    private JSONObject reply(String methodId) throws InterruptedException {
        // 200 rounds with a 10 ms sleep allow about 2 s. Each round idles the main looper so
        // posted replies are delivered. A matched reply is removed, so a second reply to the same
        // method (as at the LUT update) is found by a later wait.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            for (int j = 0; j < replies.size(); j++) {
                if (methodId.equals(replies.get(j).optString("methodId"))) {
                    return replies.remove(j);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply to " + methodId + " in " + replies);
    }

    private JSONObject call(String json, Object... objects) throws Exception {
        // With no objects, the JSON goes through ntExtendFunc. Otherwise the varargs reach the
        // channel directly: call(json, 5, ctx, array) passes three objects.
        if (objects.length == 0) {
            SdkMgr.getInst().ntExtendFunc(json);
        } else {
            channel().extendFunc(json, objects);
        }
        return reply(new JSONObject(json).getString("methodId"));
    }

    private void init() throws Exception {
        // Only init names the channel; the later calls leave channel out and are still answered by
        // cc_moment.
        JSONObject init = call("{\"channel\":\"cc_moment\",\"methodId\":\"ccGameRecordInit\",\"jsonParam\":{}}");
        assertEquals(0, init.getInt("result"));
        assertEquals(0, init.getInt("respCode"));
    }

    private static String logs() {
        StringBuilder all = new StringBuilder();
        // Each line is "tag: msg", which is the form substrings such as "GameTexture:
        // GameTextureCapture Start OK" are matched against.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            all.append(item.tag).append(": ").append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void recordsTheGameVoiceToTheFileThatStartRecordNames() throws Exception {
        init();
        // The recorder writes the pushed voice beside the clip, at the clip's path plus ".pcm".
        File clip = new File(tmp.getRoot(), "clip.h264");
        assertEquals(0, call("{\"methodId\":\"ccGameRecordStartRecord\",\"jsonParam\":{\"path\":\"" + clip + "\"}}")
                .getInt("result"));
        byte[] voice = {1, 2, 3, 4};
        // The four bytes pushed here and the two pushed through the handed-out method are kept in
        // order: voiceBytes is 6 and the pcm file holds 1 to 6.
        assertEquals(0, call("{\"methodId\":\"pushGameVoiceData\",\"doNotCallback\":false}", voice).getInt("respCode"));
        // the native game pushes through the method that pushGameVoiceDataEfficiently hands out
        java.lang.reflect.Method[] push = new java.lang.reflect.Method[1];
        // The one-element array is an out parameter that the channel fills with its push method.
        channel().extendFunc("{\"methodId\":\"pushGameVoiceDataEfficiently\"}", (Object) push);
        // Invoked with a null receiver, so the handed-out method is static; it takes the bytes and
        // an int.
        push[0].invoke(null, new byte[]{5, 6}, 0);

        call("{\"methodId\":\"ccGameRecordStop\",\"recordType\":0}");
        // The stop's details come back in a separate ccJsonCallback reply whose result carries the
        // event.
        JSONObject stopped = reply("ccJsonCallback").getJSONObject("result");
        assertEquals("recordStop", stopped.getString("event"));
        assertEquals(6, stopped.getInt("voiceBytes"));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, Files.readAllBytes(new File(clip + ".pcm").toPath()));
        assertTrue(clip.exists());
    }

    @Test
    public void callsBeforeInitOrAfterUnInitAreRefusedAndBadParametersNamed() throws Exception {
        // Before init, the recorder refuses with respCode 3.
        assertEquals(3, call("{\"methodId\":\"ccGameRecordStartRecord\",\"jsonParam\":{}}").getInt("respCode"));
        init();
        JSONObject bad = call("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":9}}");
        // An out-of-range parameter gets respCode 2, and respMsg ends with the parameter's name.
        assertEquals(2, bad.getInt("respCode"));
        assertTrue(bad.getString("respMsg").endsWith("captureType"));
        assertEquals(1, call("{\"channel\":\"cc_moment\",\"methodId\":\"noSuchMethod\"}").getInt("respCode"));
        // A recordType the channel does not accept answers 10000, unlike the 1 for an unknown
        // method.
        assertEquals(10000, call("{\"methodId\":\"ccGameRecordStop\",\"recordType\":7}").getInt("respCode"));
        call("{\"methodId\":\"ccGameRecordUnInit\"}");
        // After UnInit the recorder again refuses with 3, as before init.
        assertEquals(3, call("{\"methodId\":\"ccGameRecordExecuteCommand\",\"jsonCommand\":{}}").getInt("respCode"));
    }

    @Test
    public void gameTextureCaptureRunsUpToTheNativeEglWrapperAndTakesCommands() throws Exception {
        init();
        JSONObject started = call("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":1,"
                + "\"width\":640,\"height\":360}}", 5, EGL14.eglGetCurrentContext(), new Object[]{0, 1, 90});
        assertEquals(0, started.getInt("result"));
        assertEquals(0, call("{\"methodId\":\"ccGameRecordExecuteCommand\",\"jsonCommand\":{\"cmd\":\"forceIDR\"}}")
                .getInt("result"));
        // The same command path answers 0 for forceIDR and -1 for pause here.
        assertEquals(-1, call("{\"methodId\":\"ccGameRecordExecuteCommand\",\"jsonCommand\":{\"cmd\":\"pause\"}}")
                .getInt("result"));
        // Waits up to about 2 s, leaving early if the line appears, so the start's log lines
        // checked next have been written.
        for (int i = 0; i < 200 && !logs().contains("Video Capture Start Fail"); i++) {
            Thread.sleep(10);
        }
        String logs = logs();
        assertTrue(logs, logs.contains("GameTexture: GameTextureCapture Start OK"));
        assertTrue(logs, logs.contains("Width-640 Height-360"));
        assertTrue(logs, logs.contains("NEglCore"));
        call("{\"methodId\":\"ccGameRecordStop\",\"recordType\":1}");
        assertTrue(logs().contains("[VideoTicker] Stop Success"));
    }

    @Test
    public void vulkanCaptureTakesPushedRgbaFramesOrHandsOutAnImage() throws Exception {
        init();
        // A 2 by 2 RGBA frame is 2 × 2 × 4 = 16 bytes. The 16-byte push is taken (0), while a
        // 3-byte push is refused (-1).
        assertEquals(0, call("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":3},"
                + "\"jsonRGBA\":{\"width\":2,\"height\":2}}").getInt("result"));
        assertEquals(0, call("{\"methodId\":\"ccPushRGBA\",\"doNotCallback\":false}", new byte[16]).getInt("result"));
        assertEquals(-1, call("{\"methodId\":\"ccPushRGBA\",\"doNotCallback\":false}", new byte[3]).getInt("result"));
        // The static push path takes the same 16-byte frame without a JSON call.
        assertEquals(0, UniCcMomentImplV2.pushGameRGBAData(new byte[16], 0));

        // With jsonVkImage instead of jsonRGBA, the reply hands out a nonzero vkImage.
        JSONObject image = call("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":3},"
                + "\"jsonVkImage\":{\"vkDevice\":7,\"width\":2,\"height\":2}}");
        assertNotEquals(0, image.getLong("vkImage"));
        String logs = logs();
        assertTrue(logs, logs.contains("VulkanCapture"));
    }

    @Test
    public void screenCaptureAsksForTheGrantAndTakesTheProjectionFromTheForegroundService() throws Exception {
        init();
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":2}}");
        // Capture type 2 first asks the system for a screen-capture grant through an activity
        // started for its result.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(new MediaProjectionManager(activity).createScreenCaptureIntent().getComponent(), ask.getComponent());

        // the system's grant: a projection token in the result
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    // Every method of the projection answers true, 0 or null according to its
                    // return type, so the service's calls on it succeed without a real projection.
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        // A Binder whose local interface is the proxy lets the token resolve to the proxy in the
        // same process.
        Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        };
        Intent grant = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        ServiceController<ScreenCaptureService> service = Robolectric.buildService(ScreenCaptureService.class).create();
        // Binding ScreenCaptureService resolves to the created service's own binder, so the
        // channel reaches that service instance.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(activity, ScreenCaptureService.class),
                new ComponentName(activity, ScreenCaptureService.class), service.get().onBind(null));
        // Delivering RESULT_OK with the token makes the channel start the service, carrying the
        // result code as the "code" extra.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, grant);
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(Activity.RESULT_OK, started.getIntExtra("code", 0));
        // The start command runs the service's foreground path, whose notification id is 156.
        service.withIntent(started).startCommand(0, 1);
        assertEquals(156, shadowOf(service.get()).getLastForegroundNotificationId());
        // The capture's reply only comes once the service holds the projection.
        assertEquals(0, reply("ccGameRecordStartCapture").getInt("result"));
        for (int i = 0; i < 200 && !logs().contains("Video Capture Start Fail"); i++) {
            Thread.sleep(10);
        }
        assertTrue(logs(), logs().contains("ScreenCapture: ScreenCapture Start OK"));
    }

    @Test
    public void lutFilterGradesTheGameTextureIntoATextureOfItsOwn() throws Exception {
        init();
        // Before InitLUTFilter, an update answers 999.
        assertEquals(999, call("{\"methodId\":\"ccGameRecordUpdateLUTFilter\"}").getInt("respCode"));
        File lut = tmp.newFile("lut.png");
        try (FileOutputStream out = new FileOutputStream(lut)) {
            // A 512 by 512 PNG is written as the lookup table the filter loads.
            Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject graded = call("{\"methodId\":\"ccGameRecordInitLUTFilter\",\"width\":64,\"height\":32,"
                + "\"lutPath\":\"" + lut + "\"}", 1000, EGL14.eglGetCurrentContext());
        assertEquals(graded.toString(), 0, graded.getInt("errorCode"));
        int output = graded.getInt("resultTextureId");
        // The filter draws into a texture of its own, so the id returned differs from the 1000
        // handed over.
        assertNotEquals(1000, output);
        assertEquals(0, call("{\"methodId\":\"ccGameRecordUpdateLUTFilter\"}").getInt("respCode"));
        // An update answers 0 and also produces another InitLUTFilter reply that names the same
        // output texture.
        assertEquals(output, reply("ccGameRecordInitLUTFilter").getInt("resultTextureId"));
        call("{\"methodId\":\"ccGameRecordDestroyLUTFilter\"}");
        // After destroy, updates answer 999 again.
        assertEquals(999, call("{\"methodId\":\"ccGameRecordUpdateLUTFilter\"}").getInt("respCode"));

        JSONObject noTable = call("{\"methodId\":\"ccGameRecordInitLUTFilter\"}", 1000, EGL14.eglGetCurrentContext());
        // Without lutPath, the refusal names the missing parameter.
        assertTrue(noTable.getString("respMsg").endsWith("lutPath"));
    }

    @Test
    public void aRefusedMicrophoneStopsACaptureThatNeedsIt() throws Exception {
        init();
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"ccGameRecordStartCapture\",\"micAudioIsNecessary\":true,"
                + "\"jsonParam\":{\"captureType\":1,\"enableMic\":1}}");
        ShadowLooper.idleMainLooper();
        // The channel asks through a fragment tagged "PermissionUtil" on the activity's fragment
        // manager.
        PermissionUtil.RequestFragment asking = (PermissionUtil.RequestFragment)
                activity.getFragmentManager().findFragmentByTag("PermissionUtil");
        assertNotNull(asking);
        // the user's answer
        asking.onRequestPermissionsResult(10701, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{-1});
        JSONObject refused = reply("ccGameRecordStartCapture");
        // Because micAudioIsNecessary is true, the refusal stops the capture with respCode 4.
        assertEquals(4, refused.getInt("respCode"));
        // the user is offered the app's settings
        assertEquals(activity.getString(R.string.unisdk_ccmt_permission_refuse_tip), shadowOf(
                ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aMicrophoneGrantAfterUnInitStillAnswersTheCapture() throws Exception {
        init();
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":1,\"enableMic\":1}}");
        ShadowLooper.idleMainLooper();
        PermissionUtil.RequestFragment asking = (PermissionUtil.RequestFragment)
                activity.getFragmentManager().findFragmentByTag("PermissionUtil");
        // The recorder is uninitialized while the permission request is still open.
        call("{\"methodId\":\"ccGameRecordUnInit\"}");
        // the user's answer comes after the game uninitialized the recorder
        asking.onRequestPermissionsResult(10701, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{0});
        // The pending capture is still answered, with the not-initialized code 3.
        assertEquals(3, reply("ccGameRecordStartCapture").getInt("respCode"));
    }
}
