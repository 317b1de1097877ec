package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.widget.AgeTips;

/**
 * The mobile-number entry of the captcha login: the number page of MobileLoginView, without the
 * one-pass number and the rules.
 */
public class Mobile2LoginView extends MobileLoginView {

    public interface Callback extends MobileLoginView.Callback {
    }

    public Mobile2LoginView(Activity activity, Builder builder, Callback callback, AgeTips.AgeTipsConfig ageTipsConfig) {
        super(activity, builder, callback, ageTipsConfig);
    }
}
