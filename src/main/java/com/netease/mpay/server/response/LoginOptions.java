/*
 * Describes how one login type is shown and cached. An options object comes from one of two
 * places: the fluent Builder, where every unset field keeps Java's default of false, zero or null,
 * or the protected type-only constructor, which fills in its own defaults. The instance methods
 * then read these values. The type picks the LoginChannel whose icon serves as a placeholder, and
 * avatarUrl feeds ImageRequest loads. bindTips feeds the guest bind hint, storeEnabled with
 * accountCache gates the account list, and storeKey with avatarUrl are added to an image cache on
 * a background thread.
 */
package com.netease.mpay.server.response;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.RuleSet;
import com.netease.mpay.storage.store.ImageCache;
import com.netease.mpay.widget.BackgroundExecutor;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageRequest;

import java.util.ArrayList;

public class LoginOptions {
    /**
     * Collects values through setters that each return this, so calls can be chained. Reassigning
     * a builder field after build() leaves options already built unchanged, but a RuleSet passed
     * to setAccountCache is shared by reference.
     */
    public static class Builder {
        private int type;
        private String avatarUrl;
        private String storeKey;
        private long expireAge;
        private long maxAge;
        private boolean showAvatar;
        private boolean showName;
        private boolean showHint;
        private boolean allowSkip;
        private String bindTips;
        private boolean allowGuest;
        private boolean autoLogin;
        private boolean hideAgreement;
        private boolean requireSms;
        private boolean skipProtocol;
        private boolean storeEnabled;
        private RuleSet accountCache;
        private String title;
        private String subtitle;
        private boolean fromCache;
        private boolean forceRefresh;
        private boolean debug;
        private boolean offline;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setExpireAge(long expireAge) {
            this.expireAge = expireAge;
            return this;
        }

        public Builder setStoreEnabled(boolean storeEnabled) {
            this.storeEnabled = storeEnabled;
            return this;
        }

        public Builder setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public Builder setStoreKey(String storeKey) {
            this.storeKey = storeKey;
            return this;
        }

        public Builder setRequireSms(boolean requireSms) {
            this.requireSms = requireSms;
            return this;
        }

        public Builder setAllowSkip(boolean allowSkip) {
            this.allowSkip = allowSkip;
            return this;
        }

        public Builder setAllowGuest(boolean allowGuest) {
            this.allowGuest = allowGuest;
            return this;
        }

        public Builder setForceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        public Builder setShowHint(boolean showHint) {
            this.showHint = showHint;
            return this;
        }

        public Builder setShowName(boolean showName) {
            this.showName = showName;
            return this;
        }

        public Builder setOffline(boolean offline) {
            this.offline = offline;
            return this;
        }

        public Builder setSkipProtocol(boolean skipProtocol) {
            this.skipProtocol = skipProtocol;
            return this;
        }

        public Builder setShowAvatar(boolean showAvatar) {
            this.showAvatar = showAvatar;
            return this;
        }

