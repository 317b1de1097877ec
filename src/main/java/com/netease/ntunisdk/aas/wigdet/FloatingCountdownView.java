/*
 * Adds a small draggable window over the activity that shows remaining minutes and a realname
 * link. showCountdown creates and adds the view on its first call with a positive time, and
 * afterwards only updates the text. dismiss removes the view, so the next showCountdown builds it
 * again. applyGravity places it from the float gravity and offsets in the global config, or else
 * at the top-left corner below any notch. Dragging first converts the position to absolute
 * top-left coordinates, then moves the window within the screen.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.ntunisdk.aas.AASConfig;
import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.AntiAddictionPlugin;
import com.netease.ntunisdk.aas.R;
import com.netease.ntunisdk.core.notches.NotchDevice;

/**
 * 游戏中的倒数浮窗
 */
public class FloatingCountdownView {

    private final Activity activity;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatingView;
    private OnRealnameClickListener listener;
    private TextView leftTimeText;
    private TextView realnameText;
    /**
     * Notch height captured when the view is first created; used only for the default portrait
     * position.
     */
    private int notchHeight;
    /**
     * True from the first showCountdown with a positive time until dismiss; gates text updates and
     * relayout.
     */
    private boolean shown;

    public FloatingCountdownView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Real metrics include system bar areas, so these give the full display size used as drag
     * bounds.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Only the first call with remainingSeconds above zero creates the view. Every other call goes
     * to setRemainingTime, which ignores it while nothing is shown.
     */
    public void showCountdown(long remainingSeconds) {
        if (!shown && remainingSeconds > 0) {
            notchHeight = NotchDevice.getInstance(activity).getNotchHeightImpl(activity, activity.getWindow());
            createView(remainingSeconds);
            shown = true;
        } else {
            setRemainingTime(remainingSeconds);
        }
    }

    /**
     * Reapplies gravity and offsets from the config and the current orientation, then pushes them
     * to the window. Does nothing until the view has been added.
     */
    public void refreshLayout() {
        if (windowManager == null || layoutParams == null || floatingView == null || !shown) {
            return;
        }
        applyGravity();
        windowManager.updateViewLayout(floatingView, layoutParams);
    }

