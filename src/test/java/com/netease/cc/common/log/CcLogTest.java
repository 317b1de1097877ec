/*
 * Exercises the game's file logging through CLog and LogDefaultConfig under Robolectric, whose
 * clock the tests move forward so the logger begins a new day's file. Each test inits the static
 * configuration with a log folder, a zip path and the game prefix, writes lines, and flushes. The
 * upload tests start a LocalServer and point LogHttpUtils' OkHttpClient at it by reflection. They
 * then read the server's recorded info request and PUT, including the zipped body, and the files
 * left in the folder.
 */
package com.netease.cc.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.netease.cc.common.log.upload.LogDefaultConfig;
import com.netease.cc.common.log.upload.LogHttpUtils;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class CcLogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The configuration is set up through static calls, so it is released after every test before
     * the next one inits again.
     */
    @After
    public void release() {
        LogDefaultConfig.release();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Matches game_*.log, which also takes in a file the test writes itself; the tests rely on
     * name order putting the earlier day's file first.
     */
    private File[] logFiles(File dir) {
        File[] files = dir.listFiles((d, name) -> name.startsWith("game_") && name.endsWith(".log"));
        Arrays.sort(files);
        return files;
    }

    @Test
    public void fileLoggingKeepsImportantLinesAndStartsANewFileADayLater() throws Exception {
        File dir = tmp.newFolder("logs");
        // With Log.INFO as the level, the debug line below is dropped; files go into dir with the
        // prefix game, and log.zip is the path the upload packs into.
        LogDefaultConfig.init(false, Log.INFO, dir.getPath(), new File(dir, "log.zip").getPath(), "game");
        CLog.d("Rec", "debug %s", 1);
        CLog.i("Rec", "first %s", "day");
        // twice: the first file's own line, queued as it starts, is written by the second
        LogDefaultConfig.flush();
        LogDefaultConfig.flush();
        // Moving the Robolectric clock 24 hours and a minute ahead makes the next line start a new
        // file.
        ShadowSystemClock.advanceBy(Duration.ofHours(24).plusMinutes(1));
        Thread.sleep(5); // the file names tell the start time to the millisecond
        CLog.w("Rec", "next day");
        LogDefaultConfig.flush();

        File[] files = logFiles(dir);
        // One file for the first day and one begun by the warning.
        assertEquals(2, files.length);
        String first = read(files[0]);
        assertTrue(first, first.contains("INFO Rec: first day"));
        // The debug line fell below the INFO level and reached no file.
        assertFalse(first.contains("debug"));
        assertTrue(read(files[1]).contains("WARN Rec: next day"));
    }

    @Test
    public void logUploadZipsTheOldFilesAndPutsThemToTheLinkTheServerGives() throws Exception {
        // logServer also reroutes LogHttpUtils' client; the finally block clears that client and
        // stops the server, even when an assertion fails.
        LocalServer server = logServer();
        try {
            File dir = tmp.newFolder("logs");
            LogDefaultConfig.init(false, Log.INFO, dir.getPath(), new File(dir, "log.zip").getPath(), "game");
            CLog.i("Rec", "recorded %s", "clip");
            LogDefaultConfig.flush();
            LogDefaultConfig.flush();
            // Twenty-five hours on, the next line goes to a new file, leaving one old file to
            // upload.
            ShadowSystemClock.advanceBy(Duration.ofHours(25));
            Thread.sleep(5);
            CLog.i("Rec", "today");
            LogDefaultConfig.flush();

            // The upload runs while the test waits: up to 100 × 50 ms = 5 seconds, until only the
            // current log file remains.
            LogDefaultConfig.startUploadLog(false, "token");
            for (int i = 0; i < 100 && logFiles(dir).length > 1; i++) {
                Thread.sleep(50);
            }

            // The first request asks the info endpoint for a link; the second is the PUT to the
            // link logServer built from the service name, here client_log.
            LocalServer.Request info = server.requests().get(0);
            assertEquals("mobile_cc", info.params.get("product"));
            assertEquals("application/zip", info.params.get("content_type"));
            LocalServer.Request put = server.requests().get(1);
            assertEquals("PUT", put.method);
            assertEquals("/put/client_log.zip", put.path);
            assertEquals("public-read", put.headers.getFirst("x-amz-acl"));
            StringBuilder zipped = new StringBuilder();
            // Each entry's name and text are joined so that the assertions see everything the
            // archive holds.
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(put.body))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    zipped.append(entry.getName()).append('\n').append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            assertTrue(zipped.toString(), zipped.toString().contains("recorded clip"));
            // The current day's file is not part of the upload.
            assertFalse(zipped.toString().contains("today"));
            // after the upload only the current file is left
            assertEquals(1, logFiles(dir).length);
            assertFalse(new File(dir, "log.zip").exists());
        } finally {
            logClient(null);
            server.stop();
        }
    }

    @Test
    public void aLogZipOverTheLimitDropsTheLargestOldFileButNeverTheCurrentOne() throws Exception {
        LocalServer server = logServer();
        try {
            File dir = tmp.newFolder("logs");
            // This time the zip path lies outside the log folder; the wait below ends once it is
            // gone and both requests have arrived.
            File zip = new File(tmp.getRoot(), "log.zip");
            LogDefaultConfig.init(false, Log.INFO, dir.getPath(), zip.getPath(), "game");
            CLog.i("Rec", "today");
            LogDefaultConfig.flush();
            LogDefaultConfig.flush();
            File current = logFiles(dir)[0];
            // an older file that does not compress: its zip alone is over the 10 MB limit
            byte[] noise = new byte[10 * 1024 * 1024 + 512 * 1024];
            // A fixed seed gives the same random bytes on every run.
            new Random(7).nextBytes(noise);
            File old = new File(dir, "game_old.log");
            Files.write(old.toPath(), noise);
            // a long day: the current file is larger still
            Files.write(current.toPath(), "INFO Rec: busy\n".repeat(800000).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.APPEND);

            LogDefaultConfig.startUploadLog(false, "token");
            // Waits up to 400 × 50 ms = 20 seconds for the info request, the PUT, and the zip's
            // removal.
            for (int i = 0; i < 400 && (server.requests().size() < 2 || zip.exists()); i++) {
                Thread.sleep(50);
            }

            // One info call and one PUT; the old file is deleted, while the current one stays in
            // place with its content, even though it is larger.
            assertEquals(2, server.requests().size());
            assertFalse(old.exists());
            assertTrue(current.exists());
            assertTrue(read(current).contains("INFO Rec: today"));
        } finally {
            logClient(null);
            server.stop();
        }
    }

    /** A local log server; the log hosts are placeholders, so the client's requests to them go to it. */
    private static LocalServer logServer() throws Exception {
        LocalServer server = new LocalServer();
        // The info reply gives upload and download links on this server, built from the request's
        // service parameter, so the PUT also comes back here.
        server.on("/v1/s3store/info", request -> LocalServer.Response.json(200, "{\"code\":\"ok\",\"data\":{"
                + "\"upload_url\":\"" + server.url() + "/put/" + request.params.get("service") + ".zip\","
                + "\"download_url\":\"" + server.url() + "/get/" + request.params.get("service") + ".zip\"}}"));
        // Any path under /put/ accepts the upload with an empty JSON reply.
        server.on("/put/", request -> LocalServer.Response.json(200, "{}"));
        HttpUrl local = HttpUrl.get(server.url());
        // Every request the log client makes is rewritten to plain http on the local server's host
        // and port, keeping its path and query.
        logClient(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().url(chain.request().url().newBuilder().scheme("http")
                        .host(local.host()).port(local.port()).build()).build())).build());
        return server;
    }

    /**
     * Sets the private mOkHttpClient of the LogHttpUtils instance by reflection; passing null
     * clears it again.
     */
    private static void logClient(OkHttpClient client) throws Exception {
        Field field = LogHttpUtils.class.getDeclaredField("mOkHttpClient");
        field.setAccessible(true);
        field.set(LogHttpUtils.get(), client);
    }
}
