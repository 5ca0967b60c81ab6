// Stand-in for the unavailable AMap search SDK: a drive path (steps and distance in metres).
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
	private List<DriveStep> steps;
	private float distance;

	DrivePath(List<DriveStep> steps, float distance) {
		this.steps = steps;
		this.distance = distance;
	}

	public List<DriveStep> getSteps() {
		return steps;
	}

	public float getDistance() {
		return distance;
	}

	public float getTollDistance() {
		return 0;
	}
}
