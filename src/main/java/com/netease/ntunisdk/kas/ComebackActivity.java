package com.netease.ntunisdk.kas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Brings the game back to the front, as a tap on its progress notification asks, and closes. */
public class ComebackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent game = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (game != null) {
            startActivity(game.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
        }
        finish();
    }
}
