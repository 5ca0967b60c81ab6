/*
 * Lets the user write a note of up to 200 characters about an order and post it to /shundao/miss.
 * When the screenshot file exists, it is first uploaded to /shundao/uploadimg and the returned url
 * goes into the report; otherwise the report carries an empty imgurl. The screenshot is read from
 * one fixed external-storage path, both for the preview in onCreate and for the upload. Both
 * requests handle the reply the same way: code 0 moves on, code 2 ends the session, and any other
 * code toasts the server's message.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selveno.customer.BaseJsonResponse;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ToastUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the other side's no-show or appeals one for the int "orderid" extra, with the screenshot
 * the map screen has just taken. The server picks the new status from the order and the user's role.
 */
public class MissActivity extends Activity {
	Context context;
	SharedPreferences sp;
	EditText txt_miss;
	/**
	 * Fixed path that is checked again at submit time. A file removed after onCreate means the
	 * report goes out without an image, even though a preview is still on screen.
	 */
	File screenshot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Same preferences file as the other screens; its int "id" is the logged-in user, -1 when
		// absent.
		sp = getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_miss);
		txt_miss = (EditText) findViewById(R.id.txt_miss);
		screenshot = new File(Environment.getExternalStorageDirectory() + "/shundao/screenshot.png");
		if (screenshot.exists()) {
			((ImageView) findViewById(R.id.img_screenshot)).setImageBitmap(BitmapFactory.decodeFile(screenshot.getAbsolutePath()));
		}
	}

	public void do_click(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_submit:
			// Counts untrimmed UTF-16 chars: 0 is refused, 1 to 200 pass, 201 or more are refused.
			if (txt_miss.getText().toString().length() <= 0) {
				ToastUtils.showToast(context, "请输入说明");
			} else if (txt_miss.getText().toString().length() > 200) {
				ToastUtils.showToast(context, "内容不能超过200个字");
			} else if (screenshot.exists()) {
				upload_img();
			} else {
				submit("");
			}
			break;
		default:
			break;
		}
	}

	private void upload_img() {
		RequestParams params = new RequestParams();
		// If the file disappears between the existence check and here, the exception is only
		// logged and the post below is still made.
		try {
			params.put("file", screenshot);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/uploadimg", params, new BaseJsonResponse(context) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(getRequestURI().toString(), response.toString());
				try {
					// Code 0 carries the stored image's "url", which becomes the report's imgurl.
					if (response.getInt("code") == 0) {
						submit(response.getString("url"));
					} else if (response.getInt("code") == 2) {
						// Code 2 is handled as an ended session: the message is shown, then
						// LoginActivity.loginout runs.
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

	private void submit(String imgurl) {
		RequestParams params = new RequestParams();
		params.put("userid", sp.getInt("id", -1));
		// Read as an int extra; an order id put into the intent as a long is not found this way,
		// and -1 is sent instead.
		params.put("orderid", getIntent().getIntExtra("orderid", -1));
		params.put("content", txt_miss.getText().toString());
		params.put("imgurl", imgurl);
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/miss", params, new BaseJsonResponse(context) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(getRequestURI().toString(), response.toString());
				try {
					// Only success closes the screen; on any other code the typed note stays for
					// another try.
					if (response.getInt("code") == 0) {
						ToastUtils.showToast(context, "已提交，等待审核");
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