    public void setRemainingTime(final long remainingSeconds) {
        if (!shown) {
            return;
        }
        if (activity == null) {
            return;
        }
        // Posted to the UI thread so callers may update from any thread. The null check covers a
        // dismiss that ran before the post.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (leftTimeText == null) {
                    return;
                }
                leftTimeText.setText(formatTime(remainingSeconds));
            }
        });
    }

    private void applyGravity() {
        if (activity == null || layoutParams == null) {
            return;
        }
        final AASConfig config = AntiAddiction.getInstance().getConfig();
        // Without a valid config, the view sits at the top-left and is kept out of the cutout on
        // API 28+. In portrait it moves down by the notch height, so an 80 px notch gives y = 80.
        if (config == null || !config.isFloatGravityValid()) {
            // 默认展示在左上角
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 刘海屏上展示在刘海下方
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.x = 0;
            layoutParams.y = 0;
            if (!AasUtils.isLandscape(activity)) {
                // 下移刘海高度，避免被遮挡
                if (notchHeight > 0) {
                    layoutParams.y = notchHeight;
                }
            }
            return;
        }

        // With a valid config the window may extend into short-edge cutouts, and the offsets are
        // measured from the chosen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // The X switch assigns gravity and the Y switch ORs into it, so X must run first. Codes 1,
        // 2 and 3 mean start, center and end on each axis; X 3 with Y 1 gives RIGHT | TOP. Other
        // codes leave that axis unchanged.
        switch (config.getFloatXGravity()) {
            case 1:
                layoutParams.gravity = Gravity.LEFT;
                layoutParams.x = config.getFloatXOffset();
                break;
            case 2:
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.x = config.getFloatXOffset();
                break;
            case 3:
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.x = config.getFloatXOffset();
                break;
        }

        switch (config.getFloatYGravity()) {
            case 1:
                layoutParams.gravity |= Gravity.TOP;
                layoutParams.y = config.getFloatYOffset();
                break;
            case 2:
                layoutParams.gravity |= Gravity.CENTER_VERTICAL;
                layoutParams.y = config.getFloatYOffset();
                break;
            case 3:
                layoutParams.gravity |= Gravity.BOTTOM;
                layoutParams.y = config.getFloatYOffset();
                break;
        }
    }

    private void createView(long remainingSeconds) {
        if (AasUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (floatingView == null) {
            floatingView = LayoutInflater.from(activity).inflate(R.layout.noah_game__aas_countdown_float, null);
            // mutate limits the alpha change to this view's own background drawable; 178 of 255
            // makes it about 70% opaque.
            floatingView.getBackground().mutate().setAlpha(178);
        }
        if (leftTimeText == null) {
            leftTimeText = floatingView.findViewById(R.id.noah_game__aas_left_time);
        }
        if (leftTimeText != null) {
            leftTimeText.setText(formatTime(remainingSeconds));
        }
        // Looked up and given a new listener on each creation, since dismiss clears it.
        realnameText = floatingView.findViewById(R.id.noah_game__aas_realname);
        realnameText.setOnClickListener(new SoundClickListener() {
            @Override
            void onClicked(View v) {
                if (listener != null) {
                    listener.onRealnameClicked();
                }
            }
        }.setUnShivering());

        windowManager = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so the activity keeps input focus; not touch modal, so touches outside
        // the view reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // Gravity needs layoutParams built first; the size is set right after, with a fixed height
        // from resources.
        applyGravity();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = (int) activity.getResources().getDimension(R.dimen.noah_game__aas_countdown_float_height);
        setDragListener();
        windowManager.addView(floatingView, layoutParams);
    }

    private String formatTime(long remainingSeconds) {
        if (activity == null) {
            return "";
        }
        // Minutes round up: 1 s and 60 s both show 1, and 61 s shows 2.
        long left = (remainingSeconds + 59) / 60;
        return AntiAddictionPlugin.getPluginManager().getString(
                activity, R.string.noah_game__aas_countdown_float_left_time, String.valueOf(left));
    }

    public void setListener(OnRealnameClickListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        // With a destroyed activity, nothing is removed and shown keeps its value.
        if (AasUtils.isActivityDestroyed(activity)) {
            return;
        }
        // Clearing these views makes the next createView inflate and bind them again.
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
            leftTimeText = null;
            realnameText = null;
        }
        shown = false;
    }

    private void setDragListener() {
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            int downX = 0;
            int downY = 0;
            int startX = 0;
            int startY = 0;

            /**
             * 拖动前切换为左上角对齐的绝对坐标
             */
            private void switchToAbsoluteGravity() {
                // With any gravity other than top-left, x and y are offsets from other edges.
                // Reading the on-screen location turns them into absolute coordinates, so drag
                // deltas can be added directly.
                if (layoutParams.gravity != (Gravity.LEFT | Gravity.TOP)) {
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    int[] location = new int[2];
                    floatingView.getLocationOnScreen(location);
                    layoutParams.x = location[0];
                    layoutParams.y = location[1];
                    windowManager.updateViewLayout(floatingView, layoutParams);
                }
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // Consuming the down event is what lets this listener receive the move events
                    // that follow.
                    case MotionEvent.ACTION_DOWN:
                        switchToAbsoluteGravity();
                        // Pointer and window positions at touch down are the base for every later
                        // move.
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - downX;
                        int dy = (int) event.getRawY() - downY;
                        // Each axis is clamped to the range 0 to screen size minus view size. For
                        // example, width 1080, view 200, startX 900 and dx 100 give min(max(1000,
                        // 0), 880) = 880.
                        layoutParams.x = Math.min(
                                Math.max(startX + dx, 0),
                                getScreenWidth(activity) - floatingView.getWidth()
                        );
                        layoutParams.y = Math.min(
                                Math.max(startY + dy, 0),
                                getScreenHeight(activity) - floatingView.getHeight()
                        );
                        windowManager.updateViewLayout(floatingView, layoutParams);
                        break;
                }
                return true; // 自己处理触摸事件
            }
        });
    }

    public interface OnRealnameClickListener {
        void onRealnameClicked();
    }
}
