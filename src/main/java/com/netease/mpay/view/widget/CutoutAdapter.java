/*
 * Adapts window layout to a display cutout through one shared implementation per process. On API
 * 26 and later, getInstance keeps the first candidate whose isSupported returns true; older
 * releases get NoNotchHelper. Subclasses supply isSupported and readCutoutHeight, and their public
 * apply methods can use the final helpers. Those helpers all go through getCutoutHeight and its
 * cached cutoutHeight. applyPadding and clearCutoutFlag do nothing when the height is zero or
 * less.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class CutoutAdapter {

    abstract public void applyCutout(Context context, Window window);

    /**
     * Describes one view to push away from the cutout. edge picks left (1), right (2) or both
     * sides (3), and usesPadding chooses padding over margins.
     */
    public static class InsetTarget {

        View view;
        /**
         * True writes the height into padding. False writes it into the view's existing layout
         * params, which must be MarginLayoutParams or the cast in applyPadding throws.
         */
        boolean usesPadding;
        // 1: 左侧, 2: 右侧, 3: 两侧
        int edge;

        public InsetTarget(View view, boolean usesPadding, int edge) {
            this.view = view;
            this.usesPadding = usesPadding;
            this.edge = edge;
        }
    }

    abstract public void applyInsets(Context context, Window window, InsetTarget[] targets);


    abstract public void applyCutoutCallback(Context context, Window window, CutoutCallback callback);

    public interface CutoutCallback {
        void onCutoutHeight(int height);
    }



    protected abstract boolean isSupported(Context context);
    protected abstract int readCutoutHeight(Context context, Window window);



    /**
     * Asks the shared instance, which need not be this object, to report the height through
     * applyCutoutCallback.
     */
    public void adjustForCutout(Activity activity) {
        getInstance(activity).applyCutoutCallback(activity, activity.getWindow(), new CutoutCallback() {
            @Override
            public void onCutoutHeight(int height) {
                // Reads through the shared instance, not this object, and keeps the height in
                // this object's cache as well.
                cutoutHeight = height;
            }
        });

    }

    /** 有刘海时取消全屏样式。将作用于整个window。正常情况下没有必要的单独调用该方法 */
    protected final void clearCutoutFlag(Context context, Window window) {
        // Only FLAG_FULLSCREEN is removed and the other window flags are kept; with no positive
        // height the attributes are left untouched.
        if (getCutoutHeight(context, window) > 0) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags = params.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
        }
    }

    // 正常情况下没有必要的单独调用该方法
    protected final int getCutoutHeight(Context context, Window window) {
        // Only a positive height counts as cached, so a device reporting 0 makes every call run
        // readCutoutHeight again; -1 marks a value never read.
        if (hasCutoutHeight()) {
            return cutoutHeight;
        } else {
            cutoutHeight = readCutoutHeight(context, window);
        }
        return cutoutHeight;
    }

    protected final boolean hasCutoutHeight() {
        // 已读取过且大于0
        return cutoutHeight != -1 && cutoutHeight > 0;
    }

    /**
     * Starts at -1 and afterwards holds the last height returned by readCutoutHeight.
     */
    private int cutoutHeight = -1;

    protected final void applyPadding(Context context, Window window, InsetTarget[] targets) {
        int height = getCutoutHeight(context, window);
        if (height <= 0) {
            return;
        }

        // Example: height 80 with edge 3 sets left and right to 80 and keeps top and bottom, while
        // edge 1 keeps the right side. Null entries and entries without a view are skipped, but
        // the array itself must not be null.
        for (InsetTarget item : targets) {
            if (item != null && item.view != null) {
                if (item.usesPadding) {
                    item.view.setPadding(
                            1 == item.edge || 3 == item.edge ? height : item.view.getPaddingLeft(),
                            item.view.getPaddingTop(),
                            2 == item.edge || 3 == item.edge ? height : item.view.getPaddingRight(),
                            item.view.getPaddingBottom());
                }
                else {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) item.view.getLayoutParams();
                    // The margins are changed on the current params object in place.
                    lp.setMargins(
                            1 == item.edge || 3 == item.edge ? height : lp.leftMargin,
                            lp.topMargin,
                            2 == item.edge || 3 == item.edge ? height : lp.rightMargin,
                            lp.bottomMargin
                    );
                }
            }
        }
    }

    protected final void notifyCutoutHeight(Context context, Window window, CutoutCallback callback) {
        if (callback != null) {
            // The callback gets whatever getCutoutHeight returns, including 0, and nothing is
            // called when the callback is null.
            callback.onCutoutHeight(getCutoutHeight(context, window));
        }
    }



    public static synchronized CutoutAdapter getInstance(Context context) {
        // Synchronized so concurrent first calls build the instance once; the chosen
        // implementation is then reused for every later context.
        if (instance == null) {
            // 按顺序取第一个支持当前设备的实现
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CutoutAdapter[] candidates = new CutoutAdapter[] {
                        new DisplayCutoutNotchHelper(),
                        new HuaweiNotchHelper(),
                        new MiuiNotchHelper(),
                        new VivoNotchHelper(),
                        new OppoNotchHelper(),
                        new NoNotchHelper()
                };
                // Order matters: the first supporting candidate wins, and later ones are only
                // asked if all earlier ones decline. If none reports support, instance stays null,
                // null is returned, and the next call tries again.
                for (CutoutAdapter a : candidates) {
                    if (a.isSupported(context)) {
                        instance = a;
                        break;
                    }
                }
            }
            else {
                instance = new NoNotchHelper();
            }
        }
        return instance;
    }
    /**
     * Public and static, so any code can read or replace the shared choice.
     */
    public static CutoutAdapter instance = null;
}
