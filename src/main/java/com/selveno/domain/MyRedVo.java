/*
 * Turns one red packet JSON object into fields. Absent or null keys keep their defaults, and a
 * JSONException is printed and leaves the later fields as they were; status alone has a setter, so
 * it is the only value that can change after parsing.
 */
package com.selveno.domain;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Red packet parsed from JSON. status 0 = unopened. createtime (epoch ms) is formatted
 * "yyyy-MM-dd HH:mm", always 16 characters as MyRedLAdapter needs.
 */
public class MyRedVo {
	private int id = -1;
	private int status = 0;
	private String fromname = "";
	/**
	 * Already in the formatted 16-character shape, so the value keeps that shape even when parsing
	 * stops before createtime is read.
	 */
	private String createTime = "1970-01-01 00:00";
	private int cost = 0;

	public MyRedVo(JSONObject jObject) {
		try {
			id = jObject.isNull("id") ? -1 : jObject.getInt("id");
			status = jObject.isNull("status") ? 0 : jObject.getInt("status");
			fromname = jObject.isNull("fromname") ? "" : jObject
					.getString("fromname");
			cost = jObject.isNull("cost") ? 0 : jObject.getInt("cost");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			createTime = format.format(new Date(jObject.isNull("createtime") ? 0
					: jObject.getLong("createtime")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFromname() {
		return fromname;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getCost() {
		return cost;
	}

}
