/*
 * Page that shows the signed-in third-party account for a game and lets the user close it or
 * switch account. onCreate reads the callback and game data from the intent, loads the account
 * record for the requested user type, and leaves at once when there is no callback or the record
 * is not a logged-in third-party account. Every exit goes through finishWithIntent, which can tell
 * the callback that the dialog finished before closing the activity. refreshUserInfo fills in the
 * name, nickname and avatar, and runs again when the orientation flips, because the nickname is
 * shown only in landscape.
 */
package com.netease.mpay.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BasePage;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.DelegatingBitmapTransform;
import com.netease.mpay.widget.media.ImageRequest;

public class UserCenterLoginActivity extends BasePage {

    private StorageManager2 accountStorage;
    private AccountInfo loginInfo;
    private AccountRecord userInfo;
    /**
     * Landscape state at the last refresh; the nickname is visible only while this is true.
     */
    private boolean isWideScreen;

    public UserCenterLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    private void finishActivity(boolean notify) {
        finishWithIntent(null, notify);
    }

    @Override
    protected AuthCallbackIntent parseIntentData(Intent intent) {
        return new AuthCallbackIntent(intent);
    }

    @Override
    public boolean handleBackPressed() {
        finishActivity(true);
        return true;
    }

    @Override
    public boolean interceptBack() {
        // Runs the base handling, then closes with notification and reports the back as consumed.
        super.interceptBack();
        finishActivity(true);
        return true;
    }

    private void onSwitchAccount() {
        // Launch options are passed only for a non-embedded login; for an embedded one null is
        // passed.
        ServiceLocator.getInstance().startLoginWithAction(activity,
                ((AuthCallbackIntent)intentData).getCommonData(),
                ActionIntent.Action2.SWITCH_ACCOUNT, null,
                loginInfo.embeddedLogin ? null : new ActivityLauncher.LaunchOptions(false),
                ((AuthCallbackIntent)intentData).callback, 0);
        if(!loginInfo.embeddedLogin) {
            // The switch starts a new login flow.
            ClientLogTracker.traceLoginStart();
        }
        // Closes without calling onDialogFinish, unlike the close and back paths.
        finishActivity(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a callback the activity just closes, without a result and without calling
        // finishWithIntent.
        if(((AuthCallbackIntent)intentData).callback == null) {
            // finish activity
            activity.finish();
            return;
        }

        isWideScreen = ViewUtils.isLandscape((Context) activity);

        accountStorage = new StorageManager2(activity, ((AuthCallbackIntent) intentData).getGameId());
        userInfo = accountStorage.getAccountStore().getAccount(((AuthCallbackIntent)intentData).getUserType());
        // A missing record, or one that is not both logged in and third-party, ends the page with
        // a cancel result and notifies the callback.
        if (userInfo == null || (!userInfo.loggedIn || !userInfo.thirdParty)) {
            finishWithIntent(new CancelActivityResult(), true);
            return;
        }

        loginInfo = accountStorage.getPrefStore().getAccountInfo();
        activity.setContentView(R.layout.netease_mpay__login_center_user_info_3rd);
        // The back arrow is hidden, and the close button behaves like the back key: it closes and
        // notifies.
        activity.findViewById(R.id.netease_mpay__go_back).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__close_window).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                handleBackPressed();
            }
        }.build());

        Button switchButton = activity.findViewById(R.id.netease_mpay__switch_account);
        // Without this button in the layout, the page offers no way to switch.
        if(switchButton != null) {
            switchButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    onSwitchAccount();
                }
            }.build());
        }

        refreshUserInfo();
    }

    private void refreshUserInfo() {
        // userInfo stays null when onCreate left early, so a later configuration change does
        // nothing here.
        if(userInfo == null) {
            return;
        }

        TextView loginName = activity.findViewById(R.id.netease_mpay__login_center_username);
        // An empty user name leaves the layout's existing text in place.
        if(!TextUtils.isEmpty(userInfo.userName)) {
            loginName.setText(userInfo.userName);
        }

        TextView nickName = activity.findViewById(R.id.netease_mpay__login_center_nickname);
        if (isWideScreen && AccountUtils.isNotNullString(userInfo.nickname)) {
            nickName.setVisibility(View.VISIBLE);
            nickName.setText(userInfo.nickname);
        } else {
            nickName.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(userInfo.avatarUrl)) {
            // One dimension gives both width and height, so the avatar is requested square; with
            // no URL the image view keeps its default.
            int loadSize = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_50);
            new ImageRequest(userInfo.avatarUrl, loadSize, loadSize)
                .setTransform(new DelegatingBitmapTransform())
                .display(activity, ((AuthCallbackIntent)intentData).getGameId(), (ImageView) activity.findViewById(R.id.netease_mpay__login_urs_avatar));
        }
    }

    private void finishWithIntent(ActivityResult2 intent, boolean notify) {
        // With notify false, as in the account switch, onDialogFinish is skipped.
        if(notify && ((AuthCallbackIntent)intentData).callback != null) {
            ((AuthCallbackIntent)intentData).callback.onDialogFinish();
        }

        // A result object closes the activity in its own way; with none, the activity just
        // finishes.
        if (intent != null) {
            intent.finishActivity(activity);
        } else {
            activity.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a switch between portrait and landscape triggers a refresh; turning from portrait
        // to landscape, for example, shows the nickname if it is set.
        boolean newWidth = ViewUtils.isLandscape((Context) activity);
        if(isWideScreen != newWidth) {
            isWideScreen = newWidth;
            refreshUserInfo();
        }
    }
}
