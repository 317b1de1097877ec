/*
 * Exercises NetworkManager and ImageRequest against a LocalServer created fresh for each test,
 * with StatsTracker set up first so each request's outcome can be read back from MCountAgent's
 * recorded events. The request test checks that POST and GET both deliver their parameters, that a
 * 404 comes back as a response code rather than an exception, and what the last "server_api" event
 * holds; the no-server test expects a retryable RequestException. The image test counts server
 * hits to show that the second and third displays cause no new download, and that a failed
 * download shows the error resource.
 */
package com.netease.mpay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.netease.mcount.MCountAgent;
import com.netease.mpay.R;
import com.netease.mpay.widget.media.BitmapCache;
import com.netease.mpay.widget.media.ImageRequest;
import com.netease.mpay.widget.net.HttpRequest;
import com.netease.mpay.widget.net.NameValuePair;
import com.netease.mpay.widget.net.NetworkManager;
import com.netease.mpay.widget.net.RequestException;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The SDK's HTTP stack and image loading, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAndImagesTest {
    private LocalServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
        // A fully set-up activity supplies the context for both inits; StatsTracker is initialized
        // so the requests below leave "server_api" events that lastEvent reads.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        StatsTracker.getInstance().init(activity, "netease", "dhxy");
        NetworkManager.getInstance().init(activity, null);
    }

    @After
    public void stop() {
        // Runs after every test, including the one that has already stopped the server itself.
        server.stop();
    }

    @Test
    public void requestsCarryTheirParamsAndAreReported() throws Exception {
        // One handler serves both "/echo" and "/echo/missing": a path ending in "missing" gets
        // 404, all others 200, and the body echoes the method and the parameter map as the server
        // parsed it.
        server.on("/echo", r -> LocalServer.Response.json(r.path.endsWith("missing") ? 404 : 200,
                "{\"method\":\"" + r.method + "\",\"params\":\"" + r.params + "\"}"));
        // The space and the ampersand check encoding: an unencoded "&" in "12&34" would split off
        // another parameter and "code" would arrive as "12".
        ArrayList<NameValuePair> params = new ArrayList<>(Arrays.asList(new NameValuePair("mobile", "138 0000"),
                new NameValuePair("code", "12&34")));

        // The first HttpRequest argument picks the method: 1 is echoed as POST here, and 0 as GET
        // below.
        NetworkManager.ResponseData post = NetworkManager.getInstance().execute(new HttpRequest(1, server.url() + "/echo", null, params));
        assertEquals(200, post.code);
        // The echoed map lists code before mobile, the reverse of the sending order, so this exact
        // string depends on the order in which the server's map prints.
        assertEquals("{\"method\":\"POST\",\"params\":\"{code=12&34, mobile=138 0000}\"}", new String(post.body));
        NetworkManager.ResponseData get = NetworkManager.getInstance().execute(new HttpRequest(0, server.url() + "/echo", null, params));
        // For GET only the start of the body is compared; the message argument prints the whole
        // body if it fails.
        assertTrue(new String(get.body), new String(get.body).startsWith("{\"method\":\"GET\",\"params\":\"{code=12&34"));

        // an error status is an answer, not a failure
        assertEquals(404, NetworkManager.getInstance().execute(new HttpRequest(0, server.url() + "/echo/missing", null, null)).code);

        // The 404 request was sent last, so the latest "server_api" event is its own; element 1 of
        // an event is its value map.
        Map<?, ?> reported = (Map<?, ?>) lastEvent("server_api")[1];
        assertEquals(server.url() + "/echo/missing", reported.get("url"));
        assertEquals(404, reported.get("status"));
        assertEquals(false, reported.get("http_dns"));
    }

    @Test
    public void aRequestWithoutServerFailsAsRetryableNetworkError() {
        String url = server.url() + "/gone";
        server.stop();
        try {
            NetworkManager.getInstance().execute(new HttpRequest(0, url, null, null));
            fail("no server, no answer");
        } catch (RequestException e) {
            assertEquals(3, e.getErrorCode());
            assertTrue(e.isRetryable());
        }
        // Even a request that got no response is reported, with status -1.
        assertEquals(-1, ((Map<?, ?>) lastEvent("server_api")[1]).get("status"));
    }

    @Test
    public void imagesLoadOnceThenFromTheCacheAndFailToTheErrorImage() throws Exception {
        // The path is relative, so the test must run from the module root where src/main/res
        // resolves.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/netease_mpay__img_icon_help.png"));
        server.on("/icon.png", r -> new LocalServer.Response(200, "image/png", png));
        server.on("/missing.png", r -> new LocalServer.Response(404, "text/plain", new byte[0]));

        ImageView first = show(server.url() + "/icon.png");
        await(() -> first.getDrawable() instanceof BitmapDrawable);
        // One request: the first display downloaded the icon.
        assertEquals(1, server.requests().size());

        // again from memory, then (memory cleared, as on the SDK's release) from the device's store
        ImageView second = show(server.url() + "/icon.png");
        await(() -> second.getDrawable() instanceof BitmapDrawable);
        BitmapCache.getInstance().clear();
        ImageView third = show(server.url() + "/icon.png");
        await(() -> third.getDrawable() instanceof BitmapDrawable);
        // Still one request after the memory cache was cleared, so the third display was served
        // without going to the server.
        assertEquals(1, server.requests().size());

        ImageView broken = show(server.url() + "/missing.png");
        // Waits for any drawable; the resource id check below then tells the error image apart
        // from a downloaded bitmap.
        await(() -> broken.getDrawable() != null);
        assertEquals(R.drawable.netease_mpay__img_icon_help, shadowOf(broken.getDrawable()).getCreatedFromResId());
    }

    private ImageView show(String url) {
        ImageView view = new ImageView(activity);
        // Each call uses a new ImageView with a 48 by 48 request and the help icon as error image;
        // display finishes later, which is why callers await.
        new ImageRequest(url, 48, 48).setErrorResId(R.drawable.netease_mpay__img_icon_help).display(activity, "dhxy", view);
        return view;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, about 3 s: idling runs what was posted to the main looper, and the 10
        // ms sleep lets work on other threads progress between rounds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a timeout fails with "not in
        // time".
        assertTrue("not in time", condition.getAsBoolean());
    }

    private static Object[] lastEvent(String type) {
        Object[] last = null;
        // Every event is scanned and the last match kept, so a later event of the same type
        // replaces an earlier one; if none matches, the assertion fails.
        for (Object[] event : MCountAgent.getMainInst().events) {
            if (type.equals(event[0])) {
                last = event;
            }
        }
        assertTrue("no " + type + " reported", last != null);
        return last;
    }
}
