/*
 * Downloads one file served by a LocalServer through DownloadUnity's JSON entry point and checks
 * what the Unity callback hears. The setup runs initDL, then the context, then the callback, and
 * only then extendFuncDL. onFinish and onProgress feed two blocking queues that the test drains in
 * order. onFinish must yield a start marker, one per-file result with code 0, and an end marker,
 * in that order.
 */
package com.netease.ntunisdk.orbitv3.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

/** Unity's download entry points: a file downloads, and the Unity callback hears its progress and its end. */
@RunWith(RobolectricTestRunner.class)
public class DownloadUnityTest {
    @Test
    public void fileDownloadsToTheUnityCallback() throws Exception {
        // The server answers only /res.bin, with the eight bytes of "resource", which the last
        // checks compare against the written file.
        LocalServer server = new LocalServer().on("/res.bin", r -> new LocalServer.Response(200, "application/octet-stream",
                "resource".getBytes()));
        Context context = RuntimeEnvironment.getApplication();
        File target = new File(context.getFilesDir(), "res.bin");
        BlockingQueue<String> finished = new LinkedBlockingQueue<>();
        BlockingQueue<String> progress = new LinkedBlockingQueue<>();
        DownloadUnity.initDL(); // without the Unity player the context is set apart
        DownloadUnity.setContext(context);
        DownloadUnity.setU3dDlCallback(new U3dDlCallback() {
            @Override
            public void onProgress(String info) {
                progress.add(info);
            }

            @Override
            public void onFinish(String result, SdkDlBytes bytes) {
                finished.add(result);
            }
        });
        // The request carries a methodId, the client, and a downfile array. Each array entry pairs
        // a source URL with the local path to write, here a single file in the app's files dir.
        DownloadUnity.extendFuncDL(new JSONObject().put("methodId", "download").put("client", "unity")
                .put("downfile", new JSONArray().put(new JSONObject().put("targeturl", server.url() + "/res.bin")
                        .put("filepath", target.getPath()))).toString());

        // Each poll waits up to 5 s for the next onFinish result, so start, file result and end
        // must arrive in exactly this order.
        assertEquals("__DOWNLOAD_START__", new JSONObject(finished.poll(5, TimeUnit.SECONDS)).getString("filename"));
        JSONObject file = new JSONObject(finished.poll(5, TimeUnit.SECONDS));
        assertEquals(0, file.getInt("code"));
        assertEquals("__DOWNLOAD_END__", new JSONObject(finished.poll(5, TimeUnit.SECONDS)).getString("filename"));
        // Progress is read only after the end marker, so at least one progress report with a
        // positive bytes field must have been queued by then.
        assertTrue(new JSONObject(progress.poll(1, TimeUnit.SECONDS)).getLong("bytes") > 0);
        assertEquals("resource", new String(Files.readAllBytes(target.toPath())));
        // A download must leave a non-empty session id behind.
        assertTrue(DownloadUnity.getOrbitSessionId().length() > 0);
        server.stop();
    }
}