        public Builder setMaxAge(long maxAge) {
            this.maxAge = maxAge;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setFromCache(boolean fromCache) {
            this.fromCache = fromCache;
            return this;
        }

        public Builder setHideAgreement(boolean hideAgreement) {
            this.hideAgreement = hideAgreement;
            return this;
        }

        public Builder setBindTips(String bindTips) {
            this.bindTips = bindTips;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setAutoLogin(boolean autoLogin) {
            this.autoLogin = autoLogin;
            return this;
        }

        public Builder setAccountCache(RuleSet accountCache) {
            this.accountCache = accountCache;
            return this;
        }

        public LoginOptions build() {
            return new LoginOptions(this);
        }
    }

    /**
     * The login type. It is looked up through LoginChannel.getChannel for icons and compared with
     * 2 in getBindTips.
     */
    public int type;

    public String avatarUrl;
    public String storeKey;

    /**
     * Both ages are longs with no unit fixed here. The type-only constructor sets each to 604800
     * (7 × 24 × 3600), while the builder leaves them at 0 unless they are set.
     */
    public long expireAge;
    public long maxAge;
    public boolean showAvatar;
    public boolean showName;
    public boolean showHint;
    public boolean allowSkip;
    public boolean requireSms;
    public boolean hideAgreement;
    public boolean allowGuest;
    public boolean autoLogin;
    public boolean debug;
    public boolean offline;
    public boolean skipProtocol;

    /**
     * Must be true, together with a non-null accountCache, for getAccountList to return anything.
     */
    public boolean storeEnabled;
    public RuleSet accountCache;

    /**
     * Neither constructor assigns guestPersistent or prefetchAllowed, so they start as false and
     * true unless something sets them later.
     */
    public boolean fromCache;
    /** A guest account of this type is kept for the device even when its data are restored elsewhere. */
    public boolean guestPersistent;
    /** The mobile number may be fetched from the carrier before the user asks for a one-pass login. */
    public boolean prefetchAllowed = true;
    public boolean forceRefresh;

    public String title;
    public String subtitle;
    /**
     * Private and read only through getBindTips, which treats null and empty alike.
     */
    private String bindTips;

    /**
     * Copies each builder field one at a time, so a field added to Builder must also be copied
     * here or its value is silently dropped.
     */
    private LoginOptions(Builder builder) {
        this.type = builder.type;
        this.avatarUrl = builder.avatarUrl;
        this.storeKey = builder.storeKey;
        this.maxAge = builder.maxAge;
        this.expireAge = builder.expireAge;
        this.showAvatar = builder.showAvatar;
        this.showName = builder.showName;
        this.showHint = builder.showHint;
        this.allowSkip = builder.allowSkip;
        this.bindTips = builder.bindTips;
        this.allowGuest = builder.allowGuest;
        this.autoLogin = builder.autoLogin;
        this.requireSms = builder.requireSms;
        this.hideAgreement = builder.hideAgreement;
        this.offline = builder.offline;
        this.skipProtocol = builder.skipProtocol;
        this.storeEnabled = builder.storeEnabled;
        this.accountCache = builder.accountCache;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.fromCache = builder.fromCache;
        this.forceRefresh = builder.forceRefresh;
        this.debug = builder.debug;
    }

    /**
     * Sets defaults for a bare type. Avatar, name and hint are shown, skipping is allowed,
     * bindTips is empty, and the other flags it assigns are false.
     */
    protected LoginOptions(int type) {
        this.type = type;

        this.avatarUrl = null;
        this.storeKey = null;

        // Both ages are 604800 here, whereas options built by Builder have ages of 0 unless they
        // are set.
        this.maxAge = 7 * 24 * 3600;
        this.expireAge = 7 * 24 * 3600;
        showAvatar = true;
        showName = true;
        showHint = true;

        this.allowSkip = true;
        // Empty rather than null; getBindTips falls back to the default text in either case.
        this.bindTips = "";

        this.allowGuest = false;
        this.autoLogin = false;
        this.requireSms = false;
        this.hideAgreement = false;
        this.offline = false;
        this.skipProtocol = false;

        this.storeEnabled = false;
        this.accountCache = null;

        this.title = null;
        this.subtitle = null;
        this.fromCache = false;

        this.forceRefresh = false;
        this.debug = false;
    }

    /**
     * Looks the channel up for this type on every call; nothing is cached.
     */
    public int getIconRes(Context context){
        return LoginChannel.getChannel(context,type).iconRes;
    }

    public void loadAvatar(Activity context, String key, View imageView) {
        // The avatar is requested as a square whose side is the avatar icon dimension, in pixels.
        int widthPx = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__icon_avatar);
        int heightPx = widthPx;

        // If the load fails, the view shows the login type's channel icon instead. key is passed
        // through to display unchanged.
        new ImageRequest(avatarUrl, widthPx, heightPx)
                .setErrorResId(LoginChannel.getChannel(context, type).iconRes)
                .display(context, key, imageView);
    }

    /** The icon drawable of the account's login type, shown where its avatar can't be. */
    public int getIconSize(Context context) {
        return LoginChannel.getChannel(context, type).iconRes;
    }

    /** Shows the account's avatar in the view, if the options have one. */
    public void loadIcon(Activity activity, String gameId, View view) {
        // With no avatarUrl nothing is loaded and the view keeps what it showed. Unlike
        // loadAvatar, no error placeholder is set and a different dimension resource sets the
        // size.
        if (!TextUtils.isEmpty(avatarUrl)) {
            int size = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_50);
            new ImageRequest(avatarUrl, size, size).display(activity, gameId, view);
        }
    }

    public String getBindTips(Activity context) {
        // Only type 2 gets a hint, and only while the activity is still alive, so the text lookup
        // never runs on a destroyed activity.
        if (2 == this.type && !ViewUtils.isActivityDestroyed(context)) {
            // An unset or empty bindTips falls back to the default guest bind text resource.
            return TextUtils.isEmpty(bindTips)
                    ? PluginFacade.getText(context, R.string.netease_mpay__login_guest_bind_tips_default)
                    : bindTips;
        }

        // Other types, and a destroyed activity, get null, which callers must handle.
        return null;
    }

    public ArrayList getAccountList() {
        // Returns the cache's own entries list rather than a copy, so changes made through it
        // reach the RuleSet. Returns null when storing is off or no cache is set.
        return (storeEnabled && (accountCache != null)) ? accountCache.entries : null;
    }

    public void saveAccount(final Context context, final String account) {
        // Skips the background task when both values are empty. If only one value is set, both are
        // still passed to the cache.
        if (!TextUtils.isEmpty(storeKey) || !TextUtils.isEmpty(avatarUrl)) {
            // The storage work runs off the calling thread, so saveAccount returns before anything
            // is written, and context and account are held until the task runs.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Storage is opened for the given account, so each account gets its own image
                    // cache.
                    StorageManager2 storage = new StorageManager2(context, account);
                    ImageCache cache = storage.getImageCache();
                    cache.add(storeKey);
                    cache.add(avatarUrl);
                }
            });
        }
    }
}
