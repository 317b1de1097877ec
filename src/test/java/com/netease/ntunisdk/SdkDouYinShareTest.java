/*
 * Tests sharing an image to Douyin on share channel 302 when a share id is required, with a fake
 * Douyin package installed and the GAS3 URL pointed at a LocalServer. The share first starts
 * Douyin's authorize screen. The auth callback, sent through ntExtendFunc, leads the SDK to fetch
 * the share id from the server, so the test polls for the post intent. Douyin's share callback
 * then gives onShareFinished carrying that id. A separate authorize call checks that its scope is
 * passed through.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.netease.ntunisdk.base.Game;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.ShareInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import localserver.LocalServer;

/**
 * The game shares to Douyin (share channel 302) with a share id, for which the player signs in to Douyin first;
 * the Douyin app's answers come back as the entry activity's calls (douyinAuthCallback, douyinShareCallback).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkDouYinShareTest {
    @Test
    public void shareWithShareIdAfterSignIn() throws Exception {
        // The handler builds the share id from the posted auth code, so auth code "c1" becomes
        // share id "s-c1"; the later asserts depend on this.
        LocalServer server = new LocalServer().on("/gas/douyin/share_id", r -> LocalServer.Response.json(200,
                "{\"share_id\":\"s-" + new JSONObject(r.text()).getString("auth_code") + "\"}"));
        Game game = new Game();
        GamerInterface sdk = game.sdk();
        // the game asks whether the app is there
        assertFalse(sdk.hasPlatform("Douyin"));
        assertFalse(sdk.hasPlatform("Kuaishou"));
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = DouYinOpenApiFactory.DOUYIN;
        // A PackageInfo holding only the package name is enough for hasPlatform("Douyin") to
        // become true.
        shadowOf(game.activity.getPackageManager()).installPackage(douyin);
        assertTrue(sdk.hasPlatform("Douyin"));
        sdk.setPropStr("UNISDK_JF_GAS3_URL", server.url() + "/gas");
        // With this prop set, the share waits for a sign-in and a share id from the server at the
        // GAS3 URL above.
        sdk.setPropStr("IS_REQUEST_SHARE_ID", "1");
        File picture = new File(game.activity.getCacheDir(), "shot.png");
        // createNewFile returns true only when it creates the file; the file must exist because it
        // is shared through a FileProvider URI.
        assertTrue(picture.createNewFile());
        ShareInfo share = new ShareInfo();
        share.setShareChannel(302);
        share.setType("TYPE_IMAGE");
        share.setImage(picture.getPath());
        // The tag's surrounding # marks are dropped, so "#dhxy#" reaches Douyin as the single
        // hashtag "dhxy".
        share.setTag("#dhxy#");

        sdk.ntShare(share);
        // The first activity started is Douyin's authorize screen, not the post.
        Intent signIn = shadowOf(game.activity.getApplication()).getNextStartedActivity();
        assertEquals(DouYinOpenApiFactory.ACTION_AUTHORIZE, signIn.getAction());
        // errorCode 0 is a successful sign-in, and auth code "c1" is the value sent to the server.
        sdk.ntExtendFunc("{\"methodId\":\"douyinAuthCallback\",\"authCode\":\"c1\",\"errorCode\":0}");
        Intent post = null;
        // The share id is fetched in the background, so this waits up to 50 × 100 ms = 5 s, idling
        // the main looper each round, until the post activity starts.
        for (int i = 0; i < 50 && post == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            post = shadowOf(game.activity.getApplication()).getNextStartedActivity();
        }
        // The server is stopped before the asserts, so a failed assert does not leave it running.
        server.stop();
        assertNotNull(post);
        assertEquals(DouYinOpenApiFactory.DOUYIN, post.getPackage());
        assertEquals("s-c1", post.getStringExtra(DouYinOpenApiFactory.EXTRA_STATE));
        ArrayList<Uri> media = post.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The cached file reaches Douyin as a content URI of the channel's file provider under its
        // "cache" path.
        assertEquals("content://com.netease.dhxy.unidouyin.fileprovider/cache/shot.png", media.get(0).toString());
        assertEquals("[dhxy]", post.getStringArrayListExtra(DouYinOpenApiFactory.EXTRA_HASHTAGS).toString());

        // Douyin's success answer makes the game receive onShareFinished through onExtendFuncCall,
        // with the share id in result.
        sdk.ntExtendFunc("{\"methodId\":\"douyinShareCallback\",\"errorCode\":0}");
        JSONObject reply = new JSONObject(game.next("onExtendFuncCall"));
        assertEquals("onShareFinished", reply.getString("methodId"));
        assertEquals("s-c1", reply.getJSONObject("result").getString("shareId"));
        assertEquals(0, reply.getInt("errorCode"));

        // the game's own sign-in to Douyin
        sdk.ntExtendFunc("{\"methodId\":\"authorize\",\"scope\":\"user_info,video.list\"}");
        assertEquals("user_info,video.list", shadowOf(game.activity.getApplication()).getNextStartedActivity()
                .getStringExtra(DouYinOpenApiFactory.EXTRA_SCOPE));
    }
}
