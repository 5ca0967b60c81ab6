package com.selveno.domain;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Credit record parsed from JSON like BillVo: id, recorddesc, money, and createtime (epoch ms)
 * formatted "yyyy-MM-dd HH:mm".
 */
public class CreditRecordVo {
	private int id = -1;
	private String recorddesc = "";
	private int money = 0;
	private String date = "";

	public CreditRecordVo(JSONObject jObject) {
		try {
			id = jObject.isNull("id") ? -1 : jObject.getInt("id");
			recorddesc = jObject.isNull("recorddesc") ? "" : jObject
					.getString("recorddesc");
			money = jObject.isNull("money") ? 0 : jObject.getInt("money");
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

	public String getRecorddesc() {
		return recorddesc;
	}

	public int getMoney() {
		return money;
	}

	public String getDate() {
		return date;
	}

}
