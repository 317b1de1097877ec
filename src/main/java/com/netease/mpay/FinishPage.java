/*
 * Closes its host activity as soon as the page is created. The base class runs its own creation
 * first, and the intent is parsed into a plain IntentData.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.IntentData;

public class FinishPage extends BasePage {

    public FinishPage(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData parseIntentData(Intent intent) {
        return new IntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity.finish();
    }
}
