/*
 * Sends free text typed by the user to the server's feedback endpoint. The click handler either
 * closes the screen or runs send. send checks the length locally before posting anything. The
 * reply code then picks one of three outcomes: close the screen, log the user out, or show the
 * server's message.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selveno.customer.BaseJsonResponse;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ToastUtils;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Free-text feedback, with the same checks as ReportActivity.
 */
public class FeedBackActivity extends Activity {
	Context context;
	SharedPreferences sp;
	EditText txt_feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Same preferences file as the other screens; its "id" entry is the logged-in user's id,
		// or absent.
		sp = getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_feedback);
		txt_feedback = (EditText) findViewById(R.id.txt_feedback);
	}

	public void do_click(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_send:
			send();
			break;
		default:
			break;
		}
	}

	private void send() {
		String content = txt_feedback.getText().toString();
		// Accepts 1 to 200 characters; an empty box and a 201-character text are both stopped here
		// with a toast, and nothing is sent.
		if (content.length() <= 0) {
			ToastUtils.showToast(context, "请输入反馈内容");
		} else if (content.length() > 200) {
			ToastUtils.showToast(context, "内容不能超过200个字");
		} else {
			RequestParams params = new RequestParams();
			// A missing stored id is sent as -1, and the server's reply decides what happens.
			params.put("userid", sp.getInt("id", -1));
			params.put("content", content);
			HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/feedback", params, new BaseJsonResponse(context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(getRequestURI().toString(), response.toString());
					try {
						// Code 0 closes the screen after a thank-you toast, code 2 hands off to
						// LoginActivity.loginout, and any other code only shows the server's
						// message; the form stays filled.
						if (response.getInt("code") == 0) {
							ToastUtils.showToast(context, "反馈成功，谢谢您的意见");
							finish();
						} else if (response.getInt("code") == 2) {
							Toast.makeText(context, response.getString("message"), 2000).show();
							LoginActivity.loginout(context);
						} else {
							ToastUtils.showToast(context, response.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
