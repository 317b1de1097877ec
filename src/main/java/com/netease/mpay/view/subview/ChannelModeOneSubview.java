/*
 * Fills the other-login-channels area of a login view with entrance buttons taken from the first
 * page of the channel data it is given. initView runs the parent's setup, turns the channel area
 * on and passes that page to showChannelMode. showChannelMode reads the modeTwo flag to inflate
 * one of two layout stubs: mode one picks a fixed layout by entrance count, and mode two builds a
 * row of icons or a single text link. Every bound entrance gets a debounced click listener that
 * passes its type to the callback's onChannelClick, and entrances bound by count are also
 * registered with StatsTracker under the type's code name.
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

public class ChannelModeOneSubview extends NoneUserLoginView {
    public ChannelModeOneSubview(Activity activity, ChannelModeTwoSubview.ChannelModeTwoData data, ChannelModeTwoSubview.ChannelModeTwoCallback callback) {
        super(activity, data, callback);
    }

    /**
     * 根据入口数量，绑定列表
     *
     * @param list 入口列表
     */
    private void bindChannelsByCount(LoginEntrance.EntrancePage list) {
        ArrayList visibleEntrances = list.getVisibleEntrances();
        int listSize = visibleEntrances.size();

        // The layout depends on the number of visible entrances. With zero or more than four, no
        // case matches and nothing is inflated or bound.
        switch (listSize) {
            case 1: {
                //只有一个入口时使用三入口布局，仅显示中间的入口
                View stub_one = rootView.findViewById(R.id.netease_mpay__login_other_channels_three);
                // A single entrance reuses the three-slot stub, so it lands in the middle slot
                // once the first and third slots are set to GONE.
                View one_view = ViewUtils.inflateViewStub(activity, stub_one);
                one_view.findViewById(R.id.netease_mpay__login_other_channel_first).setVisibility(View.GONE);
                one_view.findViewById(R.id.netease_mpay__login_other_channel_third).setVisibility(View.GONE);
                // The spacers are hidden because no neighbouring items are left to separate from
                // the middle slot.
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.GONE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.GONE);
                bindIconAndName(one_view.findViewById(R.id.netease_mpay__login_other_channel_second), (LoginEntrance) visibleEntrances.get(0));
                break;
            }
            case 2: {
                // Two entrances have their own two-slot stub, so the spacer views are not touched
                // in this case.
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
                // The spacers are set VISIBLE explicitly so that three icons sit apart from each
                // other.
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.VISIBLE);
                break;
            }
            case 4: {
                // With four entrances, the first three get icon and name and the fourth slot shows
                // name only. It is bound through bindNameOnly, and a third spacer is shown as
                // well.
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
        // Missing slots in the inflated layout or null entries are skipped, so a layout with fewer
        // slots cannot throw here.
        if (itemView == null || entrance == null) {
            return;
        }
        //初始化，并绑定文字点击事件
        ImageView name = (ImageView) itemView.findViewById(R.id.netease_mpay__login_type_name);

        // The entrance captured by the listener is the one passed in, so each slot reports its own
        // type when clicked.
        View.OnClickListener buttonClickListener = new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                ((ChannelModeTwoSubview.ChannelModeTwoCallback) listener).onChannelClick(entrance.type);
            }
        }.build();
        name.setOnClickListener(buttonClickListener);
        // A pressed colour filter is added here because this view gets no icon from the callback.
        ViewUtils.addPressedColorFilter(name);
        //显示对应入口控件
        itemView.setVisibility(View.VISIBLE);

        // Clicks on this view are recorded under the code name of the entrance type.
        StatsTracker.getInstance().trackViewClicked(name, StatsTracker.getCodeName(entrance.type));
    }

    @Override
    void initView() {
        // The parent's setup runs first, and only after it is the other-channel area switched on.
        super.initView();
        setOtherChannelVisible(true);

        LoginEntrance.PresentPages channelInfo = ((ChannelModeTwoSubview.ChannelModeTwoData) data).channelInfo;
        // Only the first page is shown. If channelInfo or its pages is null or empty, the area
        // stays visible but holds no entrances.
        if (null != channelInfo && null != channelInfo.pages && channelInfo.pages.size() > 0) {
            showChannelMode(channelInfo.pages.get(0));
        }
    }

    private void showChannelMode(LoginEntrance.EntrancePage list) {
        if (null == list) {
            return;
        }

        // modeTwo comes from the ChannelModeTwoData given to the constructor. The container stub
        // for the chosen mode is inflated before its entrances are bound into it.
        if (((ChannelModeTwoSubview.ChannelModeTwoData) data).modeTwo) {
            ViewUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channel_mode2));
            bindModeTwoChannels(list);
        } else {
            ViewUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channel_mode1));
            bindChannelsByCount(list);
        }
    }

    private void bindModeTwoChannels(LoginEntrance.EntrancePage list) {
        ArrayList visibleEntrances = list.getVisibleEntrances();
        // If the only visible entrance has type 10001, a text link is shown instead of icons, and
        // its click sends 10001 straight to onChannelClick.
        if (visibleEntrances.size() == 1 && ((LoginEntrance) visibleEntrances.get(0)).type == 10001) {
            View text_view = ViewUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channels_mode2_text));
            text_view.findViewById(R.id.netease_mpay__login_with_other).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    ((ChannelModeTwoSubview.ChannelModeTwoCallback) listener).onChannelClick(10001);
                }
            }.build());
        } else {
            // In the icon row, each visible entrance gets its own item inflated from the item
            // layout. Passing false for attach means the item is only added to the container by
            // the explicit addView below.
            ViewGroup icon_container = (ViewGroup)ViewUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channels_mode2_icon));
            for (Object each: visibleEntrances) {
                View item_icon = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_other_channels_mode2_icon_item, icon_container, false);
                final LoginEntrance entrance = (LoginEntrance)each;
                // Type 10001 gets a fixed background drawable and pressed filter from resources.
                // Every other type has its icon filled in by the callback's onChannelIconBind.
                if (entrance.type == 10001) {
                    item_icon.setBackgroundResource(R.drawable.netease_mpay__img_src_btn_more2_small);
                    ViewUtils.addPressedColorFilter(item_icon);
                } else {
                    ((ChannelModeTwoSubview.ChannelModeTwoCallback) listener).onChannelIconBind(item_icon, entrance);
                }
                item_icon.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(View v) {
                        ((ChannelModeTwoSubview.ChannelModeTwoCallback)listener).onChannelClick(entrance.type);
                    }
                }.build());
                icon_container.addView(item_icon);
            }
        }
    }

    /**
     * 绑定图标和文字，并为图标设置点击回调
     *
     * @param itemView 对应的子view
     * @param b 对应的数据
     */
    private void bindIconAndName(View itemView, LoginEntrance b) {
        // Returns early when the slot or the entrance is missing, and leaves that slot in whatever
        // visibility the layout gave it.
        if (itemView == null || b == null) {
            return;
        }

        final LoginEntrance entrance = b;
        //初始化图标和文字，并绑定图标点击事件
        ImageView icon = (ImageView) itemView.findViewById(R.id.netease_mpay__login_type_icon);
        TextView name = (TextView) itemView.findViewById(R.id.netease_mpay__login_type_name);
        ((ChannelModeTwoSubview.ChannelModeTwoCallback)listener).onChannelItemBind(icon, name, b);
        // The callback fills in the icon and the name first. Only the icon then receives the
        // debounced click listener, so tapping the name text does nothing here.
        View.OnClickListener buttonClickListener = new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                ((ChannelModeTwoSubview.ChannelModeTwoCallback)listener).onChannelClick(entrance.type);
            }
        }.build();
        // The slot is made visible only after binding, so a slot that was skipped by the null
        // guard stays as inflated.
        icon.setOnClickListener(buttonClickListener);
        //显示对应入口控件
        itemView.setVisibility(View.VISIBLE);

        // Stats are tracked on the icon view, where the click is bound.
        StatsTracker.getInstance().trackViewClicked(icon, StatsTracker.getCodeName(entrance.type));
    }
}
