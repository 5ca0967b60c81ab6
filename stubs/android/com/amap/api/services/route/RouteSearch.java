// Stand-in for the unavailable AMap online route search: computes a drive route locally as the
// straight line between the two points, split into steps of interpolated points, with the
// haversine distance, and answers on the main thread (code 0 = success, 1 = bad query).
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
	private static final int STEPS = 4;
	private OnRouteSearchListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int code);

		void onDriveRouteSearched(DriveRouteResult result, int code);

		void onWalkRouteSearched(WalkRouteResult result, int code);
	}

	public static class FromAndTo {
		LatLonPoint from, to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		FromAndTo fromAndTo;
		List<LatLonPoint> passedBy;

		/**
		 * The mode, avoid polygons and avoid road arguments are dropped here, so every query gets
		 * the same route; AMap uses them to choose how the route is driven.
		 */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.passedBy = passedByPoints;
		}

		public List<LatLonPoint> getPassedByPoints() {
			return passedBy;
		}
	}

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (query == null || query.fromAndTo == null || query.fromAndTo.from == null
						|| query.fromAndTo.to == null) {
					listener.onDriveRouteSearched(null, 1);
					return;
				}
				// Points to pass by are kept in the query but not used: the route runs from start
				// to end without them, whereas AMap routes through them.
				LatLonPoint a = query.fromAndTo.from, b = query.fromAndTo.to;
				List<DriveStep> steps = new ArrayList<DriveStep>();
				for (int i = 0; i < STEPS; i++) {
					List<LatLonPoint> line = new ArrayList<LatLonPoint>();
					line.add(point(a, b, (double) i / STEPS));
					line.add(point(a, b, (double) (i + 1) / STEPS));
					steps.add(new DriveStep(line));
				}
				List<DrivePath> paths = new ArrayList<DrivePath>();
				paths.add(new DrivePath(steps, (float) distance(a, b)));
				listener.onDriveRouteSearched(new DriveRouteResult(paths, query), 0);
			}
		});
	}

	private static LatLonPoint point(LatLonPoint a, LatLonPoint b, double f) {
		return new LatLonPoint(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
				a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f);
	}

	private static double distance(LatLonPoint a, LatLonPoint b) {
		double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
		double dla = la2 - la1, dlo = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dla / 2) * Math.sin(dla / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
