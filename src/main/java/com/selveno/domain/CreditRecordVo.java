package com.selveno.domain;

import org.json.JSONObject;

/**
 * Credit record, shaped like a bill: id, recorddesc, money, and createtime (epoch ms)
 * formatted "yyyy-MM-dd HH:mm".
 */
public class CreditRecordVo extends BillVo {

	public CreditRecordVo(JSONObject jObject) {
		super(jObject);
	}
}
