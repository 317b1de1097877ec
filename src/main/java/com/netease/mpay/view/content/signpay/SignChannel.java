/*
 * Models one row of the payment-method list shown by SignChannelContent, as one of two kinds. A
 * SignedChannel is a method the user has already signed and may carry a priority flag. An
 * UnsignedChannel is a method that can still be signed and carries a type code, a description and
 * a recommended flag. Each kind answers the abstract getters with its own fixed values, so the
 * list binder can treat every row alike.
 */
package com.netease.mpay.view.content.signpay;

import com.netease.mpay.server.response.SignMethodsResp;

abstract class SignChannel {
    int methodId;
    boolean signed;
    String title;
    String iconUrl;

    /**
     * Note the argument order: the signed flag comes first, then the method id.
     */
    SignChannel(boolean signed, int id, String title, String iconUrl) {
        this.methodId = id;
        this.signed = signed;
        this.title = title;
        this.iconUrl = iconUrl;
    }

    abstract String getDescription();

    abstract int getIconType();

    abstract int getType();

    abstract boolean isPriority();

    abstract boolean isRecommended();

    static class UnsignedChannel extends SignChannel {
        int type;
        String description;
        boolean recommended;

        UnsignedChannel(int id, int type, String title, String iconUrl, String desc, boolean recommended) {
            super(false, id, title, iconUrl);
            this.type = type;
            this.description = desc;
            this.recommended = recommended;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        int getIconType() {
            // The fallback icon resource comes from the type code, not from methodId.
            return SignMethodsResp.SignMethod.getIconResId(type);
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public boolean isRecommended() {
            return recommended;
        }

        @Override
        boolean isPriority() {
            return false;
        }
    }

    static class SignedChannel extends SignChannel {
        boolean priority;

        SignedChannel(int id, String title, String iconUrl, boolean priority) {
            super(true, id, title, iconUrl);
            this.priority = priority;
        }

        @Override
        int getIconType() {
            // Signed rows take their fallback small icon from methodId, because they have no
            // separate type code.
            return SignMethodsResp.SignMethod.getSmallIconResId(methodId);
        }

        @Override
        public boolean isPriority() {
            return priority;
        }

        @Override
        String getDescription() {
            // Null makes the list binder hide the description view, since TextUtils.isEmpty treats
            // null as empty.
            return null;
        }

        @Override
        int getType() {
            // Tapping a signed row opens the options popup instead of calling onSign, so
            // SignChannelContent never passes on this -1.
            return -1;
        }

        @Override
        boolean isRecommended() {
            return false;
        }
    }
}
