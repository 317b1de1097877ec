/*
 * Sets up a phone number form section: an optional country zone picker, the number editor with a
 * delete button, and an optional one-key button. The area code starts from the parsed initial
 * number and then follows picks in the zone popup, which writes areaCode directly. getPhoneNumber
 * joins that code with the editor text. zoneDirty gates opening the popup: clear turns it off and
 * markChanged turns it back on. Subclasses supply the zone list, hint, one-key action and
 * area-code handling, and setZoneListShown tells them when the popup state changes.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.R;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

public abstract class PhoneInputController {

    final private Activity activity;
    private DropListWindow zoneSelector;
    final TextInputHelper input;

    // 为true时才允许切换区号列表的显隐状态
    private boolean zoneDirty;

    // 初始化使用传入号码中的区号，之后跟着zoneList的选择
    String areaCode;

    public PhoneInputController(Activity activity,
                                View rootView,
                                String initialPlainNumber,
                                boolean shouldOfferOneKey) {
        this.activity = activity;
        zoneSelector = null;

        // Splits the initial text into a country code and a local number; both parts are used
        // below.
        AccountUtils.PhoneNumber phoneInfo = AccountUtils.parsePhone(initialPlainNumber);
        areaCode = phoneInfo.countryCode;
        zoneDirty = true;

        final View phoneAreaView;
        final TextView phoneAreaText;

        final ArrayList list = getZoneList();
        // zoneList为空时不显示区号菜单
        View zoneContainer = rootView.findViewById(R.id.netease_mpay__mobile_international_area_zone);
        // With no zones, the zone view is hidden and areaCode keeps whatever was parsed, possibly
        // empty. With zones, an empty code falls back to "86".
        if (list != null && list.size() >= 1) {

            if (TextUtils.isEmpty(areaCode)) {
                areaCode = "86";
            }

            // zones can not be empty
            zoneContainer.setVisibility(View.VISIBLE);
            phoneAreaView = zoneContainer;
            phoneAreaText = (TextView) phoneAreaView.findViewById(R.id.netease_mpay__mobile_area_zone);

            phoneAreaText.setText(AccountUtils.buildCountryCode(areaCode));
            final View selector = phoneAreaView.findViewById(R.id.netease_mpay__mobile_area_zone_selector);
            // The popup shows at most 5 rows, is anchored to rootView, and gets phoneAreaText as
            // the label to update on selection.
            zoneSelector = new ZonePopupAdapter(
                    this,
                    list,
                    R.layout.netease_mpay__popup_country_zone_list,
                    R.id.netease_mpay__mobile_zone_list,
                    R.layout.netease_mpay__login_phone_list_item,
                    R.dimen.netease_mpay__list_item_02_height,
                    R.dimen.netease_mpay__line_05_height,
                    5,
                    R.dimen.netease_mpay__list_phone_width,
                    rootView, R.dimen.netease_mpay__space_0,
                    phoneAreaText
            );
            phoneAreaView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (zoneSelector != null) {
                        toggleZoneList(true);
                    }
                }
            });
            // Returns false so the click listener still receives the events; this handler only
            // mirrors the pressed state onto the selector view.
            phoneAreaView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int actionType = MotionEventCompat.getActionMasked(event);
                    switch (actionType) {
                        case MotionEvent.ACTION_DOWN:
                            selector.setPressed(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            selector.setPressed(false);
                            break;
                    }
                    return false;
                }
            });
        }
        else {
            zoneContainer.setVisibility(View.GONE);
        }

        ViewUtils.SingleClickListener clearPhoneListener = new ViewUtils.SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The delete button hands the joined area code and current editor text to
                // setAreaCode.
                setAreaCode(getPhoneNumber());
            }
        };
        EditText editText = (EditText)rootView.findViewById(R.id.netease_mpay__mobile_editor);
        input = new TextInputHelper(
                editText, rootView.findViewById(R.id.netease_mpay__delete), clearPhoneListener) {

            @Override
            public String normalize(String input) {
                // 去除前后空格和中间空格
                return input.trim().replace(" ", "");
            }
        };

        // The hint always comes from the subclass, and the editor text is set only when the parsed
        // number is not empty.
        input.setHint(getInitialPhone());
        if (!TextUtils.isEmpty(phoneInfo.number)) {
            input.setText(phoneInfo.number);
        }

        // onekey
        View onekey_divider = rootView.findViewById(R.id.netease_mpay__one_pass_divider);
        View onekey_button = rootView.findViewById(R.id.netease_mpay__one_pass_button);
        // Divider, button and click handler are all tied to the same flag, so the one-key entry is
        // either fully present or fully hidden.
        if (shouldOfferOneKey) {
            onekey_divider.setVisibility(View.VISIBLE);
            onekey_button.setVisibility(View.VISIBLE);
            onekey_button.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View widget) {
                    onOneKeyClick();
                }
            }.build());
        }
        else {
            onekey_divider.setVisibility(View.GONE);
            onekey_button.setVisibility(View.GONE);
        }
    }


    public String getPhoneNumber() {
        return AccountUtils.joinPhone(areaCode, input.getText());
    }


    // 把区号列表重新标记为可切换
    public void markChanged() {
        zoneDirty = true;
    }

    /**
     * With intend true, the popup opens only when zoneDirty is set, and setZoneListShown(false)
     * runs once the popup reports it is shown, or at once if it already is. With intend false, the
     * popup is dismissed if open, and setZoneListShown(true) runs only while zoneDirty is set.
     */
    public void toggleZoneList(boolean intend) {
        if (zoneSelector == null) {
            return;
        }
        if (intend) {
            if (!zoneDirty) {
                return;
            }
            if (!zoneSelector.isShowing()) {
                zoneSelector.show(activity, new DropListWindow.ShownCallback() {
                    @Override
                    public void onShown() {
                        setZoneListShown(false);
                    }
                });
            } else {
                setZoneListShown(false);
            }
        } else {
            if (zoneSelector.isShowing()) {
                zoneSelector.dismiss();
            }
            if (zoneDirty) {
                setZoneListShown(true);
            }
        }
    }

    public void clear() {
        // Runs before zoneDirty is cleared, so setZoneListShown(true) still fires for this close.
        // After that, toggleZoneList(true) is ignored until markChanged.
        toggleZoneList(false);
        // 隐藏键盘并清除标志
        ViewUtils.hideSoftInput(activity);
        zoneDirty = false;
    }


    /**
     * True when the parsed string has no local number part, even if it carries a country code.
     */
    public static boolean isPhoneEmpty(String country_code_and_phone) {
        AccountUtils.PhoneNumber phone = AccountUtils.parsePhone(country_code_and_phone);
        return TextUtils.isEmpty(phone.number);
    }


    abstract public void setZoneListShown(boolean intend);

    abstract public ArrayList getZoneList();

    abstract public void setAreaCode(String number);

    abstract public String getInitialPhone();

    abstract public void onOneKeyClick();
}
