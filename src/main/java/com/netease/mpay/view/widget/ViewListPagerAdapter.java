/*
 * Pages through a fixed list of prebuilt views and uses each view itself as its page key: the view
 * is added to the container when instantiated and removed when destroyed, which is what the
 * identity check in isViewFromObject relies on.
 */
package com.netease.mpay.view.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter{

	/**
	 * Raw list, so every element must be a View or the casts below throw.
	 */
	private List views;
	
	public ViewListPagerAdapter(List views){
		this.views = views;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = (View) views.get(position);
		container.addView(view);
		return view;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
