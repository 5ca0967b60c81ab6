/*
 * Lets a signed-in user send a gift of mileage to an 11-digit phone number, either from their own
 * balance (personal) or from a counted allowance of system gifts. On start it loads the balance
 * and the number of system gifts left from the server, keyed by the user id kept in shared
 * preferences. If that load fails, a dialog offers close or retry. The phone number can be typed
 * or picked from contacts, which comes back through onActivityResult. Sending checks the input
 * against the loaded values, posts the gift, and on success resets the form and reloads the
 * account; server code 2 logs the user out.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selveno.constants.ConstantValue;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ToastUtils;
import com.selveno.view.RemindDialog;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AwardActivity extends Activity {
	SharedPreferences sp;
	Context context;
	TextView txt_available, rest_red, txt_big;
	EditText txt_money;
	EditText txt_phone;
	RemindDialog remindDialog;
	RadioButton personal_radio;
	/**
	 * Available mileage from the last account load; -1 means it has not loaded yet, which sendRed
	 * rejects.
	 */
	int money = -1;
	/**
	 * System gifts left, taken from the "systemgift" field; sendRed blocks system gifts when it is
	 * zero or less.
	 */
	int systemrednum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_award);
		// The user id is read from this store under "id", with -1 sent when it is absent.
		sp = this.getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
		context = this;
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the contact pick started in do_click; any other result is
		// ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String number = getContactPhone(cursor);
			// Dropping the country prefix turns "+86" followed by 11 digits into just those 11
			// digits, so the number passes the length check in sendRed.
			txt_phone.setText(number.replaceAll("\\+86", ""));
		}
	}

	/**
	 * Returns "" unless the picked contact row reports a phone number; otherwise it queries that
	 * contact's phone rows and returns the number from the last row read.
	 */
	private String getContactPhone(Cursor cursor) {
		int phoneColumn = cursor
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		String result = "";
		if (phoneNum > 0) {
			// 获得联系人的ID号
			int idColumn = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
			// This id fills the CONTACT_ID filter of the phone query below.
			String contactId = cursor.getString(idColumn);
			// 获得联系人的电话号码的cursor;
			Cursor phones = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
							+ contactId, null, null);
			if (phones.moveToFirst()) {
				// Each row overwrites result, so with two numbers the second one is returned.
				while (!phones.isAfterLast()) {
					int index = phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					@SuppressWarnings("unused")
					int phone_type = phones.getInt(typeindex);
					result = phones.getString(index);
					phones.moveToNext();
				}
			}
			// Only the phone query cursor is closed here; the picked-contact cursor came from
			// managedQuery.
			if (!phones.isClosed()) {
				phones.close();
			}
		}
		return result;
	}

	private void init() {
		txt_available = (TextView) findViewById(R.id.txt_available);
		rest_red = (TextView) findViewById(R.id.rest_red);
		txt_big = (TextView) findViewById(R.id.txt_big);
		txt_phone = (EditText) findViewById(R.id.txt_phone);
		txt_money = (EditText) findViewById(R.id.txt_money);
		txt_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Mirrors the typed amount into txt_big as the displayed gift size.
				txt_big.setText(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		txt_money.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the amount field clears it, and the watcher above then clears txt_big
				// as well.
				if (hasFocus) {
					txt_money.setText("");
				}

			}
		});
		personal_radio = (RadioButton) findViewById(R.id.personal_radio);
		// Account failures show remindDialog, which is built just below.
		getAccount();
		// The left button closes the screen; the right button dismisses the dialog and retries
		// getAccount.
		remindDialog = new RemindDialog(context, ConstantValue.CANCEL_SURE, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				remindDialog.dismiss();
				finish();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				remindDialog.dismiss();
				getAccount();
			}
		});
		remindDialog.setContent("网络错误");
		remindDialog.setLeft("关闭");
		remindDialog.setCancelable(false);
		remindDialog.setRight("重试");
	}

	/**
	 * Code 0 stores shareddraft in money and systemgift in systemrednum and shows both. Code 2
	 * shows the message and logs out, and other codes show the message. A JSON error is only
	 * printed, so the earlier values stay.
	 */
	private void getAccount() {
		RequestParams params = new RequestParams();
		params.put("userid", sp.getInt("id", -1));
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/getaccount",
				params, new BaseJsonResponse(context, false) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i(getRequestURI().toString(), response.toString());
						try {
							if (response.getInt("code") == 0) {
								JSONObject data = response
										.getJSONObject("data");
								txt_available.setText("共有"
										+ data.getString("shareddraft") + "里程");
								money = data.getInt("shareddraft");
								systemrednum = data.getInt("systemgift");
								rest_red.setText(systemrednum+"");
							} else if (response.getInt("code") == 2) {
								Toast.makeText(context,
										response.getString("message"), 2000)
										.show();
								LoginActivity.loginout(context);
							} else {
								ToastUtils.showToast(context,
										response.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Both failure overloads show the same close-or-retry dialog.
						remindDialog.show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						remindDialog.show();
					}
				});
	}

	private void sendRed() {
		// Spaces are removed before counting, so "138 0000 0000" passes with 11 digits. The phone
		// value posted below is the raw text, spaces included.
		if (txt_phone.getText().toString().replaceAll(" ", "").length() != 11) {
			ToastUtils.showToast(context, "请输入正确格式的手机号");
		} else {
			// Personal gifts need a loaded balance of at least 1 and a non-empty typed amount of
			// at least 1. These checks run in that order, and the first failure shows its message.
			if (personal_radio.isChecked()) {
				if (money == -1) {
					ToastUtils.showToast(context, "无法获取您的可用里程数");
					return;
				} else if (money < 1) {
					ToastUtils.showToast(context, "您的可用里程不足1里程，无法发送红包");
					return;
				} else if (txt_money.getText().toString().replaceAll(" ", "")
						.length() <= 0) {
					ToastUtils.showToast(context, "请输入里程数");
					return;
				} else if (Integer.valueOf(txt_money.getText().toString().replaceAll(" ", "")) < 1) {
					ToastUtils.showToast(context, "最低1里程");
					return;
				}
			} else if (systemrednum <= 0) {
				ToastUtils.showToast(context, "您的系统红包已用完");
				return;
			}
			RequestParams params = new RequestParams();
			params.put("sid", sp.getInt("id", -1));
			params.put("phone", txt_phone.getText().toString());
			// A system gift always sends cost "30" with type 1; a personal gift sends the typed
			// amount, spaces dropped, with type 0.
			params.put("cost", personal_radio.isChecked() ? txt_money.getText()
					.toString().replaceAll(" ", "") : "30");
			params.put("type", personal_radio.isChecked() ? 0 : 1);
			HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/sendgift",
					params, new BaseJsonResponse(context) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(getRequestURI().toString(),
									response.toString());
							try {
								if (response.getInt("code") == 0) {
									// A system gift's toast shows the amount the server returns in
									// data.money, and txt_big goes back to 30. A personal gift's
									// toast shows the typed amount, and the amount field is reset
									// to 10.
									if(personal_radio.isChecked()==false){
										ToastUtils
										.showToast(context, "成功发送"+response.getJSONObject("data").getString("money")+"里程");
										txt_big.setText("30");
									}else{
										ToastUtils
										.showToast(
												context,
												"成功发送"
														+ (personal_radio
																.isChecked() ? txt_money
																.getText()
																.toString()
																: "30") + "里程");
										txt_money.setText("10");
									}
									txt_phone.setText("");
									// Reloading refreshes the balance and the system gift count
									// after the send.
									getAccount();
								} else if (response.getInt("code") == 2) {
									Toast.makeText(context,
											response.getString("message"), 2000)
											.show();
									LoginActivity.loginout(context);
								} else {
									ToastUtils.showToast(context,
											response.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	public void do_click(View v) {
		// Routes clicks by view id: back, send, contact pick, and the two gift-type radios.
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_top_right:
			sendRed();
			break;
		case R.id.btn_select_phone:
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// The request code 1 here is the one onActivityResult checks for.
			startActivityForResult(intent, 1);
			break;
		case R.id.personal_radio:
			// Personal mode shows the amount field and the balance, hides the system count, and
			// shows the typed amount in txt_big.
			findViewById(R.id.linear_money).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_systemred).setVisibility(View.GONE);
			findViewById(R.id.txt_available).setVisibility(View.VISIBLE);
			txt_big.setText(txt_money.getText().toString());
			break;
		case R.id.system_radio:
			findViewById(R.id.linear_systemred).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_money).setVisibility(View.GONE);
			// INVISIBLE hides the balance but keeps its space, while txt_big shows the fixed
			// system gift of 30.
			findViewById(R.id.txt_available).setVisibility(View.INVISIBLE);
			txt_big.setText("30");
			break;
		}
	}
}
