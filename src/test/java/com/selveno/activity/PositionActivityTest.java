/*
 * Tests PositionActivity with the plain Robolectric runner and no server. For a typed address it
 * returns a PositionHolder carrying the trimmed name and the device's last known network location.
 * When no location is available, the default latitude is used. In city-selection mode it lists
 * five areas. The static getSurportName maps an area code to its name and returns an empty string
 * for an unknown code.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.selveno.constants.ConstantValue;
import com.selveno.domain.PositionHolder;
import com.selveno.shundao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PositionActivityTest {

	@Test
	public void picksTypedAddressAtTheDeviceLocation() {
		Application app = RuntimeEnvironment.getApplication();
		// The permissions and a last known network fix must both exist before the screen is built
		// for the address to pick up these coordinates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		PositionActivity a = Robolectric.buildActivity(PositionActivity.class,
				new Intent().putExtra("type", ConstantValue.CAR_START_POSITION)).setup().get();
		a.findViewById(R.id.btn_top_right).performClick();
		// With an empty address field the screen stays open and only shows a toast.
		assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.txt_addr)).setText("西湖 ");
		a.findViewById(R.id.btn_top_right).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		PositionHolder h = (PositionHolder) shadowOf(a).getResultIntent().getSerializableExtra("position");
		// The trailing space typed above is gone, so the name is trimmed before it is returned.
		assertEquals("西湖", h.addrName);
		assertEquals(30.27, h.latitude, 1e-9);
		assertEquals(120.15, h.longitude, 1e-9);
	}

	@Test
	public void withoutLocationThePlaceHasNoCoordinates() {
		// No permission or location is set up here, so the holder falls back to
		// ConstantValue.DEFAULTLATI.
		PositionActivity a = Robolectric.buildActivity(PositionActivity.class,
				new Intent().putExtra("type", ConstantValue.PERSON_END_POSITION)).setup().get();
		((EditText) a.findViewById(R.id.txt_addr)).setText("机场");
		a.findViewById(R.id.btn_top_right).performClick();
		PositionHolder h = (PositionHolder) shadowOf(a).getResultIntent().getSerializableExtra("position");
		assertEquals(ConstantValue.DEFAULTLATI, h.latitude, 0);
	}

	@Test
	public void selectCityListsSupportedAreas() {
		PositionActivity a = Robolectric.buildActivity(PositionActivity.class,
				new Intent().putExtra("type", ConstantValue.SELECT_CITY)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_city);
		assertEquals(5, list.getAdapter().getCount());
		// Position 4 is the fifth and last entry; this list has no header, so positions match
		// entries directly.
		list.performItemClick(null, 4, 4);
		assertEquals("0755", shadowOf(a).getResultIntent().getStringExtra("areaid"));
		assertEquals("深圳", shadowOf(a).getResultIntent().getStringExtra("areaname"));
		assertEquals("上海", PositionActivity.getSurportName(a, "021"));
		// An unlisted code yields an empty string rather than null.
		assertEquals("", PositionActivity.getSurportName(a, "0999"));
	}
}
