/*
 * Platform picker page with up to three buttons, for iOS, HarmonyOS and Android. Each button is
 * shown only when its constructor flag is set, and a tap reports that platform's flag to the
 * PlatformSelectListener. The page carries no data and uses the default age tips.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.widget.DebouncedClickListener;

public class SelectPlatformContent extends BaseContent {

    private boolean androidEnabled;
    private boolean iosEnabled;
    private boolean harmonyEnabled;
    /**
     * Decides whether the back button shows; false hides it.
     */
    private boolean defaultPlatformFlag;

    /**
     * data is null for this page; all input lives in the four flags.
     */
    public SelectPlatformContent(Activity activity, boolean android, boolean ios, boolean harmony, boolean defaultPlatform, PlatformSelectListener listener) {
        super(activity, null, listener, R.layout.netease_mpay__select_platform);
        this.androidEnabled = android;
        this.iosEnabled = ios;
        this.harmonyEnabled = harmony;
        this.defaultPlatformFlag = defaultPlatform;
    }

    // Platform flags passed to the listener: 1 = Android, 2 = iOS, 8 = HarmonyOS.
    @Override
    protected void bindViews() {
        // Overrides show()'s default so that the back button appears only when defaultPlatformFlag
        // is true.
        setBackVisible(defaultPlatformFlag);

        // The layout must contain all three buttons, since each is used without a null check even
        // when it is hidden.
        View iosButton = activity.findViewById(R.id.netease_mpay__ios);
        if (iosEnabled) {
            iosButton.setVisibility(View.VISIBLE);
            iosButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (listener != null) {
                        ((PlatformSelectListener) listener).onPlatformSelected(2);
                    }
                }
            }.build());
        } else {
            // Disabled platforms are GONE, so they take no space and the remaining buttons close
            // up.
            iosButton.setVisibility(View.GONE);
        }

        View harmonyButton = activity.findViewById(R.id.netease_mpay__harmony);
        if (harmonyEnabled) {
            harmonyButton.setVisibility(View.VISIBLE);
            harmonyButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (listener != null) {
                        ((PlatformSelectListener) listener).onPlatformSelected(8);
                    }
                }
            }.build());
        } else {
            harmonyButton.setVisibility(View.GONE);
        }

        View androidButton = activity.findViewById(R.id.netease_mpay__android);
        if (androidEnabled) {
            androidButton.setVisibility(View.VISIBLE);
            androidButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (listener != null) {
                        ((PlatformSelectListener) listener).onPlatformSelected(1);
                    }
                }
            }.build());
        } else {
            androidButton.setVisibility(View.GONE);
        }
    }

    /**
     * Receives one platform flag per tap, using the values listed above.
     */
    public interface PlatformSelectListener extends ContentListener {
        void onPlatformSelected(int platformFlag);
    }
}
