/*
 * Shows the static deal-posting layout; the only handled click is the back button, which closes
 * the screen.
 */
package com.selveno.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selveno.shundao.R;

public class SendDealActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_senddeal);
	}

	public void do_click(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		default:
			break;
		}
	}
}
