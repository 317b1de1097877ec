/*
 * Holds one login entrance as received for the login screen: its type, enabled flag, optional
 * label, badge, text color and image URL. It draws the entrance into an icon view and a label.
 * Defaults come from the LoginChannel for the entrance's type, and the entrance's own label, color
 * and URL win when set. EntrancePage holds one page of entrances. PresentPages holds the pages
 * together with a SpecialEntranceConfig, read from LoginContext when it is created, and uses both
 * to choose a default entrance and to answer emptiness and visibility questions.
 */
package com.netease.mpay.server.response;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageRequest;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class LoginEntrance {
    public int type;
    public boolean enabled;
    public boolean highlighted;
    public String badge;
    private final String textColor;
    private final String imageUrl;

    private String label;

    /**
     * Remembers the pixel text size each label view had when applyLayout first met it, with weak
     * keys so views can still be collected. Scaling from this base keeps repeated calls from
     * compounding: two layouts at scale 0.75 both give 0.75 × base, not 0.5625 × base.
     */
    private static final WeakHashMap<TextView, Float> BASE_TEXT_SIZES = new WeakHashMap<>();

    /**
     * Builds a disabled entrance with an empty label and no badge, color or URL, so drawing falls
     * back to the channel's color and, on image error, the channel's button image.
     */
    LoginEntrance(int type) {
        this(type, false, "", false, null, null, null);
    }

    /**
     * Type 10001 is the channel LoginChannel builds as hidden but always available.
     */
    public static LoginEntrance createDefault() {
        LoginEntrance entrance = new LoginEntrance(10001);
        entrance.enabled = true;
        return entrance;
    }

    /**
     * Types 7 and 14 are the two channels that share the mobile title in LoginChannel;
     * getVisibleEntrances uses this test to drop the first such entrance.
     */
    public boolean isPhoneLogin() {
        switch(type) {
            case 7:
            case 14:
                return true;
            default:
                return false;
        }
    }

    public LoginEntrance(int type, boolean enabled, String label, boolean highlighted, String badge, String textColor, String imageUrl) {
        this.type = type;
        this.enabled = enabled;
        this.label = label;
        this.highlighted = highlighted;
        this.badge = badge;
        this.textColor = textColor;
        this.imageUrl = imageUrl;
    }

    /**
     * The two setters differ only in the dimension resources they pass: image size, label width
     * and label left margin.
     */
    public void setSmallEntrance(Activity activity, String name, View iconView, TextView labelText) {
        Resources r = activity.getResources();
        applyLayout(activity, r, name, iconView, r.getDimensionPixelSize(R.dimen.netease_mpay__login_entrance_small_btn_width),
                r.getDimensionPixelSize(R.dimen.netease_mpay__login_entrance_small_btn_height), labelText,
                r.getDimensionPixelSize(R.dimen.netease_mpay__space_50), r.getDimensionPixelSize(R.dimen.netease_mpay__space_20));
    }

    public void setEntrance(Activity activity, String name, View iconView, TextView labelText) {
        Resources r = activity.getResources();
        applyLayout(activity, r, name, iconView, r.getDimensionPixelSize(R.dimen.netease_mpay__login_entrance_btn_width),
                r.getDimensionPixelSize(R.dimen.netease_mpay__login_entrance_btn_height), labelText,
                r.getDimensionPixelSize(R.dimen.netease_mpay__space_70), r.getDimensionPixelSize(R.dimen.netease_mpay__space_34));
    }

    /**
     * A non-empty badge shows an enabled entrance even when its channel is hidden or unavailable.
     * Without a badge, both channel flags must allow it, so an enabled entrance of an unknown type
     * is not shown because its fallback channel is hidden.
     */
    public boolean isShown(Context context) {
        boolean shown;
        if (enabled) {
            LoginChannel channel = LoginChannel.getChannel(context, type);
            shown = !TextUtils.isEmpty(badge) ||
                    (!channel.hidden && channel.available);
        } else {
            shown = false;
        }
        return shown;
    }

    /**
     * width and height size the image request, while textWidth and leftMargin size and place the
     * label.
     */
    private void applyLayout(Activity activity, Resources r, String name, View iconView, final int width, final int height, final TextView labelText, final int textWidth, final int leftMargin) {
        LoginChannel channel = LoginChannel.getChannel(activity, type);

        String text;
        // Unlike getText, the resolved channel title is not stored back into label.
        if (TextUtils.isEmpty(label)) {
            text = PluginFacade.getText(activity, channel.titleRes);
        } else {
            text = label;
        }

        int displayWidth = ViewUtils.getDisplayWidth(text);
        int textWid = textWidth;
        int gravity = Gravity.CENTER;
        double scale = 1.0;
        // 宽于10 靠左
        if (displayWidth > 10) {
            textWid += r.getDimensionPixelSize(R.dimen.netease_mpay__space_20);
            gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
        }
        // 超12字号变小
        if (displayWidth > 12) {
            scale = 12.0 / displayWidth;
        }

        if (labelText.getGravity() != gravity) {
            labelText.setGravity(gravity);
        }
        // Scale stays exactly 1.0 up to width 12, so the size only changes from 13 on, where 13
        // gives about 0.92. The factor multiplies the view's first seen size, kept as its base size.
        Float baseSize = BASE_TEXT_SIZES.get(labelText);
        if (baseSize == null) {
            baseSize = labelText.getTextSize();
            BASE_TEXT_SIZES.put(labelText, baseSize);
        }
        // The 0.01 tolerance treats near-1 scales as unscaled. The else branch restores the base
        // size when a previous, longer text shrank this same view.
        if (Math.abs(1 - scale) > 0.01) {
            Logger2.d("setEntrance: " + displayWidth + " " + scale);
            labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (baseSize * scale));
        } else if (labelText.getTextSize() != baseSize) {
            labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);
        }
        // The cast requires the label's parent to be a RelativeLayout; any other parent type
        // throws ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) labelText.getLayoutParams();
        layoutParams.width = textWid;
        layoutParams.setMargins(leftMargin, 0, 0, 0);
        labelText.setLayoutParams(layoutParams);
        labelText.setText(text);
        // A set textColor is parsed by ViewUtils, and the channel's color is the fallback.
        labelText.setTextColor(ViewUtils.parseColorOrDefault(r, textColor, channel.colorRes));

        // With no URL the load fails to the channel's own button image; with a URL a failed load
        // shows the default button image, the same one shown while loading.
        ImageRequest imageRequest = new ImageRequest(imageUrl,
                width,
                height)
                .setErrorResId(TextUtils.isEmpty(imageUrl) ? channel.imageRes : R.drawable.netease_mpay__img_src_btn_default)
                .setLoadingResId(R.drawable.netease_mpay__img_src_btn_default)
                .setClearOnFail(true);

        imageRequest.display(activity, name, iconView);
    }


    /**
     * Resolves an empty label from the channel title once and stores it, so later calls skip the
     * lookup. A title of 0, as on the fallback channel, leaves the label unchanged, and a null
     * label is returned as an empty string.
     */
    public String getText(Context context) {
        if(TextUtils.isEmpty(label)) {
            int labelResId = LoginChannel.getChannel(context, this.type).titleRes;
            if(labelResId > 0) {
                label = PluginFacade.getText(context, labelResId);
            }
        }
        return label == null ?
                "" :
                label;
    }

    public static class EntrancePage {
        public ArrayList<LoginEntrance> entrances;

        public EntrancePage() {
            this.entrances = new ArrayList<>();
        }

        /**
         * Keeps the caller's list itself, so later changes to that list show up in this page.
         */
        public void setEntrances(ArrayList<LoginEntrance> entrances) {
            this.entrances = entrances;
        }

        /**
         * Drops only the first phone-login entrance and any nulls, keeping order; [7, 1, 14, null]
         * gives [1, 14].
         */
        public ArrayList<LoginEntrance> getVisibleEntrances() {
            boolean displayedFirstPhoneEntrance = false;
            ArrayList<LoginEntrance> visibleEntrances = new ArrayList<>();
            for(LoginEntrance i : this.entrances) {
                if(i != null
                        && i.isPhoneLogin()
                        && !displayedFirstPhoneEntrance) {
                    displayedFirstPhoneEntrance = true;
                } else if(i != null) {
                    visibleEntrances.add(i);
                }
            }
            return visibleEntrances;
        }

    }

    /**
     * The four flags are read from LoginContext once, at construction, and do not follow later
     * changes.
     */
    public static class SpecialEntranceConfig {
        public final boolean qrCodeFirst;
        public final boolean douyinFirst;
        public final boolean douyinCloudFirst;
        public final boolean douyinMiniFirst;

        public SpecialEntranceConfig() {
            this.qrCodeFirst = LoginContext.getInstance().isDouYinAuthLogin();
            this.douyinFirst = LoginContext.getInstance().isDouYinCloudWithAuth();
            this.douyinCloudFirst = LoginContext.getInstance().isDouYinCloud();
            this.douyinMiniFirst = LoginContext.getInstance().isDouYinMiniCloud();
        }

        /**
         * Flags are tried in fixed priority, types 17, 21, 30 then 31, and the first one set
         * decides; the result is whatever LoginContext holds for that type, which may be null.
         */
        public LoginEntrance pickEntrance() {
            if (noneEnabled()) return null;
            if (qrCodeFirst) return LoginContext.getInstance().getAccountByType(17);
            if (douyinFirst) return LoginContext.getInstance().getAccountByType(21);
            if (douyinCloudFirst) return LoginContext.getInstance().getAccountByType(30);
            if (douyinMiniFirst) return LoginContext.getInstance().getAccountByType(31);
            return null;
        }

        public boolean noneEnabled() {
            return !qrCodeFirst && !douyinFirst && !douyinCloudFirst && !douyinMiniFirst;
        }

        @Override
        public String toString() {
            return "SpecialEntranceConfig{" +
                    "qrCodeFirst=" + qrCodeFirst +
                    ", douyinFirst=" + douyinFirst +
                    ", douyinCloudFirst=" + douyinCloudFirst +
                    ", douyinMiniFirst=" + douyinMiniFirst +
                    '}';
        }
    }

    public static class PresentPages {
        public boolean singlePage;

        public ArrayList<EntrancePage> pages;

        public final SpecialEntranceConfig special;

        public PresentPages(boolean singlePage) {
            this.singlePage = singlePage;
            this.pages = new ArrayList<>();
            this.special = new SpecialEntranceConfig();
            Logger2.d("PresentPages: " + special.toString());
        }

        /**
         * Returns null when there are no pages or the first page is null.
         */
        public ArrayList<LoginEntrance> getFirstPageEntrances() {
            EntrancePage page1 = pages != null && !pages.isEmpty() ? pages.get(0) : null;
            return page1 != null ? page1.entrances : null;
        }

        /**
         * With only a special or only a single entrance, that one is returned; with both, the
         * special one is returned only when their types match. Otherwise, when neither exists or
         * the types differ, the result is null.
         */
        public LoginEntrance pickDefault() {
            LoginEntrance specialEntrance = special.pickEntrance();
            LoginEntrance singleEntrance = getSingleEntrance();
            if (specialEntrance != null && singleEntrance == null) {
                return specialEntrance;
            } else if (specialEntrance == null && singleEntrance != null) {
                return singleEntrance;
            } else if (specialEntrance != null && singleEntrance != null && specialEntrance.type == singleEntrance.type) {
                return specialEntrance;
            }
            return null;
        }

        // 首页只有一个渠道时返回该渠道
        public LoginEntrance getSingleEntrance() {
            EntrancePage page1 = pages != null && !pages.isEmpty() ? pages.get(0) : null;
            if (page1 != null
                    && !page1.entrances.isEmpty()
                    && page1.entrances.size() == 1) {
                return page1.entrances.get(0);
            }
            return null;
        }

        public ArrayList<LoginEntrance> getSecondPageEntrances() {
            // Always null in single-page mode, even when a second page exists.
            EntrancePage page2 = !singlePage && pages != null && pages.size() > 1 ? pages.get(1) : null;
            return page2 != null ? page2.entrances : null;
        }

        public boolean isFirstPageEmpty() {
            return pages == null ||
                    pages.isEmpty() ||
                    pages.get(0) == null ||
                    pages.get(0).entrances.isEmpty();
        }

        /**
         * Any special flag counts as content, so only when all four are off does an empty first
         * page make the whole presentation empty.
         */
        public boolean isEmptyPresent() {
            if (!special.noneEnabled()) return false;
            return isFirstPageEmpty();
        }

        /**
         * Pages are searched in order, and the first entrance with a matching type decides the
         * answer, so a later duplicate of that type is never checked.
         */
        public boolean isEntranceShown(Context context, int type) {
            if (pages == null) return false;
            for (EntrancePage i : pages) {
                if (i == null || i.entrances == null) continue;
                for (LoginEntrance j : i.entrances) {
                    if (j == null) continue;
                    if (j.type == type) {
                        return j.isShown(context);
                    }
                }
            }
            return false;
        }
    }

}
