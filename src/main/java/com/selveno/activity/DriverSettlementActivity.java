package com.selveno.activity;

import android.os.Bundle;

/**
 * Driver side of the settlement: loads the order with person_orderinfo and complains about the
 * passenger.
 */
public class DriverSettlementActivity extends PersonSettlementActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		driverSide = true;
		super.onCreate(savedInstanceState);
	}
}
