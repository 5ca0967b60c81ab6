package com.selveno.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.selveno.shundao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	@Test
	public void firstRunShowsGuidePagesAndEnterButtonOnTheLast() {
		LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.laucher_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dots).getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, pager.findViewById(R.id.btn_enter).getVisibility());
	}
}
