/*
 * Requires a logged-in user: without a stored id, it opens LoginActivity and closes itself before
 * any layout is set. Pressing sign posts the id to /shundao/sign. On code 0, the granted amount
 * from the reply's data is written into the page and repeated in a dialog. On any code other than
 * 0 or 2, the server's message goes to both the page and a toast.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selveno.customer.BaseJsonResponse;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ToastUtils;
import com.selveno.view.MAlertDialog;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily sign-in. Each day's first sign-in grants an unopened red packet, found in MyRedActivity.
 */
public class SignActivity extends Activity {
	Context context;
	SharedPreferences sp;
	TextView txt_sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		sp = getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
		// -1 is the default when no id is stored, meaning nobody is logged in.
		if (sp.getInt("id", -1) == -1) {
			startActivity(new Intent(context, LoginActivity.class));
			finish();
			// Returning here stops onCreate before setContentView, so no views are looked up on
			// this path.
			return;
		}
		setContentView(R.layout.activity_sign);
		txt_sign = (TextView) findViewById(R.id.txt_sign);
	}

	public void do_click(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_sign:
			sign();
			break;
		default:
			break;
		}
	}

	private void sign() {
		RequestParams params = new RequestParams();
		params.put("userid", sp.getInt("id", -1));
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/sign", params, new BaseJsonResponse(context) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(getRequestURI().toString(), response.toString());
				try {
					if (response.getInt("code") == 0) {
						// A cost of 5, for example, yields 获得5里程红包，请到我的红包中领取, the same text used
						// in the dialog.
						String text = "获得" + response.getJSONObject("data").getInt("cost") + "里程红包，请到我的红包中领取";
						txt_sign.setText(text);
						// MAlertDialog fills its texts in onCreate, so they are set after show().
						MAlertDialog dialog = new MAlertDialog(context);
						dialog.show();
						dialog.setTitle("签到成功");
						dialog.setContent(text);
					} else if (response.getInt("code") == 2) {
						Toast.makeText(context, response.getString("message"), 2000).show();
						LoginActivity.loginout(context);
					} else {
						// A failure stays on the page as well as appearing briefly in a toast.
						txt_sign.setText(response.getString("message"));
						ToastUtils.showToast(context, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
