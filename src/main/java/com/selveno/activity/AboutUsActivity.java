/*
 * Shows the about screen, whose version line is a fixed label plus HttpUtils.VERSION; do_click
 * closes the screen when the top-left button is tapped and ignores every other view.
 */
package com.selveno.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;

public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		((TextView) findViewById(R.id.txt_version)).setText("版本 " + HttpUtils.VERSION);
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
