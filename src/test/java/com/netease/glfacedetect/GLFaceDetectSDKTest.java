package com.netease.glfacedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.glfacedetect.activity.SDKEntryActivity;
import com.netease.glfacedetect.bean.FaceDetectData;

import localserver.FaceServer;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GLFaceDetectSDKTest {
    private FaceServer server;
    private AppActivity game;
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new FaceServer();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        GLFaceDetectSDK.init(game);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private SDKEntryActivity start(String token) {
        FaceDetectData data = new FaceDetectData().setToken(token).setBusinessDomain(server.url());
        GLFaceDetectSDK.start(game, data, (code, pass, ext) -> results.add(new Object[]{code, pass, ext}), 7);
        Intent entry = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SDKEntryActivity.class, entry).setup().get();
    }

    @Test
    public void entryShowsTheMaskedNameAndLeavingGivesUp() throws Exception {
        SDKEntryActivity entry = start(server.issueToken("张三", "110101199003074514"));
        TextView name = entry.findViewById(R.id.tv_name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("*三", name.getText().toString());
        assertEquals("110***********4514", ((TextView) entry.findViewById(R.id.tv_id_num)).getText().toString());

        entry.findViewById(R.id.tv_not_identify).performClick();
        assertEquals(1, results.size());
        assertEquals(1402, results.get(0)[0]);
        assertFalse((Boolean) results.get(0)[1]);
        assertEquals(1402, shadowOf(entry).getResultCode());
        assertTrue(entry.isFinishing());
    }
}
