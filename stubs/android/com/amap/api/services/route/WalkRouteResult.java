// Stand-in for the unavailable AMap search SDK: walk route result (never produced here).
package com.amap.api.services.route;

public class WalkRouteResult {
}
