/*
 * Places the start and end markers immediately, then asks the route search service asynchronously
 * for a driving route and draws it in onDriveRouteSearched. The step polylines of the first
 * returned path are joined into one line, bracketed by the two end points. The camera is then
 * fitted to a bounds box grown over every point. Any coordinate missing from the intent falls back
 * to the default latitude constant; bus and walk results are ignored.
 */
package com.selveno.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.selveno.constants.ConstantValue;
import com.selveno.shundao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the drive route between the double extras startLatitude/startLongitude and
 * endLatitude/endLongitude.
 */
public class RouteActivity extends Activity implements RouteSearch.OnRouteSearchListener {
	MapView mapView;
	AMap aMap;
	LatLng startLatLng, endLatLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		startLatLng = new LatLng(getIntent().getDoubleExtra("startLatitude", ConstantValue.DEFAULTLATI),
				getIntent().getDoubleExtra("startLongitude", ConstantValue.DEFAULTLATI));
		endLatLng = new LatLng(getIntent().getDoubleExtra("endLatitude", ConstantValue.DEFAULTLATI),
				getIntent().getDoubleExtra("endLongitude", ConstantValue.DEFAULTLATI));
		aMap.addMarker(new MarkerOptions().position(startLatLng).title("起点").snippet("")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_start)));
		aMap.addMarker(new MarkerOptions().position(endLatLng).title("终点").snippet("")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_stop)));
		// The listener is attached before the query starts, so the asynchronous result has a
		// receiver.
		RouteSearch routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				new LatLonPoint(startLatLng.latitude, startLatLng.longitude),
				new LatLonPoint(endLatLng.latitude, endLatLng.longitude));
		// One driving query between the two points, with mode 0 and no further constraints.
		routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, ""));
	}

	public void do_click(View v) {
		if (v.getId() == R.id.btn_top_left)
			finish();
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int code) {
		// Code 0 is success; 27 and 32 get their own toasts, and any other code is shown with its
		// number appended.
		if (code == 0) {
			// Only the first path is drawn; a null result or an empty path list shows the no-route
			// toast.
			if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
				// Seeding the bounds with both markers keeps them in view even if the returned
				// polyline stops short of them.
				LatLngBounds.Builder builder = new LatLngBounds.Builder().include(startLatLng).include(endLatLng);
				List<LatLng> poi_list = new ArrayList<LatLng>();
				// The markers bracket the polyline, so the drawn line joins each marker to the
				// route.
				poi_list.add(startLatLng);
				for (DriveStep step : result.getPaths().get(0).getSteps()) {
					for (LatLonPoint latLonPoint : step.getPolyline()) {
						LatLng point = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
						poi_list.add(point);
						builder.include(point);
					}
				}
				poi_list.add(endLatLng);
				// Fits the whole box with 10 px of padding.
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
				// Width is 3 dp in pixels; on a density 2.0 screen the line is 6 px wide.
				aMap.addPolyline(new PolylineOptions().addAll(poi_list).color(Color.BLUE)
						.width(3 * getResources().getDisplayMetrics().density));
			} else {
				Toast.makeText(this, "未搜索到路线", 2000).show();
			}
		} else if (code == 27) {
			Toast.makeText(this, "网络异常", 2000).show();
		} else if (code == 32) {
			Toast.makeText(this, "没有key", 2000).show();
		} else {
			Toast.makeText(this, "其他错误" + code, 2000).show();
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int code) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int code) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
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
}
