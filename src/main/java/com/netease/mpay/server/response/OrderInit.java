/*
 * Holds an initialized payment order with its pay channels, plus helpers that find channels by pay
 * method string and build price, discount, icon and exit-tip text. A channel's extra JSON is
 * parsed into a SubPayInfo whose SubPayMethod entries point back to that channel, and
 * resolveChannel wraps an epay sub method in a MockedEpayChannel that reads from the real channel.
 * Tag getters prune the channel's tag list in place before scanning it, and consumeFlag clears a
 * channel's pending flag on first read. DiscountInfo and getDiscountText consult the PayContext
 * singleton, so their results depend on that shared state.
 */
package com.netease.mpay.server.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.fragment3.data.PayMethodInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInit extends BaseResponse {

    /**
     * Raw list whose elements the lookups below cast to PayChannel, so any other element type
     * fails those casts with ClassCastException.
     */
    public ArrayList payChannels = new ArrayList(); // PayChannel
    public String orderId;
    public String orderName;
    public String productId;
    public String productName;
    public String productDesc;
    public String price;
    public String discountPrice;
    public String currency;
    public int payType;
    public int payMode;
    public String remark;
    public boolean isCoupon;
    public String callbackUrl;

    /**
     * Starts with state 0, which isValid rejects, so getExitTip returns null until the state and
     * channel key are filled in.
     */
    public DiscountInfo discountState = new DiscountInfo();

    /**
     * Prefers a non-empty discountPrice; for price "6" with discountPrice "" or null the result is
     * "6".
     */
    public String getDisplayPrice() {
        return TextUtils.isEmpty(discountPrice) ? price : discountPrice;
    }

    /**
     * True only when the list holds exactly one channel whose payMethod equals the literal here;
     * an empty list returns false before the cast runs.
     */
    public boolean isTiktokOnly() {
        return 1 == payChannels.size() && "tiktokpay_v2".equals(((PayChannel) payChannels.get(0)).payMethod);
    }

    /**
     * A channel that exists but is disabled gives null here, while getChannel returns it.
     */
    public PayChannel getEnabledChannel(String easyChannel) {
        return findEnabledChannel(payChannels, easyChannel);
    }

    public PayChannel getChannel(String easyChannel) {
        return findChannel(payChannels, easyChannel);
    }

    /**
     * Filters the findChannel result on the enabled field, so a null list, a missing method and a
     * disabled channel all give null.
     */
    public static PayChannel findEnabledChannel(List channelList, String channel) {
        PayChannel payChannel = findChannel(channelList, channel);
        return null != payChannel && payChannel.enabled ? payChannel : null;
    }

    /**
     * Linear scan returning the first channel whose payMethod matches, so with duplicate methods
     * the earlier entry wins; TextUtils.equals lets a null channel match only a null payMethod.
     */
    public static PayChannel findChannel(List channelList, String channel) {
        if (channelList == null) {
            return null;
        }

        for (PayChannel payChannel : (List<PayChannel>) channelList) {
            if (TextUtils.equals(channel, payChannel.payMethod)) {
                return payChannel;
            }
        }

        return null;
    }

    /**
     * Goes through consumeFlag, so a second call for the same channel returns false until
     * flagPending is set again; an unknown channel gives false.
     */
    public boolean isChannelFlagSet(String channel) {
        PayChannel payChannel = getChannel(channel);
        if (null != payChannel) {
            return payChannel.consumeFlag();
        }

        return false;
    }

    /**
     * Appends the price text unchanged after the localized unit string taken from resources.
     */
    public static String formatPriceWithUnit(Context context, String price) {
        return PluginFacade.getText(context, R.string.netease_mpay__price_unit_rmb) + price;
    }

    /**
     * Treats the int as tenths: 125 becomes 125 / 10.0 = 12.5, formatted as "12.50", with the
     * decimal separator of the default locale.
     */
    public static String formatPrice(int price) {
        return String.format(Locale.getDefault(), "%.2f", price / 10.0f);
    }

    /**
     * Compares payType with 1, and isTypeTwo compares it with 2, so any other value, including the
     * default 0, matches neither.
     */
    public boolean isTypeOne() {
        return 1 == payType;
    }

    public boolean isTypeTwo() {
        return 2 == payType;
    }

    // Price string times ten, rounded up; 0 when the string is not a number.
    public static int parseTenths(String price) {
        // For "3.25" the product is 32.5, which ceil rounds up to 33; "12.5" gives exactly 125,
        // and the cast then drops the fraction-free double to int.
        try {
            return (int) Math.ceil(Float.parseFloat(price) * 10f);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The no-argument constructor gives an empty list and a false one-step flag, which
     * getSubPayInfo uses as its fallback.
     */
    public static final class SubPayInfo {

        public List subPayMethods = new ArrayList(); //SubPayMethod
        public boolean oneStepPayOpened = false;
        public int state = 0;

        public SubPayInfo() {
        }

        /**
         * True for an empty list or a single entry keyed "normal_pay"; two entries return false
         * even if both use that key.
         */
        public boolean isNormalOnly() {
            return subPayMethods.isEmpty() || (1 == subPayMethods.size() && "normal_pay".equals(((SubPayMethod) subPayMethods.get(0)).key));
        }

        /**
         * Builds one SubPayMethod per JSON object in "sub_pay_method_list", skipping non-object
         * elements, each linked to the given channel. A null object or a missing array returns
         * early, leaving the list empty and oneStepPayOpened false even when the JSON carries that
         * flag.
         */
        public SubPayInfo(PayChannel channel, JSONObject jsonChannel) {
            if (null == jsonChannel) {
                return;
            }
            JSONArray jsonSubPayMethods = jsonChannel.optJSONArray("sub_pay_method_list");
            if (null == jsonSubPayMethods) {
                return;
            }
            for (int i = 0; i < jsonSubPayMethods.length(); i++) {
                JSONObject jsonSubPayMethod = jsonSubPayMethods.optJSONObject(i);
                if (null != jsonSubPayMethod) {
                    SubPayMethod subPayMethod = new SubPayMethod(channel);
                    parseSubPayMethod(jsonSubPayMethod, subPayMethod);
                    subPayMethods.add(subPayMethod);
                }
            }

            oneStepPayOpened = jsonChannel.optBoolean("opened_one_step_pay");
        }

        /**
         * Uses the opt getters, so missing strings become "", a missing "type" becomes 0, and a
         * missing "enabled" becomes false, replacing the field's default of true.
         */
        private static void parseSubPayMethod(JSONObject jsonSubPayMethod, SubPayMethod subPayMethod) {
            subPayMethod.key = jsonSubPayMethod.optString("key");
            subPayMethod.name = jsonSubPayMethod.optString("name");
            subPayMethod.enabled = jsonSubPayMethod.optBoolean("enabled");
            JSONArray jsonDiscountList = jsonSubPayMethod.optJSONArray("discount_desc_list");
            if (null != jsonDiscountList) {
                // Descriptions are appended in array order, and getFirstDiscountDesc reads only
                // index 0.
                for (int j = 0; j < jsonDiscountList.length(); j++) {
                    subPayMethod.discountDescList.add(jsonDiscountList.optString(j));
                }
            }
            subPayMethod.iconUrl = jsonSubPayMethod.optString("icon_url");
            subPayMethod.quickPayId = jsonSubPayMethod.optString("quick_pay_id");
            subPayMethod.description = jsonSubPayMethod.optString("description");
            subPayMethod.payType = jsonSubPayMethod.optInt("type");
            subPayMethod.realPayPrice = jsonSubPayMethod.optString("real_pay_price");
        }
    }

    /**
     * The channel field is the owning channel, which getDisplayDiscount and the "one_step_pay"
     * case of getEpayChannelKey dereference, so it must be non-null before those calls.
     */
    public static final class SubPayMethod {
        public PayChannel channel;

        public String key = "";
        public String name = "";
        public boolean enabled = true;
        public List discountDescList = new ArrayList(); //String
        public String iconUrl = "";
        public String quickPayId = "";
        public String description = "";
        public int payType = 0;
        public String realPayPrice = "";

        public SubPayMethod(PayChannel payChannel) {
            this.channel = payChannel;
        }

        @Override
        public String toString() {
            return key + " " + name + " " + discountDescList;
        }

        public boolean isTypeTwo() {
            return SubPayTypes.isTypeTwo(payType);
        }

        /**
         * The key is non-null after parsing because optString does not return null, which this
         * switch needs; the two balance keys pick an icon by enabled, and unknown keys share the
         * "quickPay" drawable.
         */
        public int getIconResId() {
            switch (key) {
                case "quickPay":
                    return R.drawable.netease_mpay__img_pay_v3_default;

                case "newQuickPay":
                    return R.drawable.netease_mpay__img_pay_v3_bankcard;

                case "normal_pay":
                    return R.drawable.netease_mpay__img_pay_v3_normal_payment;

                case "one_step_pay":
                    return R.drawable.netease_mpay__img_pay_v3_password_free;

                case "balance":
                case "balanceCombinePay":
                    return enabled ? R.drawable.netease_mpay__img_pay_v3_balance : R.drawable.netease_mpay__img_pay_v3_balance_disable;

                case "bindAccountPay":
                    return R.drawable.netease_mpay__img_pay_v3_change_bind;

                default:
                    return R.drawable.netease_mpay__img_pay_v3_default;
            }
        }

        /**
         * This method and getBindDescription split description by key: a "bindAccountPay" entry
         * exposes it only through getBindDescription, and every other key only through this
         * method.
         */
        public String getDescriptionText() {
            return "bindAccountPay".equals(key) ? "" : description;
        }


        public String getBindDescription() {
            return "bindAccountPay".equals(key) ? description : "";
        }

        /**
         * Returns "" for a disabled entry or an empty list; otherwise it returns the first
         * description, cast from the raw list.
         */
        public String getFirstDiscountDesc() {
            if (!enabled) {
                return "";
            }

            if (discountDescList.isEmpty()) {
                return "";

            } else {
                return (String) discountDescList.get(0);
            }
        }

        /**
         * Takes the first non-empty source in order: the owner's "game_custom_discount" tag, its
         * "discount" tag, then this entry's first description. Each tag getter prunes the owner's
         * tag list in place and is evaluated twice here.
         */
        public String getDisplayDiscount() {
            if (!enabled) {
                return "";
            }

            if (!TextUtils.isEmpty(channel.getCustomDiscount())) {
                return channel.getCustomDiscount();
            }

            if (!TextUtils.isEmpty(channel.getDiscountDescFromTags())) {
                return channel.getDiscountDescFromTags();
            }

            if (!TextUtils.isEmpty(getFirstDiscountDesc())) {
                return getFirstDiscountDesc();
            }

            return "";
        }

        public String getRealPayPrice() {
            return realPayPrice;
        }

        /**
         * Builds a key string from the sub method key; "one_step_pay" depends on the owner's
         * one-step flag, and unknown keys are prefixed, so key "x" gives "epay_x".
         */
        public String getEpayChannelKey() {
            switch (key) {
                case "one_step_pay":
                    return channel.getSubPayInfo().oneStepPayOpened ? "epay_password_free_on" : "epay_password_free_off";

                case "balanceCombinePay":
                    return "epay_balance_bind";

                case "balance":
                    return "epay_balance_unbind";

                case "quickPay":
                    return "epay_bankcard";

                case "newQuickPay":
                    return "epay_other";

                case "normal_pay":
                    return "epay_normal_pay";

                case "bindAccountPay":
                    return "epay_change";

                default:
                    return "epay_" + key;
            }
        }

        /**
         * Only the value 2 matches, so the default payType of 0 is not type two.
         */
        public static abstract class SubPayTypes {
            public static boolean isTypeTwo(int type) {
                return type == 2;
            }
        }
    }

    /**
     * Tag lookups match on key and return desc, and removeInvalidTags drops any tag whose key or
     * desc is empty.
     */
    public static final class ChannelTag {
        public String key = "";
        public String imgUrl;
        public String desc;
    }

    public static class PayChannel implements Parcelable {
        /**
         * A default-constructed instance: payMethod "", enabled false and tags null, so tag
         * getters return "" and getIconResId returns the fallback drawable.
         */
        public static final PayChannel EMPTY = new PayChannel();

        /**
         * Rebuilds a channel through the Parcel constructor, which must read values in the same
         * order writeToParcel writes them.
         */
        public static final Creator<PayChannel> CREATOR = new Creator<PayChannel>() {
            @Override
            public PayChannel createFromParcel(Parcel source) {
                return new PayChannel(source);
            }

            @Override
            public PayChannel[] newArray(int size) {
                return new PayChannel[size];
            }
        };

        public String payMethod = "";
        public String name;
        public String subtitle;
        public String discountText;
        public boolean enabled;
        public String iconUrl;
        public String defaultDesc;
        public String discountDesc;
        public String customDiscount;
        public long bonusAmount;
        public String bonusUnit;
        public String remark;
        public int balance;
        public String amountOptionsJson;
        public String extraInfo;
        public String channelExtra;
        public boolean isDefault;
        /**
         * A one-shot marker cleared by consumeFlag; isRecommended reads it without clearing it.
         */
        public boolean flagPending;
        public boolean isSelected = false;
        /**
         * Raw list of ChannelTag that the tag getters prune in place, so it must support
         * Iterator.remove.
         */
        public List tags; // ChannelTag

        private JSONObject extraJson; //Hold original json for sub-channel purpose.
        /**
         * Null until getSubPayInfo or parseJson runs: parseJson replaces it, and getSubPayInfo
         * creates an empty one.
         */
        private SubPayInfo subPayInfo;

        public SubPayInfo getSubPayInfo() {
            if (null == subPayInfo) {
                subPayInfo = new SubPayInfo();
            }

            return subPayInfo;
        }

        /**
         * A disabled channel shows nothing; when PayContext reports channel type 3 a non-empty
         * custom discount tag wins, otherwise the subtitle is used, and "" when it is empty too.
         */
        public String getDiscountText() {
            if (!enabled) {
                return "";
            }

            if (PayContext.getInstance().getPayChannelType() == 3 &&
                    !TextUtils.isEmpty(getCustomDiscount())) {
                return getCustomDiscount();
            }

            if (!TextUtils.isEmpty(getSubtitleText())) {
                return getSubtitleText();
            }

            return "";
        }

        /**
         * Pruning first means a matched "discount" tag always has a non-empty desc; only the first
         * such tag counts, and "" means none.
         */
        public String getDiscountDescFromTags() {
            removeInvalidTags();
            if (null == tags) {
                return "";
            }

            String discountDescFromTag = "";
            for (Iterator it = tags.iterator(); it.hasNext(); ) {
                ChannelTag channelTag = (ChannelTag) it.next();
                if (TextUtils.equals(channelTag.key, "discount")) {
                    discountDescFromTag = channelTag.desc;
                    break;
                }
            }

            return null != discountDescFromTag ? discountDescFromTag : "";
        }

        public String getCustomDiscount() {
            removeInvalidTags();

            if (null == tags) {
                return "";
            }

            String discountDescFromTag = "";
            for (Iterator it = tags.iterator(); it.hasNext(); ) {
                ChannelTag channelTag = (ChannelTag) it.next();
                if (TextUtils.equals(channelTag.key, "game_custom_discount")) {
                    discountDescFromTag = channelTag.desc;
                    break;
                }
            }

            return null != discountDescFromTag ? discountDescFromTag : "";
        }

        public String getName() {
            return TextUtils.isEmpty(name) ? "" : name;
        }

        public String getSubtitleText() {
            return TextUtils.isEmpty(subtitle) ? "" : subtitle;
        }

        /**
         * Needs a non-negative amount and a non-empty unit: 5 with unit "pt" gives "+5pt", 0 still
         * gives "+0pt", and -1 gives "".
         */
        public String getBonusText() {
            return bonusAmount >= 0 && !TextUtils.isEmpty(bonusUnit) ? "+" + bonusAmount + bonusUnit : "";
        }

        /**
         * Uses discountDesc when non-empty, else defaultDesc, which may itself be null;
         * isBalanceShortfall parses this value.
         */
        public String getPrice() {
            return TextUtils.isEmpty(discountDesc) ? defaultDesc : discountDesc;
        }

        public String getRemark() {
            return TextUtils.isEmpty(remark) ? "" : remark;
        }

        /**
         * Returns the desc of the first tag keyed "recommend" after pruning, or "" when none
         * exists or tags is null.
         */
        public String getRecommendDesc() {
            removeInvalidTags();
            if (null == tags) {
                return "";
            }

            String recommendDescFromTag = "";
            for (Iterator it = tags.iterator(); it.hasNext(); ) {
                ChannelTag channelTag = (ChannelTag) it.next();
                if (TextUtils.equals(channelTag.key, "recommend")) {
                    recommendDescFromTag = channelTag.desc;
                    break;
                }
            }

            return null != recommendDescFromTag ? recommendDescFromTag : "";
        }

        /**
         * Parses amountOptionsJson as an array of ints; a null or malformed string, an empty
         * array, or any element getInt cannot convert returns the fixed default list, so a partial
         * array is never returned.
         */
        public int[] getAmountOptions() {
            try {
                JSONArray jsonList = new JSONArray(amountOptionsJson);
                int size = jsonList.length();
                if (size > 0) {
                    int[] result = new int[size];
                    for (int i = 0; i < result.length; i++) {
                        result[i] = jsonList.getInt(i);
                    }
                    return result;
                }

            } catch (JSONException e) {
                Logger2.logException(e);

            } catch (NullPointerException e) {
                Logger2.logException(e);
            }
            return new int[]{10, 20, 30, 50, 100, 200, 300, 500};
        }

        /**
         * Starts from a fallback drawable that unknown methods keep; payMethod must be non-null
         * for this switch, which the field default and the Parcel constructor's "" fallback keep
         * true.
         */
        public int getIconResId() {
            int resId = R.drawable.netease_mpay__ic_usercenter_default;
            switch (payMethod) {
                case "weixinpay":
                    resId = R.drawable.netease_mpay__img_src_pay_method_wxpay;
                    break;

                case "weixinpayqr":
                    resId = R.drawable.netease_mpay__img_src_pay_method_wxpayqr;
                    break;

                case "alipay":
                    resId = R.drawable.netease_mpay__img_src_pay_method_alipay;
                    break;

                case "alipayqr":
                    resId = R.drawable.netease_mpay__img_src_pay_method_alipayqr;
                    break;

                case "tiktokpay_v2":
                    resId = R.drawable.netease_mpay__img_src_pay_method_douyinpay;
                    break;

                case "douyinpay":
                    resId = R.drawable.netease_mpay__img_src_pay_method_douyinpay;
                    break;

                case "huabei":
                    resId = R.drawable.netease_mpay__img_src_pay_method_antcredit;
                    break;

                case "douyinpayqr":
                    resId = R.drawable.netease_mpay__img_src_pay_method_douyinpayqr;
                    break;

                case "bankcard":
                    resId = R.drawable.netease_mpay__img_src_pay_method_bankcard;
                    break;

                case "tenpay":
                    resId = R.drawable.netease_mpay__img_src_pay_method_tenpay;
                    break;

                case "mobilecard":
                    resId = R.drawable.netease_mpay__img_src_pay_method_mcard;
                    break;

                case "epay":
                    resId = R.drawable.netease_mpay__img_src_pay_method_epay;
                    break;

                case "ecard":
                    resId = R.drawable.netease_mpay__img_src_pay_method_account_balance;
                    break;

                case "yunshanfu":
                    resId = R.drawable.netease_mpay__img_src_pay_method_quickpass;
                    break;

                default:
            }
            return resId;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isRecommended() {
            return this.flagPending;
        }

        /**
         * Only "ecard" channels count: balance 32 against price "3.25", which parseTenths turns
         * into 33, is a shortfall, while an unparseable price gives 0, so only a negative balance
         * is short.
         */
        public boolean isBalanceShortfall() {
            return "ecard".equals(payMethod) && balance < parseTenths(getPrice());
        }

        @Override
        public String toString() {
            return payMethod + " " + name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The field order here is the wire format, and the Parcel constructor reads in exactly
         * this order, so a new field must go at the same position in both. Booleans are written as
         * bytes, tags and extraJson as JSON strings, and subPayInfo is not written but rebuilt
         * from extraJson on read.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(payMethod);
            dest.writeString(name);
            dest.writeString(subtitle);
            dest.writeString(discountText);
            dest.writeByte(enabled ? (byte) 1 : (byte) 0);
            dest.writeString(iconUrl);
            dest.writeString(defaultDesc);
            dest.writeString(discountDesc);
            dest.writeString(customDiscount);
            dest.writeString(remark);
            dest.writeInt(balance);
            dest.writeString(amountOptionsJson);
            dest.writeString(extraInfo);
            dest.writeString(channelExtra);
            dest.writeByte(isDefault ? (byte) 1 : (byte) 0);
            dest.writeByte(flagPending ? (byte) 1 : (byte) 0);
            // Keyless tags are dropped, and putOpt omits a null imgUrl or desc, which parseTags
            // then restores as "".
            dest.writeString(toJsonString(tags));
            dest.writeString(null == extraJson ? null : extraJson.toString());
            dest.writeByte(isSelected ? (byte) 1 : (byte) 0);
            dest.writeLong(bonusAmount);
            dest.writeString(bonusUnit);
        }

        /**
         * payMethod falls back to "" for the icon switch; a non-empty extra JSON string goes
         * through parseJson to rebuild subPayInfo, and a parse failure is only logged, leaving
         * subPayInfo null for getSubPayInfo to replace with an empty one.
         */
        protected PayChannel(Parcel in) {
            payMethod = readStringOrDefault(in, "");
            name = in.readString();
            subtitle = in.readString();
            discountText = in.readString();
            this.enabled = in.readByte() != 0;
            iconUrl = in.readString();
            defaultDesc = in.readString();
            discountDesc = in.readString();
            customDiscount = in.readString();
            remark = in.readString();
            balance = in.readInt();
            amountOptionsJson = in.readString();
            extraInfo = in.readString();
            channelExtra = in.readString();
            isDefault = in.readByte() != 0;
            flagPending = in.readByte() != 0;
            tags = parseTags(in.readString());
            String extraJsonStr = in.readString();
            if (!TextUtils.isEmpty(extraJsonStr)) {
                try {
                    parseJson(new JSONObject(extraJsonStr));
                } catch (JSONException e) {
                    Logger2.logException(e);
                }
            }

            isSelected = in.readByte() != 0;
            bonusAmount = in.readLong();
            bonusUnit = in.readString();
        }

        private static String readStringOrDefault(Parcel in, String defaultValue) {
            String string = in.readString();
            return null != string ? string : defaultValue;
        }

        public PayChannel() {
        }

        // Returns the pending flag once and clears it.
        public boolean consumeFlag() {
            if (flagPending) {
                flagPending = false;
                return true;
            }

            return false;
        }

        /**
         * Keeps the object for writeToParcel and builds a fresh SubPayInfo whose entries point
         * back to this channel, discarding earlier sub methods; a null object yields an empty
         * SubPayInfo.
         */
        public void parseJson(JSONObject obj) {
            extraJson = obj;
            subPayInfo = new SubPayInfo(this, extraJson);
        }

        /**
         * Linear scan for the first key match; getSubPayInfo guarantees a list, so a channel that
         * was never parsed returns null instead of failing.
         */
        public SubPayMethod findSubPayMethod(String key) {
            List subPayMethodList = getSubPayInfo().subPayMethods;
            for (int i = 0; i < subPayMethodList.size(); i++) {
                SubPayMethod subPayMethod = (SubPayMethod) subPayMethodList.get(i);
                if (TextUtils.equals(subPayMethod.key, key)) {
                    return subPayMethod;
                }
            }
            return null;
        }

        /**
         * Removes null tags and tags with an empty key or desc through the iterator, changing tags
         * in place; each tag getter calls this before scanning.
         */
        private void removeInvalidTags() {
            if (null == tags) {
                return;
            }

            for (Iterator it = tags.iterator(); it.hasNext(); ) {
                ChannelTag tag = (ChannelTag) it.next();
                if (null == tag || TextUtils.isEmpty(tag.key) || TextUtils.isEmpty(tag.desc)) {
                    it.remove();
                }
            }
        }

        /**
         * A null or empty list becomes "[]", and entries that are null or have no key are skipped.
         */
        private String toJsonString(List tagList) {
            JSONArray jsonArray = new JSONArray();

            if (null == tagList || tagList.isEmpty()) {
                return jsonArray.toString();
            }

            for (Iterator it = tagList.iterator(); it.hasNext(); ) {
                ChannelTag channelTag = (ChannelTag) it.next();

                if (null == channelTag || TextUtils.isEmpty(channelTag.key)) {
                    continue;
                }

                try {
                    JSONObject channelTagJson = new JSONObject();
                    channelTagJson.putOpt("key", channelTag.key);
                    channelTagJson.putOpt("img_url", channelTag.imgUrl);
                    channelTagJson.putOpt("desc", channelTag.desc);
                    jsonArray.put(channelTagJson);

                } catch (JSONException e) {
                    Logger2.logException(e);
                }
            }

            return jsonArray.toString();
        }

        /**
         * Reverses toJsonString: empty input gives an empty list, non-object or keyless entries
         * are skipped, missing fields default to "", and malformed JSON is logged and gives an
         * empty list.
         */
        private List parseTags(String tagJson) {
            List result = new ArrayList();
            if (TextUtils.isEmpty(tagJson)) {
                return result;
            }

            try {
                JSONArray jsonTags = new JSONArray(tagJson);
                for (int i = 0; i < jsonTags.length(); i++) {
                    JSONObject jsonTag = jsonTags.optJSONObject(i);
                    if (null == jsonTag) {
                        continue;
                    }
                    String tagKey = jsonTag.optString("key", "");
                    if (TextUtils.isEmpty(tagKey)) {
                        continue;
                    }
                    ChannelTag channelTag = new ChannelTag();
                    channelTag.key = tagKey;
                    channelTag.imgUrl = jsonTag.optString("img_url", "");
                    channelTag.desc = jsonTag.optString("desc", "");
                    result.add(channelTag);
                }
            } catch (JSONException e) {
                Logger2.logException(e);
            }
            return result;
        }
    }

    /**
     * Presents one epay sub method as a channel with payMethod "epay" whose owner is realChannel;
     * its other own fields keep their constructor defaults, so the getters below read from
     * realChannel or subPayMethod, and the inherited writeToParcel writes only this object's own
     * fields.
     */
    public static final class MockedEpayChannel extends PayChannel {
        public final SubPayMethod subPayMethod;
        public PayChannel realChannel;

        public MockedEpayChannel(SubPayMethod subPayMethod) {
            this.payMethod = "epay";
            this.realChannel = subPayMethod.channel;
            this.subPayMethod = subPayMethod;
        }

        @Override
        public String getBonusText() {
            return realChannel.getBonusText();
        }

        @Override
        public String getName() {
            return realChannel.getName();
        }

        @Override
        public String getDiscountText() {
            return subPayMethod.getDisplayDiscount();
        }

        /**
         * Applies the PayChannel.getPrice rule to realChannel's fields, since this object's own
         * price fields are unset.
         */
        @Override
        public String getPrice() {
            return TextUtils.isEmpty(realChannel.discountDesc) ?
                    realChannel.defaultDesc : realChannel.discountDesc;
        }

        @Override
        public String getRemark() {
            // The remark slot shows the sub method's real pay price string.
            return subPayMethod.getRealPayPrice();
        }

        /**
         * Enabled only when both the sub method and the real channel are enabled.
         */
        @Override
        public boolean isEnabled() {
            if (!subPayMethod.enabled) {
                return false;
            }

            return realChannel.enabled;
        }

        /**
         * Recommended only for an opened "one_step_pay" sub method whose real channel still has
         * flagPending set; the flag is read but not consumed.
         */
        @Override
        public boolean isRecommended() {
            if (!"one_step_pay".equals(subPayMethod.key)) {
                return false;
            }
            if (!realChannel.getSubPayInfo().oneStepPayOpened) {
                return false;
            }

            return realChannel.flagPending;
        }

        @Override
        public String toString() {
            return super.toString() + " / " + subPayMethod;
        }
    }

    /**
     * State 1 carries its own tip text, state 2 builds the text from the named channel, and
     * isValid treats every other state as unavailable.
     */
    public static final class DiscountInfo {

        public String channelKey = "";
        public String discountTip = "";
        public int state = 0;

        public DiscountInfo() {
        }

        /**
         * For state 2 the channel name comes from the PayContext lookup of channelKey and is ""
         * when that lookup finds nothing; other states return "".
         */
        public String getDiscountTip(Context context) {
            if (isTypeOne()) {
                return discountTip;
            }

            if (isTypeTwo()) {
                String channelName = "";

                final PayChannel exitChannel = PayContext.getInstance().getPayChannel(channelKey);
                if (null != exitChannel) {
                    channelName = exitChannel.name;
                }

                return PluginFacade.getFormattedText(context, R.string.netease_mpay__pay_confirm_exit_discount_tip2, channelName);
            }

            return "";
        }

        /**
         * State 1 selects the discount wording here and in getExitTip; every other state,
         * including 0, gets the alternative string.
         */
        public String getButtonText(Context context) {
            return isTypeOne() ? PluginFacade.getText(context, R.string.netease_mpay__use_discount)
                    : PluginFacade.getText(context, R.string.netease_mpay__continue_pay2);
        }

        public String getExitTip(Context context) {
            return isTypeOne() ? PluginFacade.getText(context, R.string.netease_mpay__pay_confirm_exit_tip)
                    : PluginFacade.getText(context, R.string.netease_mpay__pay_confirm_exit_tip2);
        }

        public boolean isTypeOne() {
            return state == 1;
        }

        public boolean isTypeTwo() {
            return state == 2;
        }

        public boolean isAvailable() {
            return isValid(this);
        }

        /**
         * Checks in order and stops at the first failure: state must be 1 or 2, a state-1 entry
         * needs a non-empty tip, and channelKey must be non-empty and resolve to a channel through
         * PayContext.
         */
        public static boolean isValid(DiscountInfo discountInfo) {
            if (null == discountInfo) {
                return false;
            }

            if (!discountInfo.isTypeOne() && !discountInfo.isTypeTwo()) {
                return false;
            }

            if (discountInfo.isTypeOne() && TextUtils.isEmpty(discountInfo.discountTip)) {
                return false;
            }

            if (TextUtils.isEmpty(discountInfo.channelKey)) {
                return false;
            }

            PayChannel channel = PayContext.getInstance().getPayChannel(discountInfo.channelKey);
            if (null == channel) {
                return false;
            }

            return true;
        }
    }

    /**
     * Returns null for an unknown method; for "epay" with a sub method keyed by
     * payMethodInfo.value it builds a new MockedEpayChannel on each call, otherwise it returns the
     * stored channel. payMethodInfo must be non-null.
     */
    public PayChannel resolveChannel(PayMethodInfo payMethodInfo) {
        PayChannel channel = getChannel(payMethodInfo.method);
        if (null == channel) {
            return null;
        }

        if ("epay".equals(payMethodInfo.method)) {
            SubPayMethod subPayMethod = channel.findSubPayMethod(payMethodInfo.value);
            if (null != subPayMethod) {
                return new MockedEpayChannel(subPayMethod);
            }
        }
        return channel;
    }

    /**
     * Returns null when discountInfo is missing or fails isValid; otherwise it returns the
     * state-dependent text from getDiscountTip.
     */
    public static String getExitTip(Context context, DiscountInfo discountInfo) {
        if (null == discountInfo) {
            return null;

        } else if (!discountInfo.isAvailable()) {
            return null;
        }

        return discountInfo.getDiscountTip(context);
    }

    /**
     * Returns null for a null channel, an "ecard" channel, an empty name or empty discount text.
     * getName and getDiscountText dispatch dynamically, so a MockedEpayChannel supplies the real
     * channel's name and the sub method's discount.
     */
    public static String getExitDiscountTip(Context context, PayChannel channel) {
        if (null == channel) {
            return null;
        }

        if ("ecard".equals(channel.payMethod)) {
            return null;
        }

        String channelName = channel.getName();
        if (TextUtils.isEmpty(channelName)) {
            return null;
        }

        String discountText = channel.getDiscountText();
        if (TextUtils.isEmpty(discountText)) {
            return null;
        }

        // Removes a single trailing ideographic full stop, so "text。" becomes "text" before it
        // goes into the template.
        if (discountText.endsWith("。")) {
            discountText = discountText.substring(0, discountText.length() - 1);
        }

        return PluginFacade.getFormattedText(context, R.string.netease_mpay__pay_confirm_exit_discount_tip,
                channelName, discountText);
    }
}
