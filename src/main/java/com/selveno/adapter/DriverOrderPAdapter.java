package com.selveno.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Pager adapter over the caller's list of order cards, kept by reference. Every page counts as
 * changed, so notifyDataSetChanged rebuilds the pages from the list.
 */
public class DriverOrderPAdapter extends ViewPagerAdapter {

	public DriverOrderPAdapter(Context context, List<View> views) {
		super(context, views);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
