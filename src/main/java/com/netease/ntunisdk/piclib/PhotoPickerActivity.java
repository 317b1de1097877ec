/*
 * Invisible activity that opens the AndroidX system photo picker using options from the "json"
 * intent extra. It hands the chosen URIs to PicLibActivity and passes that activity's result back
 * to its own caller. onCreate calls pick, which registers two launchers: one for PicLibActivity
 * and one for the picker. The picker then leads to handleSelectedUris, which either finishes at
 * once with code -1 when nothing was chosen or starts PicLibActivity. Failures end through
 * finishWithError with code -999. Both opening and finishing run without a transition animation.
 */
package com.netease.ntunisdk.piclib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class PhotoPickerActivity extends FragmentActivity {
    private static final String TAG = "PhotoPickerActivity";
    private static final int REQ_CODE = Math.abs(TAG.hashCode()) & 0xFFFF;
    private ActivityResultLauncher<Intent> launcher;
    private boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        // After recreation the callbacks are registered again, but the picker still open is reused.
        restored = savedInstanceState != null;
        // registerForActivityResult must be called before the activity reaches STARTED, otherwise
        // it throws IllegalStateException, so pick runs from onCreate.
        pick();
    }

    public void pick() {
        try {
            // This launcher is for PicLibActivity. Its result is copied back only when the code
            // equals RES_CODE; otherwise the activity finishes with no result set.
            launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                try {
                    int resultCode = result.getResultCode();
                    UniSdkUtils.d(TAG, "registerForActivityResult -> resultCode: " + resultCode);
                    if (resultCode == PicLibActivity.RES_CODE) {
                        Intent data = result.getData();
                        setResult(PicLibActivity.RES_CODE, data);
                    }
                    finish();
                } catch (Exception e) {
                    if (UniSdkUtils.isDebug) {
                        UniSdkUtils.e(TAG, "registerForActivityResult -> e: " + e);
                    }
                    UniSdkUtils.e(TAG, "registerForActivityResult -> e: " + e);
                    finishWithError("" + e);
                }
            });

            // A missing or malformed extra throws here; the catch below turns that into
            // finishWithError.
            String json = getIntent().getStringExtra("json");
            JSONObject jo = new JSONObject(json);
            String type = jo.optString("type");
            // Worked example: maxNum 0 becomes 9, and singleSelected true then forces 1, which
            // selects the single-item picker below.
            int maxNum = jo.optInt("maxNum", 9);
            if (maxNum <= 0) {
                maxNum = 9;
            }

            if (jo.optBoolean("singleSelected")) {
                maxNum = 1;
            }
            ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType;
            // Any other type, including a missing one (optString gives ""), allows both images and
            // videos.
            if ("image".equals(type)) {
                mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
            } else if ("video".equals(type)) {
                mediaType = ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE;
            } else {
                mediaType = ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE;
            }

            ActivityResultLauncher<PickVisualMediaRequest> activityResultLauncher = null;
            // PickMultipleVisualMedia accepts only a maximum above 1, so a single choice uses
            // PickVisualMedia instead.
            if (maxNum > 1) {
                activityResultLauncher = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(maxNum), uriList -> {
                    handleSelectedUris(uriList, json);
                });
            } else {
                activityResultLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                    try {
                        // The single picker returns null on cancel; wrapping the result in a list
                        // lets both pickers share the empty-list path.
                        List<Uri> uriList = new LinkedList<>();
                        if (uri != null) {
                            uriList.add(uri);
                        }
                        handleSelectedUris(uriList, json);
                    } catch (Exception ee) {
                        // A null list makes handleSelectedUris fail inside its own try, which ends
                        // in finishWithError.
                        handleSelectedUris(null, json);
                    }
                });
            }
            PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                    .setMediaType(mediaType)
                    .build();
            if (!restored) {
                // The picker left open before recreation still delivers to the callback registered
                // again above; launching here too would open a second picker.
                activityResultLauncher.launch(request);
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                UniSdkUtils.e(TAG, "pick -> e: " + e);
            }
            UniSdkUtils.e(TAG, "pick -> e: " + e);
            finishWithError("exception: " + e);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void handleSelectedUris(List<Uri> uriList, String json) {
        try {
            // Nothing chosen (cancel) finishes with code -1 and never starts PicLibActivity.
            if (uriList.isEmpty()) {
                Intent data = new Intent();
                data.putExtra("code", -1);
                setResult(PicLibActivity.RES_CODE, data);
                finish();
            } else {
                // The URIs travel to PicLibActivity as strings in a string-list extra, together
                // with the original JSON.
                ArrayList<String> photoPickUriList = new ArrayList<>(uriList.size());
                for (Uri uri : uriList) {
                    photoPickUriList.add(uri.toString());
                }
                Intent intent = new Intent(this, PicLibActivity.class);
                intent.putExtra("json", json);
                intent.putStringArrayListExtra("photoPickUris", photoPickUriList);
                // PicLibActivity's result comes back through the callback registered first in
                // pick.
                launcher.launch(intent);
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                UniSdkUtils.e(TAG, "handleSelectedUris -> e: " + e);
            }
            UniSdkUtils.e(TAG, "handleSelectedUris -> e: " + e);
            finishWithError("" + e);
        }
    }

    /**
     * The error result also uses RES_CODE, so the caller tells outcomes apart by the "code" extra:
     * -999 here, -1 for cancel.
     */
    private void finishWithError(String errorDesc) {
        Intent data = new Intent();
        data.putExtra("code", -999);
        data.putExtra("error", "" + errorDesc);
        setResult(PicLibActivity.RES_CODE, data);
        finish();
    }
}
