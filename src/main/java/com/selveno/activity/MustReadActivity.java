package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.selveno.customer.BaseJsonResponse;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ToastUtils;
import com.selveno.view.UpdateDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MustReadActivity extends Activity {
	
	Context context;
	
	/**
	 * Held in a field because the dialog's own button listener dismisses it through this
	 * reference. It is assigned before show, so the listener finds it set when clicked.
	 */
	UpdateDialog updateDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mustread);
		context=this;
	}
	
	public void do_click(View v){
		switch(v.getId()){
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_contract_three:
			Intent intent3=new Intent(context, WebViewActivity.class);
			intent3.putExtra("title", "《文明公约》");
			intent3.putExtra("url", "file:///android_asset/contract_three.htm");
			startActivity(intent3);
			break;
		case R.id.btn_contract_two:
			Intent intent2=new Intent(context, WebViewActivity.class);
			intent2.putExtra("title", "《搭车规则》");
			intent2.putExtra("url", "file:///android_asset/contract_two.htm");
			startActivity(intent2);
			break;
		case R.id.btn_contract_one:
			Intent intent1=new Intent(context, WebViewActivity.class);
			intent1.putExtra("title", "《合乘协议》");
			intent1.putExtra("url", "file:///android_asset/contract_one.htm");
			startActivity(intent1);
			break;
		case R.id.btn_about_us:
			Intent intent=new Intent(context, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_check_version:
			getVersion();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts with no parameters. The androidlimitversion comparison is checked first and
	 * androidversion second. When isBig returns true for either, the same non-cancelable
	 * UpdateDialog is shown with the download URL and description. The up-to-date toast appears
	 * only when neither comparison passes.
	 */
	private void getVersion() {
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/version", null,
				new BaseJsonResponse(context) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i(getRequestURI().toString(), response.toString());
						try {
							if (response.getInt("code") == 0) {
								JSONObject jo=response.getJSONObject("data");
								
								if(LauncherActivity.isBig(jo.getString("androidlimitversion"), HttpUtils.VERSION)){
									String path = jo.getString("androidurl");
									View.OnClickListener leftListener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											updateDialog.dismiss();
										}
									};
									updateDialog=new UpdateDialog(context,path ,leftListener,jo.getString("description"));
									// Not cancelable, so back or an outside tap won't close it;
									// the left button's listener dismisses it.
									updateDialog.setCancelable(false);
									updateDialog.show();
								}else if(LauncherActivity.isBig(jo.getString("androidversion"), HttpUtils.VERSION)){
									View.OnClickListener leftListener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											updateDialog.dismiss();
										}
									};
									String path = jo.getString("androidurl");
									updateDialog=new UpdateDialog(context,path ,leftListener,jo.getString("description"));
									updateDialog.setCancelable(false);
									updateDialog.show();
								}else{
									ToastUtils.showToast(context, "当前版本已是最新版本");
								}
							} else if (response.getInt("code") == 2) {
								// Code 2 shows the server message and calls
								// LoginActivity.loginout; other non-zero codes only show the
								// message.
								Toast.makeText(context, response.getString("message"),
										2000).show();
								LoginActivity.loginout(context);
							} else {
								ToastUtils.showToast(context, response.getString("message"));
							}
						} catch (JSONException e) {
							// A missing key such as data or androidurl lands here and is only
							// logged.
							e.printStackTrace();
						}

					}
				});
	}
}
