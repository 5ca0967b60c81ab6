/*
 * Sets up the screen from the intent once, then on send checks the text and posts it to
 * /shundao/sendchat with the user id, board type and any quoted reply. The reply fields are kept
 * so that send() can reuse what onCreate read. Success sets RESULT_OK and closes, code 2 ends the
 * session, and other codes toast the server's message.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selveno.constants.ConstantValue;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ToastUtils;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * New post or reply on a chat board ("type" 0 drivers, 1 passengers). A reply carries the quoted
 * post's "replyContent", its author "name" and the "title". RESULT_OK makes ChatActivity refresh.
 */
public class SendPostActivity extends Activity {
	Context context;
	SharedPreferences sp;
	EditText txt_content;
	String replyContent, name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		sp = getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_sendpost);
		txt_content = (EditText) findViewById(R.id.txt_content);
		String title = getIntent().getStringExtra("title");
		// Without a title extra, the layout's own title stays.
		if (title != null) {
			((TextView) findViewById(R.id.title)).setText(title);
		}
		replyContent = getIntent().getStringExtra("replyContent");
		name = getIntent().getStringExtra("name");
		// Only replyContent decides reply mode; the quote is shown as name, a full-width colon,
		// then the quoted text.
		if (replyContent != null) {
			TextView txt_reply = (TextView) findViewById(R.id.txt_reply);
			txt_reply.setText(name + "：" + replyContent);
			txt_reply.setVisibility(View.VISIBLE);
		}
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
		// Trim is used only for this check; the untrimmed text is what gets sent.
		if (txt_content.getText().toString().trim().length() <= 0) {
			ToastUtils.showToast(context, "请输入内容");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("userid", sp.getInt("id", -1));
		// A missing type extra defaults to the passenger board constant.
		params.put("type", getIntent().getIntExtra("type", ConstantValue.PASSENGERCHAT));
		params.put("content", txt_content.getText().toString());
		// Empty strings, not nulls, mark a new post as opposed to a reply.
		params.put("replyname", name == null ? "" : name);
		params.put("replycontent", replyContent == null ? "" : replyContent);
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/sendchat", params, new BaseJsonResponse(context) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(getRequestURI().toString(), response.toString());
				try {
					if (response.getInt("code") == 0) {
						ToastUtils.showToast(context, "发送成功");
						setResult(RESULT_OK);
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
