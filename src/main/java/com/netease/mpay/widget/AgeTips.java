/*
 * Places an age-rating badge in an ImageView supplied by the caller and loads its image. setParams
 * stores placement settings and setIconSize stores an optional size override, both in static
 * fields that every show call reads. show first repositions the icon from those settings and then
 * sizes it. It then ties the icon's visibility to the window's visibility. Finally it loads the
 * configured image, using a drawable chosen by age as the error fallback. setParams and
 * setIconSize must run before show for their values to reach that icon.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.view.widget.WindowVisibility;
import com.netease.mpay.widget.media.ImageRequest;

public abstract class AgeTips {
    /**
     * Shared placement settings. The field stays null until setParams runs, and while it is null
     * applyMargins leaves the icon's layout untouched. Each setParams call replaces it as a whole.
     */
    private static AgeTipsParams params = null;
    /**
     * Each axis takes a gravity code of 1, 2 or 3. On x these mean left, center and right, and on
     * y they mean top, center and bottom, as the switches in applyMargins map them.
     */
    private final static class AgeTipsParams {
        private final int xGravity;
        private final int yGravity;
        private final int xOffset;
        private final int yOffset;
        /**
         * These fields are static, so one override size applies to every icon. The value -1 means
         * unset, and show then falls back to the dimension resources.
         */
        private static int iconWidth = -1;
        private static int iconHeight = -1;
        private AgeTipsParams(int xGravity, int yGravity, int xOffset, int yOffset) {
            this.xGravity = xGravity;
            this.yGravity = yGravity;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }

        /**
         * An offset must point inward from the edge it is anchored to. A left or top anchor needs
         * a non-negative offset, and a right or bottom anchor needs a non-positive one. For
         * example, xGravity=3 with xOffset=20 is rejected and logged, while xOffset=-20 later
         * becomes a 20 px right margin. A gravity outside 1..3 also fails, but without a log line.
         */
        private boolean isValid() {
            if ((xOffset < 0 && xGravity == 1) || (xOffset > 0 && xGravity == 3)) {
                Logger2.error(String.format("AgeTips Params Invalid! xGravity=%d, xOffset=%d", xGravity, xOffset));
                return false;
            }
            if ((yOffset < 0 && yGravity == 1) || (yOffset > 0 && yGravity == 3)) {
                Logger2.error(String.format("AgeTips Params Invalid! yGravity=%d, yOffset=%d", yGravity, yOffset));
                return false;
            }
            return !(xGravity < 1 || xGravity > 3) && ! (yGravity < 1 || yGravity > 3);

        }

        /**
         * Both sides must be strictly between 0 and 1000, so 0x64 or 1200x64 counts as unset.
         */
        private static boolean hasIconSize() {
            return  iconWidth > 0 && iconWidth < 1000 && iconHeight > 0 && iconHeight < 1000;
        }

        private static void storeIconSize(int iconWidth, int iconHeight) {
            AgeTipsParams.iconWidth = iconWidth;
            AgeTipsParams.iconHeight = iconHeight;
        }
    }

    /**
     * A disabled config with every other field null.
     */
    public final static AgeTipsConfig EMPTY = new AgeTipsConfig();

    public final static class AgeTipsConfig {
        public final boolean enabled;
        public final String age;
        public final String mediaUrl;
        public final String title;
        public final AgeTipsListener callback;
        private AgeTipsConfig() {
            this.enabled = false;
            this.age = null;
            this.mediaUrl = null;
            this.title = null;
            this.callback = null;
        }
        public AgeTipsConfig(boolean enabled, String age, String mediaUrl, String title, AgeTipsListener callback) {
            this.enabled = enabled;
            this.age = age;
            this.mediaUrl = mediaUrl;
            this.title = title;
            this.callback = callback;
        }
    }

    public interface AgeTipsListener {
        void onDismiss();
    }

    /**
     * Stores the override for all later show calls. Out-of-range values are kept, but hasIconSize
     * ignores them.
     */
    public static void setIconSize(final int iconWidth, final int iconHeight) {
        AgeTipsParams.storeIconSize(iconWidth, iconHeight);
    }

    public static void setParams(int xGravity, int yGravity, int xOffset, int yOffset) {
        params = new AgeTipsParams(xGravity, yGravity, xOffset, yOffset);
    }

    private static void applyMargins(final ImageView icon) {
        // Copied to a local so that validation and use see the same object even if setParams
        // replaces the field in between.
        final AgeTipsParams tempParams = params;
        if(tempParams != null && tempParams.isValid()){
            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
            // Only FrameLayout parameters get gravity and margins here; any other parent type
            // leaves the icon as it was laid out. All four margins are zeroed first so offsets
            // from an earlier call do not linger.
            if(layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).leftMargin = 0;
                ((FrameLayout.LayoutParams) layoutParams).rightMargin = 0;
                ((FrameLayout.LayoutParams) layoutParams).topMargin = 0;
                ((FrameLayout.LayoutParams) layoutParams).bottomMargin = 0;
            } else {
                return;
            }

            // The x switch assigns gravity outright and the y switch ORs its flag in. This order
            // must be kept, or the horizontal gravity would erase the vertical one.
            switch (tempParams.xGravity) {
                case 1:
                    //左
                    ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.LEFT;
                    ((FrameLayout.LayoutParams) layoutParams).leftMargin = tempParams.xOffset;
                    break;
                case 2:
                    //居中
                    ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
                    // When centered, a positive offset pushes the icon right through the left
                    // margin and a negative one pushes it left through the right margin; for
                    // example, -15 gives rightMargin 15.
                    if (tempParams.xOffset >= 0) {
                        ((FrameLayout.LayoutParams) layoutParams).leftMargin = tempParams.xOffset;
                    } else {
                        ((FrameLayout.LayoutParams) layoutParams).rightMargin = - tempParams.xOffset;
                    }
                    break;
                case 3:
                    //右
                    ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.RIGHT;
                    ((FrameLayout.LayoutParams) layoutParams).rightMargin = -tempParams.xOffset;
                    break;
            }
            switch (tempParams.yGravity) {
                case 1:
                    //上
                    ((FrameLayout.LayoutParams) layoutParams).gravity |= Gravity.TOP;
                    ((FrameLayout.LayoutParams) layoutParams).topMargin = tempParams.yOffset;
                    break;
                case 2:
                    //居中
                    ((FrameLayout.LayoutParams) layoutParams).gravity |= Gravity.CENTER_VERTICAL;
                    if (tempParams.yOffset >= 0) {
                        ((FrameLayout.LayoutParams) layoutParams).topMargin = tempParams.yOffset;
                    } else {
                        ((FrameLayout.LayoutParams) layoutParams).bottomMargin = - tempParams.yOffset;
                    }
                    break;
                case 3:
                    //下
                    ((FrameLayout.LayoutParams) layoutParams).gravity |= Gravity.BOTTOM;
                    ((FrameLayout.LayoutParams) layoutParams).bottomMargin = -tempParams.yOffset;
                    break;
            }
            icon.setLayoutParams(layoutParams);
        }

    }

    /**
     * Preconditions: the icon must already have layout parameters, and config.age must be non-null
     * because getIconRes switches on it.
     */
    public static void show(final Activity activity, final ImageView icon, final AgeTipsConfig config) {
        applyMargins(icon);
        int ageTipsIconWidth =  activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__icon_agetips_width);
        int ageTipsIconHeight = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__icon_agetips_height);
        // The setIconSize override replaces the dimension resources only when it passes the range
        // check.
        if(AgeTipsParams.hasIconSize()) {
            ageTipsIconWidth = AgeTipsParams.iconWidth;
            ageTipsIconHeight = AgeTipsParams.iconHeight;
        }

        ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
        layoutParams.width = ageTipsIconWidth;
        layoutParams.height = ageTipsIconHeight;
        icon.setLayoutParams(layoutParams);
        Window window = activity.getWindow();
        if (window != null) {
            // The icon is hidden while the listener reports a positive value and shown otherwise.
            WindowVisibility.observe(window, new WindowVisibility.VisibilityListener() {
                @Override
                public void onVisibilityChanged(int visible) {
                    if (visible > 0) {
                        icon.setVisibility(View.GONE);
                    } else {
                        icon.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Loads mediaUrl at the chosen icon size. The age drawable is used only when that load
        // fails.
        ImageRequest ir = new ImageRequest(config.mediaUrl, ageTipsIconWidth, ageTipsIconHeight);
        Integer iconRes = getIconRes(config.age);
        if (iconRes != null) {
            ir.setErrorResId(iconRes);
        }
        ir.display(activity, null, icon);
    }

    private static Integer getIconRes(String age) {
        Integer iconRes = null;
        // A switch on a null String throws NullPointerException. Any age other than 8, 12 or 16
        // yields null, so no error image is set.
        switch (age) {
            case "8": iconRes = R.drawable.netease_mpay__img_src_icon_agetips_8;        break;
            case "12": iconRes = R.drawable.netease_mpay__img_src_icon_agetips_12;      break;
            case "16": iconRes = R.drawable.netease_mpay__img_src_icon_agetips_16;      break;
        }
        return iconRes;
    }

}
