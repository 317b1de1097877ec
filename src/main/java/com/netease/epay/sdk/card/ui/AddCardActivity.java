package com.netease.epay.sdk.card.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * The add-card flow's activity: its first page is the card number page.
 */
public class AddCardActivity extends FragmentLayoutActivity {
    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            setContentFragment(new OnlyAddCard1Fragment());
        }
    }

    /** Opened again to re-sign a card. */
    public boolean isReEnter() {
        return getIntent().getBooleanExtra("reEnter", false);
    }

    /** Back on the flow's first page leaves it: the flow ends with its failure, as the cashier's close ends the pay flow. */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        // the flow's end closes its pages
        BaseController controller = ControllerRouter.getController("card");
        if (controller == null) {
            finish();
            return;
        }
        controller.deal(new BaseEvent("FC0000", "添卡中断", null));
    }

    /** Leaving the flow's pages, unless a new card page took this one's place, ends the flow as back does. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseController controller = ControllerRouter.getController("card");
        if (isFinishing() && controller != null && !FrameworkActivityManager.getInstance().isExistTargetClass(AddCardActivity.class)) {
            controller.deal(new BaseEvent("FC0000", "添卡中断", null));
        }
    }
}
