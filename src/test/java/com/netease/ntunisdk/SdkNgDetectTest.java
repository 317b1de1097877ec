/*
 * Tests that network diagnosis uploads to DETECT_UPLOAD_DOMAIN: a LocalServer's /upload handler
 * parses each body into a one-slot queue. After init, a detectDiagnose sent before detectSetProps
 * produces nothing. The one sent after it produces one upload, whose scene, product (the
 * JF_GAMEID), group, zone and channel are checked.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;

import com.netease.ntunisdk.base.Game;
import com.netease.ntunisdk.base.GamerInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

/** The game's network diagnosis: it sets the detection props, then a diagnosis is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class SdkNgDetectTest {
    @Test
    public void diagnosisIsUploaded() throws Exception {
        // Capacity one holds the single upload the test expects; a second upload would make add
        // throw inside the handler.
        BlockingQueue<JSONObject> uploads = new ArrayBlockingQueue<>(1);
        LocalServer server = new LocalServer().on("/upload", r -> {
            uploads.add(new JSONObject(r.text()));
            return LocalServer.Response.json(200, "{}");
        });
        Game game = new Game();
        GamerInterface sdk = game.sdk();
        sdk.setPropStr("DETECT_UPLOAD_DOMAIN", server.url());
        sdk.setPropStr("JF_GAMEID", "g1");
        sdk.ntInit(code -> { });

        // no diagnosis before a group is set
        sdk.ntExtendFunc("{\"methodId\":\"detectDiagnose\",\"detect_model\":\"{\\\"scene\\\":1}\"}");
        sdk.ntExtendFunc("{\"methodId\":\"detectSetProps\",\"detect_model\":\"{\\\"group_id\\\":\\\"grp\\\",\\\"oversea\\\":0}\"}");
        sdk.ntExtendFunc("{\"methodId\":\"detectDiagnose\",\"detect_model\":\"{\\\"scene\\\":2,\\\"zone\\\":\\\"z9\\\"}\"}");
        // This waits up to 10 s; on timeout upload is null, and getInt then throws.
        JSONObject upload = uploads.poll(10, TimeUnit.SECONDS);
        server.stop();
        assertEquals(2, upload.getInt("scene"));
        JSONObject props = upload.getJSONObject("props");
        assertEquals("g1", props.getString("product"));
        assertEquals("grp", props.getString("group_id"));
        assertEquals("z9", props.getString("zone"));
        assertEquals(sdk.getChannel(), props.getString("channel_name"));
        // Only one request reached the server, which confirms the diagnosis sent before the props
        // produced none.
        assertEquals(1, server.requests().size());
    }
}
