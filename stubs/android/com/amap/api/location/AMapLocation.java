// Stand-in for the unavailable AMap location SDK: a fix, copied from an Android Location.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(Location l) {
		super(l);
	}
}
