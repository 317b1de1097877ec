package com.netease.glfacedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.netease.glfacedetect.activity.FaceDetectActivity;
import com.netease.glfacedetect.activity.FaceDetectResultActivity;
import com.netease.glfacedetect.activity.LoopUploadActivity;
import com.netease.glfacedetect.activity.SDKEntryActivity;
import com.netease.glfacedetect.http.HttpConstant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Goes through the face screens as a user and the device would. */
public class FaceScreens {
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next screen the activity started, once it has. */
    public static Intent next(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The entry screen that the game's activity started, shown, with the face SDK's server at host. */
    public static SDKEntryActivity entry(Activity game, String host) throws InterruptedException {
        Intent intent = next(game);
        HttpConstant.setUrlHostReleaseInput(host);
        SDKEntryActivity entry = Robolectric.buildActivity(SDKEntryActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) entry.findViewById(R.id.tv_name)).getText().length() > 0);
        return entry;
    }

    /** Agrees, starts the check and shows the face screen, whose camera the device has and the user allows or not. */
    public static FaceDetectActivity face(SDKEntryActivity entry, boolean allowCamera) throws Exception {
        entry.findViewById(R.id.iv_check).performClick();
        entry.findViewById(R.id.tv_identify).performClick();
        Intent intent = next(entry);
        if (allowCamera) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        return Robolectric.buildActivity(FaceDetectActivity.class, intent).setup().get();
    }

    /**
     * Shows a face to the camera until the check is recorded, then goes through the upload and the result screens
     * and hands each screen's result to the one that started it.
     */
    public static void passFaceCheck(SDKEntryActivity entry, FaceDetectActivity face) throws Exception {
        Camera camera = startCamera(face);
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertEquals(face.getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_1),
                ((TextView) face.findViewById(R.id.tv_hint_light)).getText().toString());
        ShadowChoreographer.setPaused(true);
        Random random = new Random(1);
        for (int i = 0; i < 40; i++) {
            byte[] frame = new byte[640 * 480 * 3 / 2];
            random.nextBytes(frame);
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ShadowChoreographer.setPaused(false);
        try (FileOutputStream video = new FileOutputStream((String) field(face, "faceToken"))) {
            video.write(new byte[40000]);
        }
        LoopUploadActivity upload = Robolectric.buildActivity(LoopUploadActivity.class, next(face)).setup().get();
        FaceDetectResultActivity result = Robolectric.buildActivity(FaceDetectResultActivity.class, next(upload)).setup().get();
        waitFor(result::isFinishing);
        finish(result, upload);
        finish(upload, face);
        finish(face, entry);
    }

    /** Shows the face screen's camera surface; the camera, once it previews and the screen asks to aim. */
    public static Camera startCamera(FaceDetectActivity face) throws InterruptedException {
        SurfaceView cameraView = face.findViewById(R.id.camera);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(cameraView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        Object recorder = field(face, "faceDetector");
        waitFor(() -> field(recorder, "device") != null && ((TextView) face.findViewById(R.id.tv_hint_light)).length() > 0);
        return (Camera) field(field(recorder, "device"), "camera");
    }

    /** Hands the finished screen's result to the screen that started it. */
    public static void finish(Activity finished, Activity starter) {
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
