/*
 * Maps an integer login type to how that channel is drawn (a title string, text color, button
 * image and icon resource) and to two flags that decide whether it can be shown. getChannel builds
 * each LoginChannel once and keeps it in a static map keyed by type, so every later lookup for
 * that type returns the same object. hideType records types in a static list that getChannel reads
 * only when it first builds a channel. It also clears the available flag on an already cached
 * channel, so a type is suppressed whether it is hidden before or after its first lookup.
 * LoginEntrance reads the package-private fields directly.
 */
package com.netease.mpay.server.response;

import android.content.Context;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.R;
import com.netease.mpay.login.LoginContext;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginChannel {
    /**
     * The key this channel was built for and is cached under in channelCache.
     */
    int type;
    /**
     * True only for the fallback built for types without a case and for type 10001;
     * LoginEntrance.isShown treats a hidden channel as not shown unless the entrance carries a
     * badge.
     */
    boolean hidden;
    /**
     * Fixed when getChannel builds the channel; after that only hideType changes it, and only from
     * true to false.
     */
    boolean available;

    /**
     * Resource ids, where 0 means none: the fallback channel has title 0, which leaves
     * LoginEntrance.getText with an empty label, and type 10001 has icon 0.
     */
    int titleRes;
    int colorRes;
    int imageRes;
    int iconRes;

    /**
     * Raw map from boxed type to channel, created lazily by getChannel. Entries are never removed,
     * so anything read from the Context or LoginContext at the first lookup stays fixed for the
     * rest of the process.
     */
    static HashMap channelCache = null;
    /**
     * Types passed to hideType, in call order with duplicates kept; null until the first hideType
     * call.
     */
    static ArrayList<Integer> hiddenTypes = null;

    /**
     * Linear scan that returns false when no type was ever hidden and skips null elements; with
     * hiddenTypes [3, 9], type 9 gives true and type 4 gives false.
     */
    private static boolean isHidden(int type) {
        if (null == hiddenTypes)
            return false;

        for (Integer t : hiddenTypes) {
            if (null == t)
                continue;
            if (t.intValue() == type)
                return true;
        }
        return false;
    }

    private LoginChannel(int type, boolean hidden, boolean available, int titleRes, int colorRes, int imageRes, int iconRes) {
        this.type = type;
        this.hidden = hidden;
        this.available = available;
        this.titleRes = titleRes;
        this.colorRes = colorRes;
        this.imageRes = imageRes;
        this.iconRes = iconRes;
    }

    /**
     * Fallback for types without a case: hidden but available, no title, black text, default
     * button and icon images.
     */
    private LoginChannel(int type) {
        this(type,
                true, true,
                0, R.color.netease_mpay__color_black,
                R.drawable.netease_mpay__img_src_btn_default,
                R.drawable.netease_mpay__img_src_icon_default);
    }

    /**
     * Adding to hiddenTypes only affects channels that getChannel builds later, so the cache
     * branch handles a channel that was built already. For example, getChannel(ctx, 3) builds a
     * channel with available true, and hideType(3) then flips that same cached object to false,
     * which every holder of it sees.
     */
    public static void hideType(int type) {
        if (null == hiddenTypes)
            hiddenTypes = new ArrayList<>();

        hiddenTypes.add(Integer.valueOf(type));

        if (null != channelCache) {
            LoginChannel channel = (LoginChannel) channelCache.get(type);
            if (null != channel) {
                if (channel.available) {
                    channel.available = false;
                }
            }
            // Writes back the same object for a cached type; for an uncached type the value is
            // null, which getChannel's null check treats as absent, so the channel is then built
            // with the hidden list and comes out unavailable.
            channelCache.put(type, channel);
        }
    }

    /**
     * Returns the cached channel when present; otherwise picks settings by type, caches them and
     * returns them. Most cases set available to !hidden. Cases that also call
     * ChannelSupport.isLoginSupported need both, and because of the short-circuit && that call is
     * skipped for a hidden type. Type 17 ignores the hidden list, and 10001 is always available.
     */
    public static LoginChannel getChannel(Context context, int type) {
        if (null == channelCache)
            channelCache = new HashMap();

        // The int key is autoboxed, so it matches the Integer keys stored by put below and in
        // hideType.
        if (null != channelCache.get(type))
            return (LoginChannel) channelCache.get(type);

        boolean hidden = isHidden(type);

        LoginChannel channel;
        // Several types share settings: -999 and 29 are identical, 7 and 14 share the title and
        // color but use different images, and 30 and 31 are identical, using the button image of
        // 21 with the icon of 7.
        switch (type) {
            case -999:
                channel = new LoginChannel(type, false,
                        !hidden,
                        R.string.netease_mpay__login_channel_kk,
                        R.color.netease_mpay__color_white,   //白色
                        R.drawable.netease_mpay__img_src_btn_kk,
                        R.drawable.netease_mpay__img_src_icon_kk);
                break;
            case 7:
                channel = new LoginChannel(type, false,
                        !hidden,
                        R.string.netease_mpay__login_channel_mobile,
                        R.color.netease_mpay__color_white,   //白色
                        R.drawable.netease_mpay__img_src_btn_phone,
                        R.drawable.netease_mpay__img_src_icon_phone);
                break;
            case 14:
                channel = new LoginChannel(type, false,
                        !hidden,
                        R.string.netease_mpay__login_channel_mobile,
                        R.color.netease_mpay__color_white,   //白色
                        R.drawable.netease_mpay__img_src_btn_phone02,
                        R.drawable.netease_mpay__img_src_icon_phone02);
                break;
            case 1:
                channel = new LoginChannel(type, false,
                        !hidden,
                        R.string.netease_mpay__login_channel_urs,
                        R.color.netease_mpay__color_white,   //白色
                        R.drawable.netease_mpay__img_src_btn_163,
                        R.drawable.netease_mpay__img_src_icon_163);
                break;
            case 2:
                channel = new LoginChannel(type, false,
                        !hidden,
                        R.string.netease_mpay__login_channel_guest,
                        R.color.netease_mpay__color_white,  //白色
                        R.drawable.netease_mpay__img_src_btn_visitor,
                        R.drawable.netease_mpay__img_src_icon_visitor
                );
                break;
            case 3:
                channel = new LoginChannel(type, false,
                        !hidden && ChannelSupport.isLoginSupported(context, type),
                        R.string.netease_mpay__login_channel_weibo,
                        R.color.netease_mpay__color_white,   //白色
                        R.drawable.netease_mpay__img_src_btn_weibo,
                        R.drawable.netease_mpay__img_src_icon_weibo);
                break;
            case 4:
                channel = new LoginChannel(type, false,
                        !hidden && ChannelSupport.isLoginSupported(context, type),
                        R.string.netease_mpay__login_channel_facebook,
                        R.color.netease_mpay__color_white,   //白色
                        R.drawable.netease_mpay__img_src_btn_facebook,
                        R.drawable.netease_mpay__img_src_icon_facebook);

                break;
            case 5:
                channel = new LoginChannel(type, false,
                        !hidden && ChannelSupport.isLoginSupported(context, type),
                        R.string.netease_mpay__login_channel_google,
                        R.color.netease_mpay__color_black,   //黑色
                        R.drawable.netease_mpay__img_src_btn_google,
                        R.drawable.netease_mpay__img_src_icon_google);
                break;
            case 9:
                channel = new LoginChannel(type, false,
                        !hidden && ChannelSupport.isLoginSupported(context, type),
                        R.string.netease_mpay__login_channel_weixin,
                        R.color.netease_mpay__color_white,   //白色
                        R.drawable.netease_mpay__img_src_btn_wechat,
                        R.drawable.netease_mpay__img_src_icon_wechat);
                break;
            case 10:
                channel = new LoginChannel(type, false,
                        !hidden && ChannelSupport.isLoginSupported(context, type),
                        R.string.netease_mpay__login_channel_qq,
                        R.color.netease_mpay__color_white,   //白色
                        R.drawable.netease_mpay__img_src_btn_qq,
                        R.drawable.netease_mpay__img_src_icon_qq);
                break;
            case 19:
                channel = new LoginChannel(type, false,
                        !hidden && ChannelSupport.isLoginSupported(context, type),
                        R.string.netease_mpay__login_channel_yixin,
                        R.color.netease_mpay__color_white,   //白色
                        R.drawable.netease_mpay__img_src_btn_yixin,
                        R.drawable.netease_mpay__img_src_icon_yixin);
                break;
            case 33:
                channel = new LoginChannel(type, false,
                        !hidden && ChannelSupport.isLoginSupported(context, type),
                        R.string.netease_mpay__login_channel_taptap,
                        R.color.netease_mpay__color_white,   //白色
                        R.drawable.netease_mpay__img_src_btn_taptap,
                        R.drawable.netease_mpay__img_src_icon_taptap
                );
                break;
            case 22:
                channel = new LoginChannel(type, false,
                        !hidden,
                        R.string.netease_mpay__login_channel_apple,
                        R.color.netease_mpay__color_black,   //黑色
                        R.drawable.netease_mpay__img_src_btn_apple,
                        R.drawable.netease_mpay__img_src_icon_apple);
                break;
            case 18:
                channel = new LoginChannel(type, false,
                        !hidden && ChannelSupport.isLoginSupported(context, type),
                        R.string.netease_mpay__login_channel_battlenet,
                        R.color.netease_mpay__color_white,
                        R.drawable.netease_mpay__img_src_btn_battlenet,
                        R.drawable.netease_mpay__img_src_icon_battlenet);
                break;
            case 29:
                channel = new LoginChannel(type, false,
                        !hidden,
                        R.string.netease_mpay__login_channel_kk,
                        R.color.netease_mpay__color_white,   //白色
                        R.drawable.netease_mpay__img_src_btn_kk,
                        R.drawable.netease_mpay__img_src_icon_kk);
                break;
            case 25:
                channel = new LoginChannel(type, false,
                        !hidden,
                        R.string.netease_mpay__login_channel_neteaseoauth,
                        R.color.netease_mpay__color_white,   //白色
                        R.drawable.netease_mpay__img_src_btn_163,
                        R.drawable.netease_mpay__img_src_icon_163);
                break;
            case 23:
                channel = new LoginChannel(type, false,
                        !hidden && ChannelSupport.isLoginSupported(context, type),
                        R.string.netease_mpay__login_channel_mowang,
                        R.color.netease_mpay__color_white,
                        R.drawable.netease_mpay__img_src_btn_mowang,
                        R.drawable.netease_mpay__img_src_icon_mowang);
                break;
            case 24:
                channel = new LoginChannel(type, false,
                        !hidden && ChannelSupport.isLoginSupported(context, type),
                        R.string.netease_mpay__login_channel_dashen,
                        R.color.netease_mpay__color_white,
                        R.drawable.netease_mpay__img_src_btn_dashen,
                        R.drawable.netease_mpay__img_src_icon_dashen);
                break;
            case 21:
                channel = new LoginChannel(type, false,
                        !hidden && ChannelSupport.isLoginSupported(context, type),
                        R.string.netease_mpay__login_channel_douyin,
                        R.color.netease_mpay__color_white,
                        R.drawable.netease_mpay__img_src_btn_douyin,
                        R.drawable.netease_mpay__img_src_icon_douyin);
                break;
            case 30:
                channel = new LoginChannel(type, false,
                        !hidden,
                        R.string.netease_mpay__login_channel_douyin_cloud,
                        R.color.netease_mpay__color_white,   //白色
                        R.drawable.netease_mpay__img_src_btn_douyin,
                        R.drawable.netease_mpay__img_src_icon_phone);
                break;
            case 31:
                channel = new LoginChannel(type, false,
                        !hidden,
                        R.string.netease_mpay__login_channel_douyin_cloud,
                        R.color.netease_mpay__color_white,   //白色
                        R.drawable.netease_mpay__img_src_btn_douyin,
                        R.drawable.netease_mpay__img_src_icon_phone);
                break;
            // Availability here depends only on LoginContext's real-name requirement at the first
            // lookup, so a type-17 entry in hiddenTypes has no effect when the channel is built;
            // only a later hideType call clears the flag.
            case 17:
                channel = new LoginChannel(type, false,
                        LoginContext.getInstance().isRealnameRequired(),
                        R.string.netease_mpay__login_channel_qrcode,
                        R.color.netease_mpay__color_white,   //白色
                        R.drawable.netease_mpay__img_src_btn_qrcode,
                        R.drawable.netease_mpay__img_src_icon_qrcode);
                break;

            // Type 10001 is what LoginEntrance.createDefault uses. It is marked hidden yet always
            // available and has no icon, so isShown shows it only when the entrance has a badge.
            case 10001:
                channel = new LoginChannel(type, true,
                        true,
                        R.string.netease_mpay__login_channel_more,
                        R.color.netease_mpay__color_white,  //白色
                        R.drawable.netease_mpay__img_src_btn_more,
                        0);
                break;
            default:
                channel = new LoginChannel(type);
                break;
        }

        // Caching before returning is what lets later getChannel calls and hideType reach this
        // exact instance.
        channelCache.put(type, channel);
        return channel;
    }
}
