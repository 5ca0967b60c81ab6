/*
 * Turns one chat post JSON object into fields read through the getters. An absent or null key
 * keeps the default of -1 or empty; a wrong-typed value throws JSONException, which is printed and
 * leaves every later field at its default.
 */
package com.selveno.domain;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.selveno.utils.StringUtil;

/**
 * Chat board post parsed from JSON. An empty name falls back to the shortened umobile; createtime
 * (epoch ms) is formatted "yyyy-MM-dd HH:mm".
 */
public class ChatVo {
	private int id = -1;
	private String name = "";
	private String contain = "";
	private String imgurl = "";
	private String date = "";

	public ChatVo(JSONObject jObject) {
		try {
			id = jObject.isNull("id") ? -1 : jObject.getInt("id");
			name = jObject.isNull("name") ? "" : jObject.getString("name");
			// For an 11-character umobile such as 13912345678 the name becomes 139****5678; with
			// no umobile the mask of an empty string is empty, so name stays empty.
			if (name.length() == 0) {
				name = StringUtil.getShortPhone(jObject.isNull("umobile") ? ""
						: jObject.getString("umobile"));
			}
			contain = jObject.isNull("content") ? "" : jObject
					.getString("content");
			imgurl = jObject.isNull("imgurl") ? "" : jObject.getString("imgurl");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			date = format.format(new Date(jObject.isNull("createtime") ? 0
					: jObject.getLong("createtime")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContain() {
		return contain;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getDate() {
		return date;
	}

}
