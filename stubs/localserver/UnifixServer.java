/*
 * Stand-in for the hot update servers (update.example, unifix-cn.example: placeholder hosts), on 127.0.0.1 through
 * LocalServer. The app's own setting points at it: the asset unifix_debug_info, whose address replaces the hosts.
 * It publishes releases: for a release of a new APK over an old one it makes the diff (bsdiff's format, jbsdiff),
 * and it answers the update query (/api/v1/project/{project}/channel/{channel}/uniconfig) of an app whose version,
 * package and project a release is for with that release's config, computed from the files: md5s, sizes, the old
 * APK's fingerprint, the diff's and the new APK's addresses here. Without a release the app is told it is on the
 * base version. It takes the reports (/report, /so/report), answers the SO query (/api/v2/project/{project}/so)
 * with no SO update, serves the published files under /files/, and takes the download and patch events of
 * unifix_extras (events.example: /sprite/api/{game}/apk/logDownload, logPatch).
 */
package localserver;

import com.ntes.tools.ZipPrint;

import io.sigpipe.jbsdiff.Diff;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UnifixServer {
    /** A published update: the app's version it updates and the new APK it makes. */
    public static class Release {
        public final JSONObject config = new JSONObject();
        int oldVersionCode;
    }

    public final LocalServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<Integer, Release> releases = new ConcurrentHashMap<>();

    public UnifixServer() throws Exception {
        server = new LocalServer()
                .on("/files/", request -> {
                    byte[] body = files.get(request.path.substring("/files/".length()));
                    return body == null ? new LocalServer.Response(404, "text/plain", new byte[0])
                            : new LocalServer.Response(200, "application/octet-stream", body);
                })
                .on("/api/", request -> LocalServer.Response.json(200, answer(request.path,
                        new JSONObject(request.text())).toString()))
                .on("/sprite/", request -> LocalServer.Response.json(200, "{\"code\":200}"));
    }

    /** The address that the asset unifix_debug_info gives the app. */
    public String url() {
        return server.url();
    }

    /** A file served under /files/name. */
    public String publishFile(String name, byte[] body) {
        files.put(name, body);
        return url() + "/files/" + name;
    }

    /**
     * Publishes an update of the app's version oldVersionCode (APK oldApk, version name oldVersionName, signed with
     * the given certificate digests) to newApk. The config's other settings (forced_installation,
     * overlay_installation, ...) may be changed in the release's config.
     */
    public Release publish(File oldApk, int oldVersionCode, String oldVersionName, String signSha1, String signMd5,
                           byte[] newApk, int newVersionCode, String newVersionName) throws Exception {
        byte[] old = Files.readAllBytes(oldApk.toPath());
        String diffName = "dhxy-" + oldVersionCode + "-" + newVersionCode + ".diff";
        byte[] diff = diff(old, newApk);
        String apkName = "dhxy-" + newVersionCode + ".apk";
        Release release = new Release();
        release.oldVersionCode = oldVersionCode;
        release.config.put("allow_unifix", 1).put("online_status", 1)
                .put("old_apk_version_code", oldVersionCode).put("old_apk_version_name", oldVersionName)
                .put("old_apk_md5", md5(old)).put("old_apk_digest", ZipPrint.getApkHash(oldApk.getPath(), false))
                .put("new_apk_version_code", newVersionCode).put("new_apk_version_name", newVersionName)
                .put("new_apk_md5", md5(newApk)).put("new_apk_size", newApk.length).put("new_apk_name", apkName)
                .put("new_apk_address", publishFile(apkName, newApk))
                .put("diff_arithmetic", 1).put("diff_name", diffName).put("diff_md5", md5(diff))
                .put("diff_size", diff.length).put("diff_address", publishFile(diffName, diff))
                .put("sign_sha1", signSha1).put("sign_md5", signMd5).put("is_cps_apk", 0)
                .put("overlay_installation", 0).put("forced_installation", 1).put("pre_download", 0);
        releases.put(oldVersionCode, release);
        return release;
    }

    /** The patch (bsdiff's format) that makes newFile of old. */
    public static byte[] diff(byte[] old, byte[] newFile) throws Exception {
        ByteArrayOutputStream diff = new ByteArrayOutputStream();
        Diff.diff(old, newFile, diff);
        return diff.toByteArray();
    }

    private JSONObject answer(String path, JSONObject request) throws Exception {
        JSONObject reply = new JSONObject().put("code", 200).put("msg", "ok");
        if (path.endsWith("/uniconfig")) {
            Release release = releases.get(request.optInt("base_version_code"));
            JSONObject data;
            if (release == null) {
                data = new JSONObject().put("is_base_version_code", 1)
                        .put("new_apk_version_code", request.optInt("base_version_code"))
                        .put("new_apk_version_name", request.optString("base_version_name"))
                        .put("allow_unifix", 0).put("pre_download", 0);
            } else {
                data = new JSONObject(release.config.toString());
            }
            // The release is the one of the asking app's project, channel and package.
            for (String key : new String[]{"project", "channel_id", "appkey", "server_name", "bundle_identifier"}) {
                data.put(key, request.optString(key));
            }
            reply.put("data", data);
        } else if (path.endsWith("/so")) {
            reply.put("msg", "no so update");
        }
        return reply;
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public void stop() {
        server.stop();
    }
}
