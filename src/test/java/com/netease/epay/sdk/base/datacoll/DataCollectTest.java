/*
 * Drives the analytics collector against a local HTTP server. Events tracked through DATrackUtil
 * must arrive gzip-compressed and in order. With the server stopped, they must land as files in
 * the disk cache. After a re-init to a fresh server, an explicit upload must drain that cache. The
 * collector is reconfigured through init each time its server changes.
 */
package com.netease.epay.sdk.base.datacoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.epay.Epay;
import com.netease.epay.sdk.datac.DATrackUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.EpayServer;

/** The epay analytics: points go up in batches; a batch the server can't take waits on disk for the next upload. */
@RunWith(RobolectricTestRunner.class)
public class DataCollectTest {
    /**
     * Copies the server's collected list before reading it, since points may still be appended
     * while the test iterates. The result keeps arrival order, with an empty string for a point
     * that lacks eventId.
     */
    private static List<String> events(EpayServer server) {
        List<String> ids = new ArrayList<>();
        for (JSONObject point : new ArrayList<>(server.collected)) {
            ids.add(point.optString("eventId"));
        }
        return ids;
    }

    @Test
    public void batchesAreSentAndKeptOnDiskWhenTheServerIsDown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EpayServer server = Epay.server();
        DataCollect.init(context, server.server.url() + "/datacollect", "hb-key", 2);
        // what other parts of the SDK collected before goes first
        DataCollect.flush();
        DATrackUtil.trackEvent("first", "pay", null, Collections.singletonMap("k", "v"));
        DATrackUtil.trackEvent("second", "pay", null, null);
        Epay.await(() -> events(server).contains("second"));
        // The first event is found by its position in arrival order, because points flushed
        // earlier may come before it.
        JSONObject first = server.collected.get(events(server).indexOf("first"));
        assertEquals("first", first.getString("eventId"));
        assertEquals("v", first.getJSONObject("attributes").getString("k"));
        assertEquals("EPAY", first.getJSONObject("attributes").getString("sdkChannel"));
        assertEquals("hb-key", first.getJSONObject("constants").getString("appKey"));
        // Only the first request's header is checked; it must declare a gzip body.
        assertEquals("gzip", server.server.requests().get(0).headers.getFirst("Content-Encoding"));
        // first and second must be adjacent, so no other point arrived between them.
        assertEquals(events(server).indexOf("first") + 1, events(server).indexOf("second"));

        server.server.stop();
        DATrackUtil.trackEvent("third", "pay", null, null);
        DATrackUtil.trackEvent("fourth", "pay", null, null);
        // Once uploads fail, the points are written under this directory; the wait ends as soon as
        // any file appears there.
        File dir = new File(DataCollect.getDiskCacheDir());
        Epay.await(() -> dir.listFiles() != null && dir.listFiles().length > 0);

        // A new server and a fresh init point the collector at a live endpoint again before
        // uploadDiskDps runs. The wait ends when the directory is empty, and both stored events
        // must then have reached the new server.
        EpayServer again = Epay.server();
        DataCollect.init(context, again.server.url() + "/datacollect", "hb-key", 2);
        DataCollect.uploadDiskDps();
        Epay.await(() -> dir.listFiles().length == 0);
        assertTrue(events(again).containsAll(java.util.Arrays.asList("third", "fourth")));
        again.server.stop();
    }
}
