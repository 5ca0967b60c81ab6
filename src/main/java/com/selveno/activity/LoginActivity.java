/*
 * Lets the user sign in with a phone number and password, then stores the returned profile and
 * those credentials in the "sundao_userinfo" preferences that the launcher also reads. A
 * successful login registers the phone as a push alias when MainActivity's push agent exists, and
 * opens MainActivity. Two static helpers serve other screens: loginout drops the signed-in id and
 * opens this screen, and auto_login signs in again from the saved credentials.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.selveno.customer.BaseJsonResponse;
import com.selveno.shundao.R;
import com.selveno.utils.AddAliasTask;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.StringUtil;
import com.selveno.utils.ToastUtils;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	EditText txt_phonenum;
	EditText txt_password;
	Button btn_forget_pass;
	CheckBox checkbox_readme;
	Context context;
	SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		sp = getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
		init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// After loginout the saved phone is kept, so the field is pre-filled whenever this screen
		// comes back.
		if(sp.getString("phone", null)!=null) {
			txt_phonenum.setText(sp.getString("phone", ""));
		}
	}

	public void init()
	{
		btn_forget_pass = (Button) findViewById(R.id.btn_forget_pass);
		btn_forget_pass.setText(Html.fromHtml("<u>忘记密码？</u>"));
		checkbox_readme = (CheckBox) findViewById(R.id.checkbox_readme);
		checkbox_readme.setText(Html.fromHtml("阅读并同意<font color='#37a1f2'>《合乘协议》</font>条款"));
		txt_phonenum = (EditText) findViewById(R.id.txt_phonenum);
		txt_password = (EditText) findViewById(R.id.txt_password);
	}

	/**
	 * Enables push delivery and, once an id is stored, binds the saved phone as the "phone" alias.
	 * Nothing happens if MainActivity has not created the push agent.
	 */
	private void initPush()
	{
		if(MainActivity.mPushAgent!=null){
			MainActivity.mPushAgent.enable();
			if (sp.getInt("id", -1) != -1) {
				new AddAliasTask(MainActivity.mPushAgent, sp.getString("phone", ""), "phone").execute();
			}
		}
	}

	public void do_click(View v)
	{
		switch(v.getId())
		{
		case R.id.btn_top_left:
			Intent it_main = new Intent(context, MainActivity.class);
			// Reuses an existing MainActivity in the task and finishes the activities above it
			// instead of stacking a new copy.
			it_main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it_main);
			break;
		case R.id.btn_top_right:
			Intent it_to_regist = new Intent(context, RegistActivity.class);
			startActivity(it_to_regist);
			break;
		case R.id.btn_forget_pass:
			Intent it_to_forget = new Intent(context, ForgetPassActivity.class);
			it_to_forget.putExtra("phone", txt_phonenum.getText().toString());
			startActivity(it_to_forget);
			break;
		case R.id.btn_login:
			do_login();
			break;
		}
	}

	/**
	 * Sends a login request only for a valid phone number and a password of 6 to 20 characters.
	 * Otherwise it shows a toast without any network call.
	 */
	private void do_login()
	{
		if(!StringUtil.isPhoneNumber(txt_phonenum.getText().toString())){
			ToastUtils.showToast(context,"请输入正确的手机号");
		}else if(txt_password.getText().toString().length()<6||txt_password.getText().toString().length()>20){
			ToastUtils.showToast(context,"密码格式错误");
		}else{
			RequestParams params = new RequestParams();
			params.put("phone", txt_phonenum.getText().toString());
			params.put("password", txt_password.getText().toString());
			HttpUtils.post(context, HttpUtils.SERVERIP +"/shundao/login", params, new BaseJsonResponse(context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					try {
						Log.i(getRequestURI().toString(), "code=" + response.optInt("code"));
						if(response.getInt("code")==0){
							JSONObject data = response.getJSONObject("data");
							// Unlike the profile refresh in auto_login, this also stores the typed
							// phone and password, which later automatic logins send again.
							getSharedPreferences("sundao_userinfo", MODE_PRIVATE)
									.edit()
									.putInt("id", data.getInt("id"))
									.putString("phone", txt_phonenum.getText().toString())
									.putString("password", txt_password.getText().toString())
									.putInt("judgenum", data.getInt("judgenum"))
									.putInt("startnum", data.getInt("startnum"))
									.putBoolean("isuser", data.getBoolean("isuser"))
									.putBoolean("isdriver", data.getBoolean("isdriver"))
									.putString("name", data.isNull("name") ? "" : data.getString("name"))
									.putString("surname", data.isNull("surname") ? "" : data.getString("surname"))
									.putString("headurl", data.isNull("headurl") ? "" : data.getString("headurl"))
									.putInt("starlevel", data.getInt("starlevel"))
									.putString("sex", data.isNull("sex") ? "M" : data.getString("sex"))
									.putString("token", data.getString("token"))
									.putInt("carrytimes", data.getInt("carrytimes"))
									.putInt("ridetimes", data.getInt("ridetimes"))
									.putInt("returntimes", data.getInt("returntimes"))
									.commit();
							// Runs after commit, so initPush sees the new id and registers the
							// alias.
							initPush();
							Intent it_main = new Intent(context, MainActivity.class);
							it_main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it_main);
							finish();
						}else if(response.getInt("code")==2){// 已经退出登录
							Toast.makeText(context, response.getString("message"), 2000).show();
							LoginActivity.loginout(context);
						}else{
							ToastUtils.showToast(context, response.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Only resets the id to -1 and keeps phone and password, so the phone can be pre-filled and
	 * auto-login checks treat the user as signed out.
	 */
	public static void loginout(Context context)
	{
		context.getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE).edit()
				.putInt("id", -1)
				.commit();
		Intent it_login = new Intent(context, LoginActivity.class);
		context.startActivity(it_login);
	}

	/**
	 * Signs in again from the saved credentials for the given activity and, on success, refreshes
	 * the profile, re-registers the push alias and replaces that activity with MainActivity.
	 * Failures other than code 2 only show a toast.
	 */
	public static void auto_login(final Activity context) {
		final SharedPreferences sp = context.getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("phone", sp.getString("phone", ""));
		params.put("password", sp.getString("password", ""));
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/login", params, new BaseJsonResponse(context, false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getInt("code") == 0) {
						Log.i(getRequestURI().toString(), "code=" + response.optInt("code"));
						JSONObject data = response.getJSONObject("data");
						sp.edit().putInt("id", data.getInt("id")).putInt("judgenum", data.getInt("judgenum")).putInt("startnum", data.getInt("startnum")).putBoolean("isuser", data.getBoolean("isuser")).putBoolean("isdriver", data.getBoolean("isdriver")).putString("name", data.isNull("name") ? "" : data.getString("name")).putString("surname", data.isNull("surname") ? "" : data.getString("surname")).putString("headurl", data.isNull("headurl") ? "" : data.getString("headurl")).putInt("starlevel", data.getInt("starlevel")).putString("sex", data.isNull("sex") ? "M" : data.getString("sex")).putString("token", data.getString("token")).putInt("carrytimes", data.getInt("carrytimes")).putInt("ridetimes", data.getInt("ridetimes")).putInt("returntimes", data.getInt("returntimes")).commit();
						// The id has just been written from the response, so this holds unless the
						// server returned -1 itself.
						if (sp.getInt("id", -1) != -1) {
							if (MainActivity.mPushAgent != null) {
								new AddAliasTask(MainActivity.mPushAgent, sp.getString("phone", ""), "phone").execute();
							}
						}
						Intent it_main = new Intent(context, MainActivity.class);
						it_main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(it_main);
						context.finish();
					} else if (response.getInt("code") == 2) {// 已经退出登录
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
