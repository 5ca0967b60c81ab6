/*
 * Supplies ViewPager pages straight from the caller's list. instantiateItem adds the view at that
 * index and returns the view itself as the page key; isViewFromObject matches that key by
 * identity, and destroyItem removes the view again.
 */
package com.selveno.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over the caller's list of pre-inflated pages, kept by reference.
 */
public class ViewPagerAdapter extends PagerAdapter {
	Context context;
	List<View> views;

	public ViewPagerAdapter(Context context, List<View> views) {
		this.context = context;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same View object is added and returned, so a view still attached to a parent cannot
		// be added again.
		container.addView(views.get(position), 0);
		return views.get(position);
	}
}
