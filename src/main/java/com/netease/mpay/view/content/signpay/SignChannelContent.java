/*
 * Builds the list screen of payment methods. It lists the signed methods first and then the
 * unsigned methods that are not already signed. showChannels refills one list in place; that list
 * is shared with a ListAdapter, which is created on the first call and only notified on later
 * calls. Tapping an unsigned row calls onSign at once. Tapping a signed row opens a popup over the
 * row with set-priority, unsign and dismiss options. The priority label and the set-priority
 * option appear only when two or more methods are signed.
 */
package com.netease.mpay.view.content.signpay;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.task.pay.SignMethodsTask;
import com.netease.mpay.view.content.BaseContent;
import com.netease.mpay.view.content.ContentListener;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ListAdapter;
import com.netease.mpay.widget.ListAdapter.ItemBinder;

import java.util.ArrayList;

public class SignChannelContent extends BaseContent {
    /**
     * The host implements these callbacks; every user action on this screen is passed on through
     * them rather than handled here.
     */
    public interface SignChannelCallback extends ContentListener {
        boolean isSignEnabled();

        void onSetPriority(int methodId); // 设置优先

        void onUnsign(int methodId); // 解约

        void onSign(int type); // 签约支付

        void loadIcon(ImageView view, String url, int defResId, int sizePixels);
    }

    public SignChannelContent(Activity activity, SignChannelCallback listener) {
        super(activity, null, listener, R.layout.netease_mpay__sign_channel);
    }

    /**
     * Counts signed rows only until the second one is found; for example, [signed, unsigned,
     * signed] returns true at the third element. A null list, or one with zero or one signed row,
     * returns false.
     */
    private boolean hasMultipleSigned() {
        if (channelList == null) {
            return false;
        }
        boolean hasSigned = false;
        for (SignChannel channel : (ArrayList<SignChannel>) channelList) {
            if (channel != null && channel.signed) {
                if (hasSigned) {
                    return true;
                }
                hasSigned = true;
            }
        }
        return false;
    }

    @Override
    protected void bindViews() {
        // The back button is shown only when the listener exists and reports that signing is
        // enabled.
        backButton.setVisibility((listener != null && ((SignChannelCallback) listener).isSignEnabled()) ?  View.VISIBLE : View.GONE);
    }

