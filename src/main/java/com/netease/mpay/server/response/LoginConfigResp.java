/*
 * Holds a flat set of login configuration values as public fields, with no logic of its own.
 * Primitive fields read as false or 0 until they are set. Every reference field, whether a string,
 * a list or a JSON value, reads as null until set, so callers must check those for null.
 */
package com.netease.mpay.server.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginConfigResp extends BaseResponse {

    public String deviceId;

    /**
     * Like every primitive here, count, alpha and timestamp cannot tell an unset value apart from
     * a real 0 or false.
     */
    public int count;
    public int alpha;
    public boolean needVerify;
    public boolean forceUpdate;
    public boolean allowBind;
    public long timestamp;

    public boolean loaded;
    public long startTime;
    public long endTime;
    public long expireTime;

    public String sessionId;
    public long serverTime;

    public int width;
    public int height;
    public int density;

    public String phone;
    public boolean pending;
    public String ticket;

    public boolean hasBoundPhone;
    public String nickname;
    public String versionName;
    public String detailUrl;
    public boolean closeOnBack;
    public boolean openInBrowser;

    public boolean needSms;

    public boolean enabled;

    public String region;

    public boolean hasNotify;

    public long lastSyncTime;

    public int status;
    public int sortIndex;

    public String wechatAppId;

    public boolean hasPassword;
    public long cacheExpire;
    public boolean readOnly;

    public String platformId;
    public boolean showProtocol;

    public String loginToken;
    public boolean isGuest;
    public long sessionTime;

    public String iconUrl;

    public String tag;
    public int rank;
    public boolean selected;

    public boolean enableLog;
    public boolean enableSms;
    public boolean enableQr;
    public boolean enableCard;
    public String qrUrl;
    public String cardUrl;
    public String email;
    public boolean isBindAccount;
    public int bindType;
    public boolean enableAlipay;
    public boolean enableWechat;
    public boolean enableGuest;
    public int maxRetry;
    public int retryCount;
    public long deadline;
    public boolean autoRegister;

    public int priority;
    public boolean isDebug;

    /**
     * These are raw ArrayLists, so the compiler fixes no element type and each reader must cast
     * the elements to what it expects.
     */
    public ArrayList bannerList;
    public ArrayList serverList;
    public ArrayList channelList;
    public ArrayList gameList;

    public String account;

    public boolean clickable;
    public boolean visible;

    public boolean isFirst;
    public boolean isLast;
    public int pageNo;
    public int pageSize;

    public boolean showBanner;

    /**
     * A plain pair of a string key and a string value, with public fields and only the default
     * constructor.
     */
    public static class KeyValuePair2 {
        public String key;
        public String value;
    }

    /** The account's checkstand: pay_style 3 or 4 the third, else pay_style_v2 the second, else the first. */
    public int payStyle;
    public boolean payStyleV2;

    public boolean supportPayment;
    public boolean supportCoupon;
    public boolean supportGift;
    public int sortOrder;

    public boolean isNewUser;

    public boolean realNameRequired;

    public int minVersion;
    public int timeout;
    public boolean showNotice;
    public boolean showGuide;

    /**
     * These org.json values are kept as JSON rather than mapped into fields, so reading them takes
     * opt or get calls.
     */
    public JSONArray itemArray;
    public JSONArray rawArray;
    public JSONArray extraArray;
    public JSONObject extraObject;
}
