/*
 * Tests the album flow as a chain of activities, with each result fed back by hand. The game's
 * openAlbum call starts PhotoPickerActivity, which starts the system picker. The picker's answer
 * starts PicLibActivity to copy the chosen items, and the copy result goes back to the picker,
 * whose result goes back to the game. The game's script then receives onExtendFuncCall with file
 * paths. The second test recreates the picker while the system picker is open: it must not launch
 * the system picker again but must still handle the answer that arrives later.
 */
package com.netease.ntunisdk.piclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.netease.ntunisdk.base.Game;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The game opens the album: the user picks pictures in the system's picker and the game gets them as files. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    @Test
    public void pickedPicturesReachTheGameAsFiles() throws Exception {
        Game game = new Game();
        // maxNum 2 allows both pictures that the picker's answer below carries.
        game.sdk().ntExtendFunc("{\"methodId\":\"openAlbum\",\"type\":\"image\",\"maxNum\":2}");
        ShadowActivity.IntentForResult toPicker = shadowOf(game.activity).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PhotoPickerActivity.class, toPicker.intent).setup().get();

        // the system's picker gives two pictures
        Uri first = Uri.parse("content://media/picker/0/1");
        Uri second = Uri.parse("content://media/picker/0/2");
        // The shadow content resolver serves fixed bytes for each URI, so each copy can be
        // compared with "one" and "two".
        shadowOf(game.activity.getContentResolver()).registerInputStream(first, new ByteArrayInputStream("one".getBytes()));
        shadowOf(game.activity.getContentResolver()).registerInputStream(second, new ByteArrayInputStream("two".getBytes()));
        // The first URI is both the intent's data and the first clip item, while the second exists
        // only in the clip data. The picker therefore has to read ClipData to get both pictures.
        ClipData clip = ClipData.newRawUri("", first);
        clip.addItem(new ClipData.Item(second));
        Intent picked = new Intent().setData(first);
        picked.setClipData(clip);
        // The answer goes to the intent the picker itself started, which is its request to the
        // system picker.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);

        // the pictures are copied, and the copies go back to the game
        Intent toCopy = shadowOf(picker).getNextStartedActivityForResult().intent;
        // PicLibActivity does its copying during create. Its result code and intent are passed
        // straight back to the picker as if it had finished.
        Activity copier = Robolectric.buildActivity(PicLibActivity.class, toCopy).create().get();
        shadowOf(picker).receiveResult(toCopy, shadowOf(copier).getResultCode(), shadowOf(copier).getResultIntent());
        // The picker's own result is delivered to the game activity under the original openAlbum
        // request, which closes the chain.
        shadowOf(game.activity).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        JSONObject reply = new JSONObject(game.next("onExtendFuncCall"));
        assertEquals(0, reply.getInt("code"));
        JSONArray paths = reply.getJSONArray("paths");
        // The paths keep the pick order: index 0 holds the copy of the first picture, index 1 the
        // second.
        assertEquals("one", new String(Files.readAllBytes(Paths.get(paths.getString(0))), StandardCharsets.UTF_8));
        assertEquals("two", new String(Files.readAllBytes(Paths.get(paths.getString(1))), StandardCharsets.UTF_8));
    }

    @Test
    public void aPickerRecreatedWhileTheSystemsPickerIsOpenWaitsForItsAnswer() throws Exception {
        Game game = new Game();
        game.sdk().ntExtendFunc("{\"methodId\":\"openAlbum\",\"type\":\"image\",\"maxNum\":2}");
        ActivityController<PhotoPickerActivity> picker = Robolectric.buildActivity(PhotoPickerActivity.class,
                shadowOf(game.activity).getNextStartedActivityForResult().intent).setup();
        Intent toSystem = shadowOf(picker.get()).getNextStartedActivityForResult().intent;

        // the screen turns: no second picker opens, and the open one's answer (nothing picked) is taken
        picker.recreate();
        // The recreated instance must not start the system picker a second time.
        assertNull(shadowOf(picker.get()).getNextStartedActivityForResult());
        shadowOf(picker.get()).receiveResult(toSystem, Activity.RESULT_CANCELED, null);
        // A cancel with no data must yield code -1 in the picker's result; the default of 0 would
        // reveal a missing code.
        assertEquals(-1, shadowOf(picker.get()).getResultIntent().getIntExtra("code", 0));
    }
}
