/*
 * Runs in one of two modes, chosen once in onCreate from the "type" extra. City mode hides the map
 * part and shows a list built from AREAS; tapping a row returns that row's id and name. In map
 * mode, both taps and the first location fix go through setPoint, which stores the point in holder
 * and keeps a single marker. The confirm button adds the typed address and returns holder.
 * Location updates are requested in onResume only while no point is set, and are released in
 * onPause; the MapView receives each lifecycle call.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.selveno.constants.ConstantValue;
import com.selveno.domain.PositionHolder;
import com.selveno.shundao.R;
import com.selveno.utils.ToastUtils;

/**
 * Picks a place (address text + the tapped or current map point) and returns it as the
 * PositionHolder extra "position"; with the int extra "type" == SELECT_CITY it lists the supported
 * areas instead and returns "areaid" and "areaname".
 */
public class PositionActivity extends Activity implements AMapLocationListener {
	/** Supported areas: id, name */
	static final String[][] AREAS = { { "0571", "杭州" }, { "010", "北京" }, { "021", "上海" }, { "020", "广州" },
			{ "0755", "深圳" } };

	Context context;
	MapView mapView;
	AMap aMap;
	Marker marker;
	EditText txt_addr;
	LocationManagerProxy locationManager;
	/**
	 * Starts at the default latitude, and that value doubles as the "no point chosen yet" check in
	 * onResume and onLocationChanged.
	 */
	PositionHolder holder = new PositionHolder();

	/**
	 * Linear search of AREAS by id, so "021" gives 上海; an unknown or null id returns an empty
	 * string.
	 */
	public static String getSurportName(Context context, String areaid) {
		for (String[] area : AREAS) {
			if (area[0].equals(areaid))
				return area[1];
		}
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position);
		context = this;
		holder.latitude = ConstantValue.DEFAULTLATI;
		holder.longitude = ConstantValue.DEFAULTLATI;
		txt_addr = (EditText) findViewById(R.id.txt_addr);
		mapView = (MapView) findViewById(R.id.map);
		// Called in both modes because the lifecycle methods below forward to mapView
		// unconditionally.
		mapView.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("type", -1) == ConstantValue.SELECT_CITY) {
			((TextView) findViewById(R.id.title)).setText("选择城市");
			findViewById(R.id.layout_position).setVisibility(View.GONE);
			findViewById(R.id.btn_top_right).setVisibility(View.GONE);
			ListView list_city = (ListView) findViewById(R.id.list_city);
			list_city.setVisibility(View.VISIBLE);
			// Names keep AREAS order, so the clicked index maps straight back to the same AREAS
			// row.
			String[] names = new String[AREAS.length];
			for (int i = 0; i < AREAS.length; i++) {
				names[i] = AREAS[i][1];
			}
			list_city.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
			list_city.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					Intent data = new Intent();
					data.putExtra("areaid", AREAS[index][0]);
					data.putExtra("areaname", AREAS[index][1]);
					setResult(RESULT_OK, data);
					finish();
				}
			});
			// aMap stays null in city mode; onResume checks it, so no location request is made in
			// this mode.
			return;
		}
		aMap = mapView.getMap();
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				setPoint(latLng);
			}
		});
	}

	/**
	 * The old marker is removed before the new one is added, so at most one marker is ever on the
	 * map.
	 */
	private void setPoint(LatLng latLng) {
		holder.latitude = latLng.latitude;
		holder.longitude = latLng.longitude;
		if (marker != null)
			marker.remove();
		marker = aMap.addMarker(new MarkerOptions().position(latLng));
	}

	public void do_click(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_top_right:
			// Only the trimmed address must be non-empty; the point is not checked. If there was
			// no tap and no fix, the default coordinates are returned.
			if (txt_addr.getText().toString().trim().length() <= 0) {
				ToastUtils.showToast(context, "请输入地址");
				break;
			}
			holder.addrName = txt_addr.getText().toString().trim();
			Intent data = new Intent();
			// Put as an extra, so PositionHolder has to be Serializable or Parcelable.
			data.putExtra("position", holder);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Only in map mode and only before any point is set; once a tap or fix has moved the
		// latitude, returning to the screen requests nothing. Updates come from the "lbs"
		// provider, at most every 2000 ms or 10 m.
		if (aMap != null && holder.latitude == ConstantValue.DEFAULTLATI) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationUpdates("lbs", 2000, 10, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Removing and destroying the manager makes each onResume build a fresh one; nulling it
		// lets a second onPause skip this block.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/** The first fix centres the map and becomes the point until the user taps another. */
	@Override
	public void onLocationChanged(AMapLocation location) {
		// The repeated default-latitude check ignores every fix after the first, and every fix
		// after a tap, even though updates keep arriving until onPause.
		if (location != null && holder.latitude == ConstantValue.DEFAULTLATI) {
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			setPoint(latLng);
			// Centres on the fix at zoom level 15.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
		}
	}

	/**
	 * Present because the listener interface declares it; only the AMapLocation overload above
	 * acts on fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
