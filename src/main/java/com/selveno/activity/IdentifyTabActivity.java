/*
 * Routes the user from one verification screen to two follow-up screens. The personal-data button
 * opens RegistPassWordActivity with the stored phone number. The car button opens CarInfoActivity.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selveno.shundao.R;

/**
 * Verification screen: personal data and driving licence (RegistPassWordActivity) or cars
 * (CarInfoActivity).
 */
public class IdentifyTabActivity extends Activity {
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identifytab);
		context = this;
	}

	public void do_click(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_identify_person:
			intent = new Intent(context, RegistPassWordActivity.class);
			// Phone comes from the stored user prefs; when none is stored, an empty string is
			// passed.
			intent.putExtra("phonenum", getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE).getString("phone", ""));
			startActivity(intent);
			break;
		case R.id.btn_identify_car:
			intent = new Intent(context, CarInfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
