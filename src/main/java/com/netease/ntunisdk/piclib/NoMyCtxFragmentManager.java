package com.netease.ntunisdk.piclib;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;

/**
 * Starts an activity for a result from an activity that is not the channels' own (their context), through a
 * fragment added to it; the result goes to the channels as the game activity's results do.
 */
public class NoMyCtxFragmentManager {
    public static void add(Activity activity, int reqCode, String className, JSONObject json) {
        ResultFragment fragment = new ResultFragment();
        fragment.request = new Intent().setClassName(activity, className).putExtra("json", json.toString());
        fragment.reqCode = reqCode;
        activity.getFragmentManager().beginTransaction().add(fragment, className).commitAllowingStateLoss();
    }

    /** A fragment without a view that starts the activity once added, and leaves with its result. */
    public static class ResultFragment extends Fragment {
        Intent request;
        int reqCode;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (request != null) {
                startActivityForResult(request, reqCode);
                request = null;
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            SdkBase sdk = (SdkBase) SdkMgr.getInst();
            if (sdk != null) {
                sdk.handleOnActivityResult(requestCode, resultCode, data);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
