/*
 * Holds a place description plus longitude and latitude as public fields, starting empty and zero.
 */
package com.selveno.domain;

import java.io.Serializable;

public class PositionHolder implements Serializable {
	private static final long serialVersionUID = 1L;
	public String addrName;// 位置的描述
	/* 经度 */
	public double longitude;
	/* 纬度 */
	public double latitude;

	public PositionHolder() {
		addrName = "";
		longitude = 0.0;
		latitude = 0.0;
	}

}
