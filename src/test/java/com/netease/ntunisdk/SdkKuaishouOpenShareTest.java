/*
 * Tests sharing an image to Kuaishou on share channel 303 with a fake Kuaishou package installed.
 * The share shows up as the next started intent, aimed at that package, with the image as a
 * FileProvider content URI and the tag unchanged. The answer helper replays Kuaishou's reply into
 * KwaiHandlerActivity: code 100 gives onShareFinished "true" and code 2 gives "false". A web image
 * is first downloaded into the cache, so that intent is polled for. A local image that does not
 * exist fails the share without starting anything.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.kwai.opensdk.sdk.openapi.KwaiHandlerActivity;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.netease.ntunisdk.base.Game;
import com.netease.ntunisdk.base.ShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import localserver.LocalServer;

/** The game shares to Kuaishou (share channel 303): the Kuaishou app gets the media and its answer reaches the game. */
@RunWith(RobolectricTestRunner.class)
public class SdkKuaishouOpenShareTest {
    @Test
    public void shareGoesToKuaishouAndItsAnswerToTheGame() throws Exception {
        Game game = new Game();
        PackageInfo kuaishou = new PackageInfo();
        // This is the package name the channel checks; once it is installed,
        // hasPlatform("Kuaishou") is true.
        kuaishou.packageName = "com.smile.gifmaker";
        shadowOf(game.activity.getPackageManager()).installPackage(kuaishou);
        assertTrue(game.sdk().hasPlatform("Kuaishou"));
        File picture = new File(game.activity.getCacheDir(), "shot.png");
        assertTrue(picture.createNewFile());

        ShareInfo share = new ShareInfo();
        share.setShareChannel(303);
        share.setType("TYPE_IMAGE");
        share.setImage(picture.getPath());
        // Unlike the Douyin channel, the tag arrives unchanged, leading # included.
        share.setTag("#dhxy");
        game.sdk().ntShare(share);
        // For a local file the intent has already started when ntShare returns, so there is no
        // wait here.
        Intent sent = shadowOf(game.activity.getApplication()).getNextStartedActivity();
        assertEquals("com.smile.gifmaker", sent.getPackage());
        ArrayList<Uri> media = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.netease.dhxy.ksopenshare.fileprovider/cache/shot.png", media.get(0).toString());
        assertEquals("#dhxy", sent.getStringExtra(KwaiOpenAPI.EXTRA_TAG));

        // Code 100 is treated as success, so the game hears onShareFinished "true".
        answer(sent, 100);
        assertEquals("true", game.next("onShareFinished"));

        // a picture on the web is downloaded, then shared; a refusal fails the share
        LocalServer server = new LocalServer().on("/pic.png", r -> new LocalServer.Response(200, "image/png", new byte[]{1, 2}));
        share.setImage(server.url() + "/pic.png");
        game.sdk().ntShare(share);
        sent = null;
        // The download runs off the main thread, so this waits up to 5 s, idling the main looper
        // every 100 ms, until the send intent appears.
        for (int i = 0; i < 50 && sent == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(game.activity.getApplication()).getNextStartedActivity();
        }
        server.stop();
        assertNotNull(sent);
        media = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The downloaded copy gets a generated cache name that starts with ksopenshare_ and keeps
        // the .png suffix.
        assertTrue(media.get(0).toString().matches("content://com.netease.dhxy.ksopenshare.fileprovider/cache/ksopenshare_.*\\.png"));
        // Code 2 ends the share as a failure, so onShareFinished is "false".
        answer(sent, 2);
        assertEquals("false", game.next("onShareFinished"));
    }

    @Test
    public void aMissingPictureFailsTheShareWithoutSendingIt() throws Exception {
        Game game = new Game();
        PackageInfo kuaishou = new PackageInfo();
        kuaishou.packageName = "com.smile.gifmaker";
        shadowOf(game.activity.getPackageManager()).installPackage(kuaishou);

        ShareInfo share = new ShareInfo();
        share.setShareChannel(303);
        share.setType("TYPE_IMAGE");
        // The path names a cache file that is never created.
        share.setImage(new File(game.activity.getCacheDir(), "gone.png").getPath());
        game.sdk().ntShare(share);
        assertEquals("false", game.next("onShareFinished"));
        // The failure is reported without starting any activity.
        assertNull(shadowOf(game.activity.getApplication()).getNextStartedActivity());
    }

    /** The Kuaishou app's answer to the request. */
    private static void answer(Intent request, int code) {
        // The reply goes to the component the request carried as its callback, and carries back
        // the request's transaction and session values.
        Intent answer = new Intent().setComponent(request.getParcelableExtra(KwaiOpenAPI.EXTRA_CALLBACK))
                .putExtra(KwaiOpenAPI.EXTRA_ERROR_CODE, code)
                .putExtra(KwaiOpenAPI.EXTRA_TRANSACTION, request.getStringExtra(KwaiOpenAPI.EXTRA_TRANSACTION))
                .putExtra(KwaiOpenAPI.EXTRA_SESSION, request.getStringExtra(KwaiOpenAPI.EXTRA_SESSION));
        // The reply is delivered by creating the handler activity with this intent; create() runs
        // its onCreate.
        Robolectric.buildActivity(KwaiHandlerActivity.class, answer).create();
    }
}
