/*
 * Shows a list of login or bind entrances inside the more-channel panel and switches the header
 * between a logo and a bind title by EntranceMode. initView chooses a single grid when there are
 * at most six entrances and a swipeable ViewPager of six-slot pages otherwise, with one indicator
 * dot per page. Every grid goes through bindEntranceList, which sets the span, attaches a
 * MoreChannelAdapter and registers item code names with StatsTracker. The adapter hands binding
 * and clicks back to MoreChannelCallback.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.netease.mpay.R;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.view.widget.GridSpacingDecoration;
import com.netease.mpay.view.widget.ViewListPagerAdapter;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreChannelSubview extends SubView {

    public interface MoreChannelCallback extends MessageListener {
        void onItemClick(int index);

        void onItemBind(View v, TextView name, LoginEntrance entrance);
    }

    public static class EntranceData {

        public EntranceData(EntranceMode mode, ArrayList entrances) {
            this.mode = mode;
            this.entrances = entrances;
        }

        ArrayList entrances;
        EntranceMode mode;
    }

    public enum EntranceMode {
        LOGIN,  //登录入口
        BIND    //绑定入口
    }

    /**
     * Number of entrance slots on each page in paged mode. The same value is the most that fits
     * the single-list mode.
     */
    private final int pageSize = 6;
    /**
     * Grids with more items than this are laid out in two columns instead of one.
     */
    private final int spanThreshold = 3;

    public MoreChannelSubview(Activity activity, EntranceData entrances, MoreChannelCallback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_more_channel), entrances, callback);
    }

    private class MoreChannelAdapter extends com.netease.mpay.login.adapter.EntranceAdapter {
        /**
         * Adapter binding and clicks are routed to MoreChannelCallback. Padding nulls from paged
         * mode pass through to the base adapter unchanged.
         */
        MoreChannelAdapter(List entrances) {
            super(activity, entrances);
        }

        @Override
        public void bindItem(View v, TextView nameView, LoginEntrance entrance) {
            ((MoreChannelCallback) listener).onItemBind(v, nameView, entrance);
        }

        @Override
        public void onEntryClick(int position) {
            ((MoreChannelCallback) listener).onItemClick(position);
        }
    }

    private void addListEntrance() {
        ViewGroup entranceContainer = rootView.findViewById(R.id.netease_mpay__login_entrance_container);
        // The single list is appended to the entrance container and bound with the full entrance
        // list.
        View entranceListView = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_entrance_list, null);
        entranceContainer.addView(entranceListView);
        bindEntranceList(entranceListView, ((EntranceData) data).entrances);
    }

    private void addPagedEntrance() {
        ViewGroup entranceContainer = rootView.findViewById(R.id.netease_mpay__login_entrance_container);
        View entrancePagerView = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_entrance_pager, null);
        entranceContainer.addView(entrancePagerView);

        int cursor = 0;
        List entranceViews = new ArrayList<>();
        // The entrances are split into consecutive pages of pageSize. For example, 14 entrances
        // give pages [0,6), [6,12) and [12,14), and the last page is padded with 4 nulls to reach
        // six slots.
        while (cursor < ((EntranceData) data).entrances.size()) {
            View entranceListInPage = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_entrance_list_in_page, null);
            List pageList;
            int from = cursor;
            int to = cursor + pageSize;
            int entranceCount = ((EntranceData) data).entrances.size();
            if (to <= entranceCount) {
                // A full page is a subList view over the backing list, not a copy.
                pageList = ((EntranceData) data).entrances.subList(from, to);
            } else {
                pageList = new ArrayList();
                pageList.addAll(((EntranceData) data).entrances.subList(from, entranceCount));
                // Padding keeps every page at six slots, so each page grid gets the two-column
                // span.
                for (int fill = pageList.size(); fill < pageSize; ++fill) {
                    pageList.add(null);
                }
            }
            bindEntranceList(entranceListInPage, pageList);
            entranceViews.add(entranceListInPage);
            cursor += pageSize;
        }

        ViewPager viewPager = (ViewPager) entrancePagerView.findViewById(R.id.netease_mpay__login_entrance_pager);
        LinearLayout dots = (LinearLayout) entrancePagerView.findViewById(R.id.netease_mpay__login_entrance_dots);

        Resources res = activity.getResources();
        int dotSize = res.getDimensionPixelSize(R.dimen.netease_mpay__space_6);
        int dotMargin = res.getDimensionPixelSize(R.dimen.netease_mpay__space_9);
        // One dot is added per page, and only dots after the first get a left margin, so the row
        // is spaced evenly between dots.
        for (int j = 0; j < entranceViews.size(); ++j) {
            View dot = new View(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.setMargins(j > 0 ? dotMargin : 0, 0, 0, 0);
            dot.setLayoutParams(params);
            dots.addView(dot);
        }

        // The first dot is selected before the pager is attached, matching the pager's initial
        // page 0. Later page changes update it through onPageSelected.
        updateDots(dots, 0);
        viewPager.setAdapter(new ViewListPagerAdapter(entranceViews));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateDots(dots, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    void initView() {
        // A null entrance list counts as zero. In that case the method returns before the logo and
        // bind title are touched.
        int entranceCount = ((EntranceData) data).entrances != null ? ((EntranceData) data).entrances.size() : 0;
        if (entranceCount < 1) {
            return;
        } else if (entranceCount <= pageSize) {
            addListEntrance();
        } else {
            addPagedEntrance();
        }

        View logo = rootView.findViewById(R.id.netease_mpay__login_logo);
        View bindTitle = rootView.findViewById(R.id.netease_mpay__bind_title);
        // BIND hides the logo and shows the bind title, and LOGIN does the opposite. A null mode
        // changes neither.
        if (EntranceMode.BIND == ((EntranceData) data).mode) {
            logo.setVisibility(View.GONE);
            bindTitle.setVisibility(View.VISIBLE);
        } else if (EntranceMode.LOGIN == ((EntranceData) data).mode) {
            logo.setVisibility(View.VISIBLE);
            bindTitle.setVisibility(View.GONE);
        }
    }

    private void updateDots(LinearLayout dots, int index) {
        // Does nothing once the activity is destroyed or when no dot container is given.
        if (ViewUtils.isActivityDestroyed(activity) || dots == null) {
            return;
        }

        // The dot whose index equals the selected page gets the selected drawable, and all others
        // get the unselected one.
        for (int j = 0; j < dots.getChildCount(); ++j) {
            View dot = dots.getChildAt(j);
            if (dot != null) {
                ViewUtils.setBackgroundResourceOrDrawable(activity, dot, index == j
                        ? R.drawable.netease_mpay__dot_icon_page_selected
                        : R.drawable.netease_mpay__dot_icon_page_un_selected, true);
            }
        }
    }

    private void bindEntranceList(View entranceListView, List entrances) {
        RecyclerView recyclerView = (RecyclerView) entranceListView.findViewById(R.id.netease_mpay__login_entrance_list);
        // For example, 3 entrances give a single column, while 4 to 6, including padding nulls,
        // give two columns.
        int span = entrances.size() > spanThreshold ? 2 : 1;
        recyclerView.setLayoutManager(new GridLayoutManager(activity, span));
        recyclerView.setAdapter(new MoreChannelAdapter(entrances));

        ArrayList entranceNames = new ArrayList<>();
        // Code names are collected in adapter order. Padding nulls get an empty entry so that
        // positions stay aligned with the adapter items.
        for (Object each: entrances) {
            if (null == each) {
                entranceNames.add("");
            } else {
                entranceNames.add(StatsTracker.getCodeName(((LoginEntrance) each).type));
            }
        }
        StatsTracker.getInstance().trackRecyclerViewClicked(recyclerView, entranceNames);

        Resources res = activity.getResources();
        int spacingLarge = res.getDimensionPixelSize(R.dimen.netease_mpay__space_20);
        int spacingSmall = res.getDimensionPixelSize(R.dimen.netease_mpay__space_8);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacingLarge, spacingSmall));
        recyclerView.setHasFixedSize(true);

    }
}