    public void showChannels(SignMethodsTask.SignMethodsHolder holderData) {
        // The list is created once and then reused, because the adapter keeps a reference to this
        // same object; fillChannels clears and refills it in place, so notifyDataSetChanged sees
        // the new rows.
        if (channelList == null) {
            channelList = new ArrayList();
        }
        // holderData must not be null, because both responses are read from it directly.
        fillChannels(channelList, holderData.signPayResp, holderData.signMethodsResp);
        // The adapter and binder are built only on the first call; later calls just refresh the
        // rows that are already bound.
        if (adapter != null) {
            adapter.getAdapter().notifyDataSetChanged();
        } else {
            ListView listView = activity.findViewById(R.id.netease_mpay__sign_pay_list);
            ItemBinder itemBinder = new ItemBinder() {
                @Override
                public void bind(View itemView, Object itemData, int position) {
                    bindItem(itemView, (SignChannel) itemData, position);
                }

                public void bindItem(View itemView, SignChannel item, int position) {
                    // The icon is loaded from the row's URL, with the resource from getIconType as
                    // the fallback.
                    ImageView iconView = itemView.findViewById(R.id.netease_mpay__channel_icon);
                    ((SignChannelCallback) listener).loadIcon(iconView, item.iconUrl,
                            item.getIconType(),
                            activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22));
                    TextView nameView = itemView.findViewById(R.id.netease_mpay__channel_title);
                    nameView.setText(item.title);
                    TextView descView = itemView.findViewById(R.id.netease_mpay__channel_description);
                    String desc = item.getDescription();
                    // Signed rows always return null here, so their description line is hidden.
                    if (TextUtils.isEmpty(desc)) {
                        descView.setVisibility(View.GONE);
                    } else {
                        descView.setText(desc);
                        descView.setVisibility(View.VISIBLE);
                    }
                    itemView.findViewById(R.id.netease_mpay__label_recommend).setVisibility(item.isRecommended() ? View.VISIBLE : View.GONE);
                    itemView.findViewById(R.id.netease_mpay__label_signing).setVisibility(item.signed ? View.VISIBLE : View.GONE);
                    // hasMultipleSigned is checked on each bind, so the priority badge shows only
                    // when at least two signed rows exist; a lone signed method never shows it.
                    itemView.findViewById(R.id.netease_mpay__label_priority).setVisibility(item.isPriority() && hasMultipleSigned() ? View.VISIBLE : View.GONE);
                    // The enter arrow marks rows that sign on tap; signed rows hide it because
                    // tapping them opens options instead.
                    itemView.findViewById(R.id.netease_mpay__channel_enter).setVisibility(item.signed ? View.GONE : View.VISIBLE);
                    itemView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        protected void onDebouncedClick(View v) {
                            // The item is captured per bind, so a recycled row view always acts on
                            // the item it was bound to most recently.
                            if (item.signed) {
                                showOptions(v, item);
                            } else {
                                // 直接签约支付即可
                                ((SignChannelCallback) listener).onSign(item.getType());
                            }
                        }
                    }.build());
                }
            };
            adapter = new ListAdapter(activity, listView, channelList, R.layout.netease_mpay__sign_channel_item, itemBinder);
        }
    }

    /**
     * Rebuilds outList from the two responses, signed first; either response, or its list, may be
     * null and is then skipped.
     */
    private void fillChannels(ArrayList outList, ChannelListResponse signedData, SignMethodsResp unsignedData) {
        if (outList.size() > 0) {
            outList.clear();
        }
        // Collects the signed ids so that an unsigned method whose type equals one of them is left
        // out, and no method appears twice.
        ArrayList signedMethodIds = new ArrayList();
        if (signedData != null && signedData.items != null)  {
            for (int i = 0; i < signedData.items.size(); ++i) {
                ChannelListResponse.ChannelItem item = signedData.items.get(i);
                // The item's value becomes the icon URL and its enabled flag becomes the priority
                // flag.
                outList.add(new SignChannel.SignedChannel(item.id, item.name, item.value, item.enabled));
                signedMethodIds.add(item.id);
            }
        }
        if (unsignedData != null && unsignedData.signMethods != null) {
            for (SignMethodsResp.SignMethod method: unsignedData.signMethods) {
                if (!signedMethodIds.contains(method.type)) {
                    // Fields map across: type becomes the row id, code becomes the type (used for
                    // the icon and passed to onSign), scheme becomes the icon URL, url becomes the
                    // description, and enabled becomes the recommended flag.
                    outList.add(new SignChannel.UnsignedChannel(method.type, method.code, method.title, method.scheme, method.url, method.enabled));
                }
            }
        }
    }

    /**
     * Shows an options popup sized exactly to the tapped row and drawn over it.
     */
    private void showOptions(View target, SignChannel channel) {
        View optionView = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__sign_setting_options, null);
        PopupWindow popupWindow = new PopupWindow(optionView, target.getWidth(), target.getHeight());
        popupWindow.setTouchable(true);
        // The popup is non-focusable and outside-touchable, and a transparent background drawable
        // is set, so a touch outside it dismisses it without taking focus from the activity.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
        // Clipping is disabled so the popup is placed at the row's exact window coordinates even
        // near the screen edges.
        popupWindow.setClippingEnabled(false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        optionView.findViewById(R.id.netease_mpay__channel_set_prior).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // The popup is dismissed before the callback runs, so it does not stay over a list
                // that the callback may refresh.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (listener != null) {
                    ((SignChannelCallback) listener).onSetPriority(channel.methodId);
                }
            }
        }.build());
        // Setting priority is offered only for a non-priority row, and only when there is more
        // than one signed method to choose between.
        if (channel.isPriority()) {
            optionView.findViewById(R.id.netease_mpay__channel_set_prior).setVisibility(View.GONE);
        } else {
            optionView.findViewById(R.id.netease_mpay__channel_set_prior).setVisibility(hasMultipleSigned() ? View.VISIBLE : View.GONE);
        }
        optionView.findViewById(R.id.netease_mpay__channel_un_sign).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (listener != null) {
                    ((SignChannelCallback) listener).onUnsign(channel.methodId);
                }
            }
        }.build());
        optionView.findViewById(R.id.netease_mpay__channel_set_dismiss).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setAnimationStyle(R.style.NeteaseMpay_FadeAnimation);
        // getLocationInWindow fills the array with the row's x and y; combined with LEFT|TOP
        // gravity, this puts the popup's top-left corner on the row's top-left corner.
        final int[] location = new int[2];
        target.getLocationInWindow(location);
        popupWindow.showAtLocation(target, Gravity.LEFT | Gravity.TOP, location[0], location[1]);
    }

    /**
     * This list is shared with the adapter after the first showChannels call, and it holds
     * SignChannel objects.
     */
    private ArrayList channelList;
    private ListAdapter adapter;
}
