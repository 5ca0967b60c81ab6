// Stand-in for the unavailable AMap search SDK: a latitude/longitude pair.
package com.amap.api.services.core;

public class LatLonPoint {
	private double latitude, longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
