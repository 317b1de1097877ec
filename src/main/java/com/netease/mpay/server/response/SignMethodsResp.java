/*
 * Holds a list of signing methods and picks one from it, either by its code or by whether its app
 * is installed. Each SignMethod is Parcelable, so it can be passed between Android components.
 * Static helpers map codes to icon drawables.
 */
package com.netease.mpay.server.response;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.mpay.PackageUtils;
import com.netease.mpay.R;
import com.netease.mpay.server.data.SignMethodType;

import java.util.ArrayList;

public class SignMethodsResp extends BaseResponse {

    /**
     * Starts as an empty list, and both finders also cope with it being set to null.
     */
    public ArrayList<SignMethod> signMethods = new ArrayList<>();

    /**
     * Compares the argument with each method's code field, not its type field, and returns the
     * first match. Null entries are skipped, and null means no match.
     */
    public SignMethod findByType(int type) {
        if (signMethods != null) {
            for (SignMethod s : signMethods) {
                if (s != null && s.code == type) {
                    return s;
                }
            }
        }

        return null;
    }

    /**
     * List order is priority: the first method that needs no package, or whose package is
     * installed, wins. Returns null when none qualifies.
     */
    public SignMethod findAvailable(Activity context) {
        if (signMethods != null) {
            for (SignMethod s : signMethods) {
                if (s != null && (TextUtils.isEmpty(s.packageName) || PackageUtils.checkPackageInstalled(context, s.packageName))) {
                    return s;
                }
            }
        }

        return null;
    }

    public static class SignMethod implements Parcelable {
        public int type;
        public String name;
        public int code;
        public String title;
        public String scheme;
        public String url;
        public boolean enabled;
        public SignMethodType signer;
        public String packageName;

        public SignMethod(int type, String name, int code, String title, String scheme, String url, boolean enabled, SignMethodType signer, String packageName) {
            this.type = type;
            this.name = name;
            this.code = code;
            this.title = title;
            this.scheme = scheme;
            this.url = url;
            this.enabled = enabled;
            this.signer = signer;
            this.packageName = packageName;
        }

        /**
         * Codes 1 to 4 map to drawables; any other code gives -1, which callers must check before
         * using it as a resource id.
         */
        public static int getIconResId(int code) {
            switch (code) {
                case 1:
                    return R.drawable.netease_mpay__img_src_icon_alipay;
                case 2:
                    return R.drawable.netease_mpay__img_src_icon_alipay_scan;
                case 3:
                    return R.drawable.netease_mpay__img_src_icon_wechatpay;
                case 4:
                    return R.drawable.netease_mpay__img_src_icon_wechatpay_scan;
            }
            return -1;
        }

        /**
         * Only codes 1 and 2 are known here, and code 2 gets a different drawable than it does in
         * getIconResId. Other codes give -1.
         */
        public static int getSmallIconResId(int code) {
            switch (code) {
                case 1:
                    return R.drawable.netease_mpay__img_src_icon_alipay;
                case 2:
                    return R.drawable.netease_mpay__img_src_icon_wechatpay;
            }
            return -1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.type);
            dest.writeString(this.name);
            dest.writeInt(this.code);
            dest.writeString(this.title);
            dest.writeString(this.scheme);
            dest.writeString(this.url);
            // The boolean is written as one byte, 1 or 0, and read back as true for any non-zero
            // byte.
            dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
            // A null signer is written as a null string. Otherwise its serialize form is written,
            // which SignMethodType.parse turns back into a signer on read.
            dest.writeString(this.signer != null ? this.signer.serialize() : null);
            dest.writeString(this.packageName);
        }

        public static final Creator<SignMethod> CREATOR = new Creator<SignMethod>() {
            @Override
            public SignMethod createFromParcel(Parcel source) {
                return new SignMethod(source);
            }

            @Override
            public SignMethod[] newArray(int size) {
                return new SignMethod[size];
            }
        };

        /**
         * Reads the fields in the same order that writeToParcel wrote them.
         */
        protected SignMethod(Parcel in) {
            this.type = in.readInt();
            this.name = in.readString();
            this.code = in.readInt();
            this.title = in.readString();
            this.scheme = in.readString();
            this.url = in.readString();
            this.enabled = in.readByte() != 0;
            this.signer = SignMethodType.parse(in.readString());
            this.packageName = in.readString();
        }
    }
}
