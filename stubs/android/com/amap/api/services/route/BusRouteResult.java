// Stand-in for the unavailable AMap search SDK: bus route result (never produced here).
package com.amap.api.services.route;

public class BusRouteResult {
}
