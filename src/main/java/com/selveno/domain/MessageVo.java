/*
 * Turns one message JSON object into id, title, content and date read through the getters. Absent
 * or null keys keep their defaults; a JSONException is printed and leaves every field after the
 * failing key unchanged.
 */
package com.selveno.domain;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message parsed from JSON; createtime (epoch ms) is formatted "yyyy-MM-dd HH:mm".
 */
public class MessageVo {
	private int id = -1;
	private String title = "";
	private String content = "";
	private String date = "";

	public MessageVo(JSONObject jObject) {
		try {
			id = jObject.isNull("id") ? -1 : jObject.getInt("id");
			title = jObject.isNull("title") ? "" : jObject.getString("title");
			content = jObject.isNull("content") ? "" : jObject
					.getString("content");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// A missing createtime formats epoch 0 in the device's time zone rather than leaving
			// date empty.
			date = format.format(new Date(jObject.isNull("createtime") ? 0
					: jObject.getLong("createtime")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

}
