package com.selveno.adapter;

import android.content.Context;

/**
 * Credit record rows, the same as the bill rows: description, date and 靠谱指数 points, which are not mileage.
 */
public class CreditRecordLAdapter extends CreditConsumeLAdapter {

	public CreditRecordLAdapter(Context context) {
		super(context);
		unit = "";
	}
}
