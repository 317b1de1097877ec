/*
 * Runs the game's resource download end to end: a LocalServer acts as the CDN for zips kept in
 * cdnFiles, DownloadService is bound through the shadow application, and AppActivity's static
 * calls start and stop it the way the script does. Each request built by request gives every
 * archive's CDN link, local path, MD5 and size, and the folder it is unzipped into. Progress comes
 * back as game calls, which await sorts into the script and system lists, and awaitNotification
 * reads the download notification. The last test uses ArchiveExtractor and DownloadReporter
 * directly to check signed archives and entries whose paths leave their folder.
 */
package com.netease.dhxysdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.netease.dhxy.R;
import com.netease.ntunisdk.base.Game;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer;

/** The game's resource download: the script's call has the archives come from a local CDN and unzipped, and hears it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Archive bytes by request path, filled by request and read by the CDN handler, which may run
     * on another thread.
     */
    private final Map<String, byte[]> cdnFiles = new ConcurrentHashMap<>();
    /**
     * Batches sent through onNotifyScript, each a JSON text.
     */
    private final List<String> script = new ArrayList<>();
    private final List<String> system = new ArrayList<>();
    /**
     * The latest script batch, used to check that newer messages replace older ones.
     */
    private String lastBatch;
    private Game game;
    private LocalServer cdn;
    private File dir;

    @Before
    public void start() throws Exception {
        // Paths under /res/ return the stored zip, or 404 with an empty body when none is stored.
        cdn = new LocalServer().on("/res/", request -> cdnFiles.containsKey(request.path)
                ? new LocalServer.Response(200, "application/zip", cdnFiles.get(request.path))
                : new LocalServer.Response(404, "text/plain", new byte[0]));
        game = new Game();
        dir = game.activity.getCacheDir();
        Application app = RuntimeEnvironment.getApplication();
        // The service is created directly and its binder is handed to the shadow, so a bind to
        // DownloadService connects to this instance.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(null));
        // the script binds the download service; the launcher has set its listener and icon
        AppActivity.startDownloadService();
        // Idling the main looper delivers the service connection before a test starts a download.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        AppActivity.stopDownload();
        AppActivity.stopDownloadService();
        cdn.stop();
    }

    @Test
    public void twoArchivesAreDownloadedWithProgressUnzippedAndReported() throws Exception {
        byte[] a = zip("res/a.txt", "alpha");
        // The second archive has a folder entry, res/b/, before its file.
        byte[] b = zip("res/b/", null, "res/b/b.txt", "beta");
        AppActivity.startDownload(request(new byte[][]{a, b}).toString());

        await(script, "\"action\":\"compress\",\"status\":\"complete\"");
        assertEquals("alpha", read("out/res/a.txt"));
        assertEquals("beta", read("out/res/b/b.txt"));
        // The downloaded archive is removed once it has been unzipped.
        assertFalse(new File(dir, "1.zip").exists());
        for (String seen : Arrays.asList("\"action\":\"download\",\"status\":\"start\"",
                "\"action\":\"download\",\"status\":\"progress\"", "\"action\":\"download\",\"status\":\"success\"",
                "\"action\":\"download\",\"status\":\"complete\"", "\"compressIndex\":1,\"action\":\"compress\",\"status\":\"success\"")) {
            assertTrue(seen, script.stream().anyMatch(m -> m.contains(seen)));
        }
        // a newer message of one kind replaces the older: the first archive's success is gone
        assertEquals(2, lastBatch.split("\"action\":\"compress\",\"status\":\"success\"", -1).length);
        await(system, "\"action\":\"compress\",\"status\":\"complete\"");
        awaitNotification("全部完成");

        // the script's stop ends the reports, which went on every second, and the notification
        AppActivity.stopDownload();
        // 300 ms lets reports already under way arrive; the loop drains them, and then 1.5 seconds
        // without any call shows the reports have stopped.
        Thread.sleep(300);
        while (game.poll(100) != null) {
            // reports sent before the stop
        }
        assertNull(game.poll(1500));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void aFileWithAWrongHashIsNotKeptAndABrokenArchiveIsReportedAsAnUnzipError() throws Exception {
        byte[] whole = zip("res/c.txt", "gamma".repeat(500));
        // Half of the zip's bytes, cut off before the end, so the archive cannot be unzipped.
        byte[] broken = Arrays.copyOf(whole, whole.length / 2);
        JSONObject request = request(new byte[][]{zip("res/d.txt", "delta"), broken});
        // The first file gets a hash other than its MD5, so it fails the check and is reported as
        // a NETWORK download error.
        request.getJSONObject("downloadFunc").getJSONArray("downfile").getJSONObject(0).put("hash", "0".repeat(32));
        AppActivity.startDownload(request.toString());

        await(script, "\"errorCode\":\"NETWORK\",\"action\":\"download\",\"status\":\"error\"");
        await(script, "\"errorCode\":\"UNCOMPRESS\",\"action\":\"compress\",\"status\":\"error\"");
        // The file that failed its hash is deleted and never unzipped.
        assertFalse(new File(dir, "0.zip").exists());
        assertFalse(new File(dir, "out/res/d.txt").exists());
        awaitNotification("解压错误");
    }

    @Test
    public void unzipProgressOverSeveralArchivesEndsAtTheWhole() throws Exception {
        AppActivity.startDownload(request(new byte[][]{zip("res/a.txt", "alpha"), zip("res/b.txt", "beta"),
                zip("res/c.txt", "gamma")}).toString());

        await(script, "\"action\":\"compress\",\"status\":\"complete\"");
        // The highest compressProgress over every message in every batch; with three archives it
        // must reach 1.0, so the progress counts the whole list.
        double most = 0;
        for (String batch : script) {
            JSONArray messages = new JSONObject(batch).getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                most = Math.max(most, messages.getJSONObject(i).optDouble("compressProgress", 0));
            }
        }
        assertEquals(1.0, most, 1e-9);
    }

    @Test
    public void extractionKeepsEntriesInsideItsFolderAndChecksTheSignature() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // The public key's X.509 encoding in Base64, the form passed as signatureKey.
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        CRC32 crc = new CRC32();
        crc.update("alpha".getBytes(StandardCharsets.UTF_8));
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        // The signed text is the entry name followed by the decimal CRC-32 of its content, here
        // "a.txt" and the CRC of "alpha"; the signature goes in an entry named sign.
        signer.update(("a.txt" + crc.getValue()).getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(signer.sign());
        Files.write(new File(dir, "signed.zip").toPath(), zip("a.txt", "alpha", "sign", sign));
        // Same name and signature but the content alphA: its CRC differs, so the check fails and
        // the zip is kept.
        Files.write(new File(dir, "tampered.zip").toPath(), zip("a.txt", "alphA", "sign", sign));
        // An extra entry, design.txt, whose name contains sign while the signature covers only
        // a.txt.
        Files.write(new File(dir, "added.zip").toPath(), zip("a.txt", "alpha", "design.txt", "delta", "sign", sign));
        // An entry whose path climbs two folders out of the extraction folder.
        Files.write(new File(dir, "slip.zip").toPath(), zip("../../slip.txt", "out"));

        List<String> reported = new CopyOnWriteArrayList<>();
        // The reporter hands each batch to the lambda, which keeps every message's text; a
        // copy-on-write list lets the test read while reports are added.
        DownloadReporter reporter = new DownloadReporter(messages -> messages.forEach(m -> reported.add(m.toString())));
        // Each entry gives a zip and the folder it unzips into; the signed ones add the public
        // key.
        new ArchiveExtractor(reporter).startExtraction(new JSONArray()
                .put(archive("signed.zip", "signed").put("signatureKey", key))
                .put(archive("tampered.zip", "tampered").put("signatureKey", key))
                .put(archive("added.zip", "added").put("signatureKey", key))
                .put(archive("slip.zip", "slip")));
        // Waits up to 50 × 100 ms = 5 seconds for the first unzip error.
        for (int i = 0; i < 50 && reported.stream().noneMatch(m -> m.contains("\"errorCode\":\"UNCOMPRESS\"")); i++) {
            Thread.sleep(100);
        }
        reporter.stop();
        // The signed archive was unzipped and its zip removed, while the archives that failed are
        // kept.
        assertFalse(new File(dir, "signed.zip").exists());
        assertTrue(new File(dir, "tampered.zip").exists());
        // an entry named with "sign" that is not the signature file is checked as well
        assertTrue(new File(dir, "added.zip").exists());
        // the entry would land two folders above slip/, beside dir
        assertFalse(new File(dir.getParentFile(), "slip.txt").exists());
        assertTrue(reported.stream().anyMatch(m -> m.contains("\"errorCode\":\"UNCOMPRESS\"")));
    }

    /** The game's request for the archives, each served by the CDN and unzipped into out/. */
    private JSONObject request(byte[][] archives) throws Exception {
        JSONArray compressList = new JSONArray();
        JSONArray downfile = new JSONArray();
        for (int i = 0; i < archives.length; i++) {
            cdnFiles.put("/res/" + i + ".zip", archives[i]);
            // The MD5 of the archive as 32 lowercase hex digits, zero-padded on the left; signum 1
            // makes BigInteger read the digest as a positive number.
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(archives[i])));
            // Every archive unzips into the same out folder, which is why read is given out/
            // paths.
            compressList.put(archive(i + ".zip", "out"));
            // Archive i is fetched from the CDN's /res/i.zip into dir/i.zip, the same path
            // compressList unzips; for i = 1 that is the 1.zip checked after the unzip.
            downfile.put(new JSONObject().put("targeturl", cdn.url() + "/res/" + i + ".zip")
                    .put("filepath", new File(dir, i + ".zip").getPath()).put("hash", md5)
                    .put("size", String.valueOf(archives[i].length)));
        }
        JSONObject download = new JSONObject().put("methodId", "download").put("type", "patch")
                .put("callback_interval", "0").put("downfile", downfile);
        return new JSONObject().put("notification", true).put("compressList", compressList)
                .put("downloadFunc", download);
    }

    private JSONObject archive(String name, String folder) throws Exception {
        return new JSONObject().put("downloadPath", new File(dir, name).getPath())
                .put("compressPath", new File(dir, folder).getPath());
    }

    /** Waits up to 10 seconds for a message to the script (script or system) that holds the text; keeps them all. */
    private void await(List<String> heard, String text) throws InterruptedException {
        // A wall-clock deadline 10 seconds away; each poll waits up to 100 ms for the game's next
        // call.
        long end = System.currentTimeMillis() + 10000;
        while (heard.stream().noneMatch(m -> m.contains(text)) && System.currentTimeMillis() < end) {
            String[] call = game.poll(100);
            // Calls go to their list by name whichever list is awaited, so messages heard while
            // waiting for one kind are kept; other calls are dropped.
            if (call != null && call[0].equals("onNotifyScript")) {
                script.add(call[1]);
                lastBatch = call[1];
            } else if (call != null && call[0].equals("onNotifySystem")) {
                system.add(call[1]);
            }
        }
        // On failure, the message lists everything heard.
        assertTrue(text + " in " + heard, heard.stream().anyMatch(m -> m.contains(text)));
    }

    /** Waits up to 5 seconds for the download notification's title to be the one given, with the app's icon. */
    private void awaitNotification(String title) throws InterruptedException {
        String shown = null;
        List<Notification> all = null;
        // Up to 50 checks 100 ms apart; only the first notification's title is read.
        for (int i = 0; i < 50 && !title.equals(shown); i++) {
            Thread.sleep(100);
            all = shadowOf(notifications()).getAllNotifications();
            shown = all.isEmpty() ? null : all.get(0).extras.getString(Notification.EXTRA_TITLE);
        }
        assertEquals(title, shown);
        // The small icon must be the app's R.drawable.icon.
        assertEquals(R.drawable.icon, all.get(0).getSmallIcon().getResId());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
    }

    /** A zip of the entries, name then text (null for a folder). */
    private static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Entries come as name-and-text pairs, so an odd count fails at entries[i + 1].
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                // A null text writes no bytes, which with a name ending in / gives a folder entry.
                if (entries[i + 1] != null) {
                    zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
