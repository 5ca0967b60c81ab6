// Stand-in for the unavailable AMap search SDK: the answer to a drive route query.
package com.amap.api.services.route;

import java.util.List;

public class DriveRouteResult {
	private List<DrivePath> paths;
	private RouteSearch.DriveRouteQuery query;

	DriveRouteResult(List<DrivePath> paths, RouteSearch.DriveRouteQuery query) {
		this.paths = paths;
		this.query = query;
	}

	public List<DrivePath> getPaths() {
		return paths;
	}

	public RouteSearch.DriveRouteQuery getDriveQuery() {
		return query;
	}

	public float getTaxiCost() {
		return 0;
	}
}
