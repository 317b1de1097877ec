package com.netease.glfacedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class GLFaceDetectSDKTest {
    private FaceServer server;
    private AppActivity game;
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new FaceServer("");
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        GLFaceDetectSDK.init(game);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start(String token) {
        FaceDetectData data = new FaceDetectData().setToken(token).setBusinessDomain(server.url());
        GLFaceDetectSDK.start(game, data, (code, pass, ext) -> results.add(new Object[]{code, pass, ext}), 7);
    }

    @Test
    public void entryShowsTheMaskedNameAndLeavingGivesUp() throws Exception {
        start(server.issueToken("张三", "110101199003074514"));
        SDKEntryActivity entry = FaceScreens.entry(game, server.url());
        assertEquals("*三", ((TextView) entry.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("110***********4514", ((TextView) entry.findViewById(R.id.tv_id_num)).getText().toString());

        entry.findViewById(R.id.tv_not_identify).performClick();
        assertEquals(1, results.size());
        assertEquals(1402, results.get(0)[0]);
        assertFalse((Boolean) results.get(0)[1]);
        assertEquals(1402, shadowOf(entry).getResultCode());
        assertTrue(entry.isFinishing());
    }
}
