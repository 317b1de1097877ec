/*
 * Runs the probe three times against one config held in BaseData: first a reachable URL, then the
 * same URL after its server stops, then the config switched to the protect type. Each result comes
 * back through a callback that feeds a bounded queue. The test polls that queue, allowing up to
 * ten seconds for each of the two network cases.
 */
package com.netease.epay.sdk.base.monitor.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.epay.Epay;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.EpayServer;

/** The connectivity probe: the configured URL's body parsed by the configured regex; off when protected. */
@RunWith(RobolectricTestRunner.class)
public class NsToolsTest {
    @Test
    public void probeParsesTheBodyByTheConfiguredRegex() throws Exception {
        EpayServer server = Epay.server();
        DemoteCfgData.H5CNsToolConfig config = new DemoteCfgData.H5CNsToolConfig();
        config.nsToolUrl = server.server.url() + "/nstool";
        // Group one of each match becomes a map key and group two its value, as the status and
        // path entries asserted below show.
        config.resultParseRegex = "(\\w+)=(\\S+)";
        BaseData.sCfgData = new DemoteCfgData();
        BaseData.sCfgData.h5CNsToolConfig = config;
        BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(4);
        NsTools.CheckCallback callback = (code, data) -> results.add(new Object[]{code, data});

        NsTools.check(callback);
        Object[] result = results.poll(10, TimeUnit.SECONDS);
        assertEquals(200, result[0]);
        Map<?, ?> data = (Map<?, ?>) result[1];
        assertEquals("ok", data.get("status"));
        assertEquals("/nstool", data.get("path"));

        server.server.stop();
        NsTools.check(callback);
        result = results.poll(10, TimeUnit.SECONDS);
        // A failed fetch reports code -1 and a map holding an NSTEX entry instead of parsed pairs.
        assertEquals(-1, result[0]);
        assertTrue(((Map<?, ?>) result[1]).containsKey("NSTEX"));

        config.type = "protect";
        NsTools.check(callback);
        // This poll has no timeout, so with type protect the callback must already have run inside
        // check(). It yields 200 and null data even though the server is down.
        result = results.poll();
        assertEquals(200, result[0]);
        assertNull(result[1]);
    }
}
