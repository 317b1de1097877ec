/*
 * Shows the mobile-number login form from NoneUserLoginSubview together with a row of other login
 * channels taken from the first page of the channel data. initView first lets the parent build the
 * phone editor and hide the channel area, then switches the area back on and hands the page to
 * showChannelMode. showChannelMode reads ChannelModeTwoData.modeTwo to choose between a
 * count-based fixed layout (mode one) and a dynamic icon row or text link (mode two). Each
 * entrance gets a debounced listener that reports its type to
 * ChannelModeTwoCallback.onChannelClick and is registered with StatsTracker, except the single
 * text link.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

public class ChannelModeTwoSubview extends NoneUserLoginSubview {

    /**
     * The callback combines the mobile-login callbacks with channel events. onChannelClick
     * receives an entrance type, not a list position, and the two bind methods let the caller fill
     * in icons and names for each entrance.
     */
    public interface ChannelModeTwoCallback extends NoneUserLoginSubview.MobileLoginCallback, NoneUserLoginView.MobileLoginListener {
        void onChannelClick(int index);

        void onChannelIconBind(View v, LoginEntrance entrance);

        void onChannelItemBind(View v, TextView textView, LoginEntrance entrance);
    }

    /**
     * Carries the parent login parameters plus the layout flag and the channel pages. Both fields
     * are read only in initView and showChannelMode.
     */
    public static class ChannelModeTwoData extends LoginViewParams {
        boolean modeTwo;
        LoginEntrance.PresentPages channelInfo;

        public ChannelModeTwoData(ArrayList accounts, boolean modeTwo, LoginEntrance.PresentPages channelInfo) {
            super(accounts);
            this.modeTwo = modeTwo;
            this.channelInfo = channelInfo;
        }
    }

    public ChannelModeTwoSubview(Activity activity, ChannelModeTwoData data, ChannelModeTwoCallback callback) {
        super(activity, data, callback);
    }

    /**
     * 根据入口数量，绑定列表
     *
     * @param list 入口列表
     */
    private void bindChannelsByCount(LoginEntrance.EntrancePage list) {
        // The layout is picked by the number of visible entrances. Counts of zero or above four
        // match no case, so nothing is bound for them.
        ArrayList visibleEntrances = list.getVisibleEntrances();
        int listSize = visibleEntrances.size();

        switch (listSize) {
            case 1: {
                //只有一个入口时使用三入口布局，仅显示中间的入口
                View stub_one = rootView.findViewById(R.id.netease_mpay__login_other_channels_three);
                // One entrance reuses the three-slot layout: the first and third slots are set to
                // GONE, so the entrance appears centred in the second slot.
                View one_view = ViewUtils.inflateViewStub(activity, stub_one);
                one_view.findViewById(R.id.netease_mpay__login_other_channel_first).setVisibility(View.GONE);
                one_view.findViewById(R.id.netease_mpay__login_other_channel_third).setVisibility(View.GONE);
                // The spacers are hidden because there are no neighbours left to space out.
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.GONE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.GONE);
                bindIconAndName(one_view.findViewById(R.id.netease_mpay__login_other_channel_second), (LoginEntrance) visibleEntrances.get(0));
                break;
            }
            case 2: {
                // Two entrances use a dedicated two-slot stub and leave the spacers as they are.
                View stub_two = rootView.findViewById(R.id.netease_mpay__login_other_channel_two);
                View two_view = ViewUtils.inflateViewStub(activity, stub_two);
                bindIconAndName(two_view.findViewById(R.id.netease_mpay__login_other_channel_first), (LoginEntrance) visibleEntrances.get(0));
                bindIconAndName(two_view.findViewById(R.id.netease_mpay__login_other_channel_second), (LoginEntrance) visibleEntrances.get(1));
                break;
            }
            case 3: {
                View stub_three = rootView.findViewById(R.id.netease_mpay__login_other_channels_three);
                View three_view = ViewUtils.inflateViewStub(activity, stub_three);
                bindIconAndName(three_view.findViewById(R.id.netease_mpay__login_other_channel_first), (LoginEntrance) visibleEntrances.get(0));
                bindIconAndName(three_view.findViewById(R.id.netease_mpay__login_other_channel_second), (LoginEntrance) visibleEntrances.get(1));
                bindIconAndName(three_view.findViewById(R.id.netease_mpay__login_other_channel_third), (LoginEntrance) visibleEntrances.get(2));
                // Three icons need both spacers set VISIBLE between them.
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.VISIBLE);
                break;
            }
            case 4: {
                // With four entrances, the three-plus-more stub shows icons for entries 0 to 2 and
                // a name-only fourth slot, with three spacers made visible.
                View stub_more = rootView.findViewById(R.id.netease_mpay__login_other_channels_three_and_more);
                View more_view = ViewUtils.inflateViewStub(activity, stub_more);
                bindIconAndName(more_view.findViewById(R.id.netease_mpay__login_other_channel_first), (LoginEntrance) visibleEntrances.get(0));
                bindIconAndName(more_view.findViewById(R.id.netease_mpay__login_other_channel_second), (LoginEntrance) visibleEntrances.get(1));
                bindIconAndName(more_view.findViewById(R.id.netease_mpay__login_other_channel_third), (LoginEntrance) visibleEntrances.get(2));
                bindNameOnly(more_view.findViewById(R.id.netease_mpay__login_other_channel_fourth_more), (LoginEntrance) visibleEntrances.get(3));

                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_03).setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * 绑定无icon仅文字版
     */
    private void bindNameOnly(View itemView, LoginEntrance entrance) {
        // Null slots or entries are ignored, which keeps a missing view id in a layout from
        // throwing.
        if (itemView == null || entrance == null) {
            return;
        }
        //初始化，并绑定文字点击事件
        ImageView name = (ImageView) itemView.findViewById(R.id.netease_mpay__login_type_name);

        // The listener captures the entrance, so a click always reports the type this slot was
        // bound with.
        View.OnClickListener buttonClickListener = new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                ((ChannelModeTwoCallback) listener).onChannelClick(entrance.type);
            }
        }.build();
        name.setOnClickListener(buttonClickListener);
        // The pressed filter gives this view touch feedback, since the callback does not bind it.
        ViewUtils.addPressedColorFilter(name);
        //显示对应入口控件
        itemView.setVisibility(View.VISIBLE);

        StatsTracker.getInstance().trackViewClicked(name, StatsTracker.getCodeName(entrance.type));
    }

    @Override
    void initView() {
        // The order matters: the parent's initView ends by calling setOtherChannelVisible(false),
        // so the area has to be switched back on after it returns.
        super.initView();
        setOtherChannelVisible(true);

        LoginEntrance.PresentPages channelInfo = ((ChannelModeTwoData) data).channelInfo;
        // Only page 0 is displayed. A null or empty page list leaves the area visible but with no
        // entrances.
        if (null != channelInfo && null != channelInfo.pages && channelInfo.pages.size() > 0) {
            showChannelMode(channelInfo.pages.get(0));
        }
    }

    private void showChannelMode(LoginEntrance.EntrancePage list) {
        if (null == list) {
            return;
        }

        // The container stub for the chosen mode is inflated first, so the stubs looked up by the
        // bind methods exist inside it.
        if (((ChannelModeTwoData) data).modeTwo) {
            ViewUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channel_mode2));
            bindModeTwoChannels(list);
        } else {
            ViewUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channel_mode1));
            bindChannelsByCount(list);
        }
    }

    private void bindModeTwoChannels(LoginEntrance.EntrancePage list) {
        ArrayList visibleEntrances = list.getVisibleEntrances();
        // A lone entrance of type 10001 is shown as a text link instead of an icon. Its click
        // sends 10001 to onChannelClick.
        if (visibleEntrances.size() == 1 && ((LoginEntrance) visibleEntrances.get(0)).type == 10001) {
            View text_view = ViewUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channels_mode2_text));
            text_view.findViewById(R.id.netease_mpay__login_with_other).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    ((ChannelModeTwoCallback) listener).onChannelClick(10001);
                }
            }.build());
        } else {
            // For any other set of entrances, each one gets its own icon item in the inflated
            // container. Items are inflated with attach false and added explicitly, one per
            // entrance, in list order.
            ViewGroup icon_container = (ViewGroup) ViewUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channels_mode2_icon));
            for (Object each : visibleEntrances) {
                View item_icon = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_other_channels_mode2_icon_item, icon_container, false);
                final LoginEntrance entrance = (LoginEntrance) each;
                // Type 10001 uses a fixed drawable plus pressed filter from resources. All other
                // types are drawn by the callback's onChannelIconBind.
                if (entrance.type == 10001) {
                    item_icon.setBackgroundResource(R.drawable.netease_mpay__img_src_btn_more2_small);
                    ViewUtils.addPressedColorFilter(item_icon);
                } else {
                    ((ChannelModeTwoCallback) listener).onChannelIconBind(item_icon, entrance);
                }
                item_icon.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(View v) {
                        ((ChannelModeTwoCallback) listener).onChannelClick(entrance.type);
                    }
                }.build());
                icon_container.addView(item_icon);
                // Tracking is registered per item after it has been added to the container, using
                // the entrance type's code name.
                StatsTracker.getInstance().trackViewClicked(item_icon, StatsTracker.getCodeName(entrance.type));
            }
        }
    }

    /**
     * 绑定图标和文字，并为图标设置点击回调
     *
     * @param itemView 对应的子view
     * @param b        对应的数据
     */
    private void bindIconAndName(View itemView, LoginEntrance b) {
        // Returns early and leaves the slot's visibility unchanged when either argument is null.
        if (itemView == null || b == null) {
            return;
        }

        final LoginEntrance entrance = b;
        //初始化图标和文字，并绑定图标点击事件
        ImageView icon = (ImageView) itemView.findViewById(R.id.netease_mpay__login_type_icon);
        TextView name = (TextView) itemView.findViewById(R.id.netease_mpay__login_type_name);
        ((ChannelModeTwoCallback) listener).onChannelItemBind(icon, name, b);
        // The icon and name are filled in by the callback before this point. Only the icon is
        // clickable, and a click reports the entrance type.
        View.OnClickListener buttonClickListener = new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                ((ChannelModeTwoCallback) listener).onChannelClick(entrance.type);
            }
        }.build();
        // The slot is made visible only after a successful bind, so hidden slots stay hidden when
        // data is missing.
        icon.setOnClickListener(buttonClickListener);
        //显示对应入口控件
        itemView.setVisibility(View.VISIBLE);

        // Stats are tracked on the icon view, where the click is bound.
        StatsTracker.getInstance().trackViewClicked(icon, StatsTracker.getCodeName(entrance.type));
    }
}
