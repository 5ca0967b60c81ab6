/*
 * Changes the signed-in user's password. It checks the three fields locally, posts them with the
 * stored phone number to the modifypassword endpoint, and on success sends the user back to the
 * login screen.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class ModifyPassActivity extends Activity {

	Context context;
	EditText txt_oldpass,txt_newpass,txt_surepass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypass);
		context=this;
		init();
	}

	private void init() {
		txt_oldpass=(EditText)findViewById(R.id.txt_oldpass);
		txt_newpass=(EditText)findViewById(R.id.txt_newpass);
		txt_surepass=(EditText)findViewById(R.id.txt_surepass);
	}

	public void do_click(View v) {
		switch(v.getId()){
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_commit:
			do_modify();
			break;
		}
	}

	/**
	 * The checks stop at the first failure with a prompt, in this order: old password present, new
	 * password present, new differs from old, confirmation present, confirmation equals new. The
	 * emptiness checks ignore spaces, so "  " counts as empty, but the equality checks compare the
	 * raw text, so "abc " and "abc" differ.
	 */
	private void do_modify() {
		if(txt_oldpass.getText().toString().replaceAll(" ", "").length()<=0){
			ToastUtils.showToast(context, "请输入原始密码");
			return;
		}
		if(txt_newpass.getText().toString().replaceAll(" ", "").length()<=0){
			ToastUtils.showToast(context, "请输入新密码");
			return;
		}
		if(txt_newpass.getText().toString().equals(txt_oldpass.getText().toString())){
			ToastUtils.showToast(context, "新密码不能与旧密码相同");
			return;
		}
		if(txt_surepass.getText().toString().replaceAll(" ", "").length()<=0){
			ToastUtils.showToast(context, "请输入确认密码");
			return;
		}
		if(!txt_surepass.getText().toString().equals(txt_newpass.getText().toString())){
			ToastUtils.showToast(context, "两次密码不同");
			return;
		}
		
		RequestParams params=new RequestParams();
		// The phone number comes from the shared user preferences, or an empty string when none is
		// stored.
		params.put("phone", getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE).getString("phone", ""));
		params.put("oldpassword", txt_oldpass.getText().toString());
		params.put("newpassword", txt_newpass.getText().toString());
		params.put("surepassword", txt_surepass.getText().toString());
		HttpUtils.post(context,HttpUtils.SERVERIP + "/shundao/modifypassword",params, new BaseJsonResponse(context){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// On success it opens LoginActivity, clears the stored id, shows the toast,
					// and then finishes this screen.
					if (response.getInt("code") == 0) {
						Intent intent = new Intent(context,
								LoginActivity.class);
						startActivity(intent);
						// Writing -1 makes the stored id read the same as a missing one, since
						// other screens default to -1.
						getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE).edit().putInt("id", -1).commit();
						ToastUtils.showToast(context, "修改成功");
						finish();
					} else if (response.getInt("code") == 2) {
						// Code 2 shows the server message and calls LoginActivity.loginout; other
						// non-zero codes only show the message.
						Toast.makeText(context, response.getString("message"),
								2000).show();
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
