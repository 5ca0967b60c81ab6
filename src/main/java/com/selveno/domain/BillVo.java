/*
 * Holds one bill entry parsed from a JSON object, with defaults for absent or null fields and the
 * creation time turned into display text.
 */
package com.selveno.domain;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BillVo {
	private int id = -1;
	private String recorddesc = "";
	private int money = 0;
	private String date = "";

	public BillVo(JSONObject jObject) {
		try {
			id = jObject.isNull("id") ? -1 : jObject.getInt("id");
			recorddesc = jObject.isNull("recorddesc") ? "" : jObject
					.getString("recorddesc");
			money = jObject.isNull("money") ? 0 : jObject.getInt("money");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// createtime is read as epoch milliseconds and formatted in the device's default time
			// zone; an absent value formats time 0 instead of leaving the date empty.
			date = format.format(new Date(jObject.isNull("createtime") ? 0 : jObject
					.getLong("createtime")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getRecorddesc() {
		return recorddesc;
	}

	public void setRecorddesc(String recorddesc) {
		this.recorddesc = recorddesc;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
