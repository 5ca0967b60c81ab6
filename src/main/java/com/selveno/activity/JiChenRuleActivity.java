/*
 * Shows a static rules screen from its layout; the only action is the top-left button.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selveno.shundao.R;

public class JiChenRuleActivity extends Activity {
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jichenrule);
		context = this;
	}

	public void do_click(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			// Returns to `MainActivity`, clearing activities above an existing instance, rather
			// than simply finishing.
			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
