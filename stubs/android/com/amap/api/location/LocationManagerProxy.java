// Stand-in for the unavailable AMap location SDK: hands requests on to Android's LocationManager
// (GPS or network provider) and delivers fixes as AMapLocation, the last known one right after registering.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private LocationManager lm;
	private Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		if (lm == null || listener == null) {
			return;
		}
		String p = LocationManager.GPS_PROVIDER.equals(provider) ? provider : LocationManager.NETWORK_PROVIDER;
		LocationListener l = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		removeUpdates(listener);
		listeners.put(listener, l);
		try {
			lm.requestLocationUpdates(p, minTime, minDistance, l);
			Location last = lm.getLastKnownLocation(p);
			if (last != null) {
				listener.onLocationChanged(new AMapLocation(last));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener l = listeners.remove(listener);
		if (l != null && lm != null) {
			lm.removeUpdates(l);
		}
	}

	public void destory() {
		for (LocationListener l : listeners.values()) {
			lm.removeUpdates(l);
		}
		listeners.clear();
	}
}
