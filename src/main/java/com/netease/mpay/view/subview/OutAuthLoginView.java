/*
 * Binds the outside-authorization login panel from the activity layout. On setup it hands the
 * panel's root to the listener for any extra wiring, and it sends debounced clicks on the login
 * button to onLoginClick. The data type is an empty abstract class, so nothing is read from it.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.widget.DebouncedClickListener;

public class OutAuthLoginView extends SubView<OutAuthLoginView.OutAuthLoginData, OutAuthLoginView.OutAuthLoginListener> {

    public OutAuthLoginView(Activity activity, OutAuthLoginData data, OutAuthLoginListener listener){
        super(activity,activity.findViewById(R.id.netease_mpay__out_auth_login),data,listener);
    }

    @Override
    void initView(){
        listener.onOtherClick(rootView);

        rootView.findViewById(R.id.netease_mpay__login).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                listener.onLoginClick();
            }
        }.build());
    }

    public static abstract class OutAuthLoginData{

    }

    public interface OutAuthLoginListener extends MessageListener {
        void onOtherClick(View v);
        void onLoginClick();
    }
}
