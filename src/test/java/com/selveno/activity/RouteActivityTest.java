/*
 * Opens RouteActivity with start and end coordinates as four double extras and checks that it
 * shows no toast, places two markers and centres the camera on the route.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.amap.api.maps2d.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

	@Test
	public void drawsRouteBetweenTheFourExtras() {
		Intent intent = new Intent().putExtra("startLatitude", 30.25).putExtra("startLongitude", 120.10).putExtra("endLatitude", 30.35)
				.putExtra("endLongitude", 120.30);
		RouteActivity a = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(2, a.aMap.getMapScreenMarkers().size());
		// the route search answer moved the camera onto the route's bounds
		LatLng centre = a.aMap.getCameraPosition().target;
		// 30.30 is the midpoint of 30.25 and 30.35, and 120.20 is the midpoint of 120.10 and
		// 120.30, within 0.01.
		assertEquals(30.30, centre.latitude, 0.01);
		assertEquals(120.20, centre.longitude, 0.01);
	}
}
