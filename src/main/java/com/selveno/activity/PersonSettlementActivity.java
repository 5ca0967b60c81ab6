/*
 * Loads one order when the screen opens, fills the settlement labels from it, and then offers a
 * complaint against the other party. getOrder posts the user and order ids and builds an OrderVo
 * from the reply's "data"; show() writes that object into the views. Everything after the reply
 * depends on orderVo, which stays null until it arrives. driverSide picks both the endpoint and
 * whose id getComplainedId returns.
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
import com.selveno.domain.OrderVo;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ToastUtils;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settlement of the order in the long "orderid" extra, passenger side. DriverSettlementActivity
 * sets driverSide for the driver's view of the same order.
 */
public class PersonSettlementActivity extends Activity {
	Context context;
	SharedPreferences sp;
	OrderVo orderVo;
	/**
	 * Read by getOrder during onCreate, so a subclass must set it before then, for example in a
	 * field initializer.
	 */
	boolean driverSide = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		sp = getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_settlement);
		// Until the reply arrives, or if it fails, the labels keep their layout defaults.
		getOrder();
	}

	private void getOrder() {
		RequestParams params = new RequestParams();
		params.put("userid", sp.getInt("id", -1));
		params.put("orderid", getIntent().getLongExtra("orderid", -1));
		// Passenger side (false) asks /shundao/car_orderinfo; driver side asks
		// /shundao/person_orderinfo.
		String url = driverSide ? "/shundao/person_orderinfo" : "/shundao/car_orderinfo";
		HttpUtils.post(context, HttpUtils.SERVERIP + url, params, new BaseJsonResponse(context) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(getRequestURI().toString(), response.toString());
				try {
					if (response.getInt("code") == 0) {
						// orderVo is assigned only here, just before show() and the complaint path
						// read it.
						orderVo = new OrderVo(response.getJSONObject("data"));
						show();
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

	private void show() {
		((TextView) findViewById(R.id.txt_status)).setText(OrderVo.getStatusStr(orderVo.getStatus()));
		((TextView) findViewById(R.id.txt_startaddr)).setText("起点：" + orderVo.getStartaddr());
		((TextView) findViewById(R.id.txt_endaddr)).setText("终点：" + orderVo.getEndaddr());
		((TextView) findViewById(R.id.txt_kilometer)).setText("行程：" + orderVo.getKilometer() + "公里");
		((TextView) findViewById(R.id.txt_ralacost)).setText("里程：" + orderVo.getRalacost());
		((TextView) findViewById(R.id.txt_money)).setText("打车约：" + orderVo.getMoney() + "元");
		// The name and phone in each reply are the other party's.
		((TextView) findViewById(R.id.txt_username)).setText((driverSide ? "乘客：" : "车主：") + orderVo.getDirvername());
		((TextView) findViewById(R.id.txt_phone)).setText("电话：" + orderVo.getUmobile());
		// A complained id of -1 leaves the button as the layout sets it; any other id makes it
		// visible.
		if (getComplainedId() != -1) {
			findViewById(R.id.btn_complain).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passenger side targets the driver, driver side the passenger; with driverSide false and
	 * driverid 42, the complaint names 42.
	 */
	private int getComplainedId() {
		return driverSide ? orderVo.getPassengerid() : orderVo.getDriverid();
	}

	public void do_click(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_complain:
			Intent intent = new Intent(context, ReportActivity.class);
			// ReportActivity receives the same id that decided whether the button is shown.
			intent.putExtra("complainedid", getComplainedId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
