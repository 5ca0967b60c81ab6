/*
 * Shows the details of one passenger ride request, picked by the "id" intent extra, and lets the
 * logged-in driver accept it with one of their own certified cars. onCreate builds the success
 * dialog and calls init, which binds views and posts the id to searchpersoninfo. That response
 * fills the page and stores the coordinates, distance, seat count and the passenger's allowed
 * displacements, then calls initcar. initcar reloads the user's cars into the shared
 * MainActivity.mycars list, keeps those whose displacement appears in the allowed list, preselects
 * the largest and refreshes the income text. Taps go through do_click: picking a car, opening the
 * route, accepting through order, and the dialog's two buttons.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selveno.constants.ConstantValue;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.db.DBManager;
import com.selveno.domain.CarBrandVo;
import com.selveno.domain.CarVo;
import com.selveno.domain.OrderVo;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ImageUtils;
import com.selveno.utils.StringUtil;
import com.selveno.utils.ToastUtils;
import com.selveno.view.PickerValue;
import com.selveno.view.PickerView;
import com.selveno.view.RemindDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPersonInfoActivity extends Activity {
	PickerView name_picker;
	View layout_mask;
	Button btn_order;
	LinearLayout linear_starnum;
	/**
	 * The activity itself, set in onCreate and passed to every request, toast and intent.
	 */
	Context    context;
	SharedPreferences sp;
	TextView   txt_carid, txt_isverify, txt_cost;
	/**
	 * Stays -1 until driverorder succeeds, which is also the moment the dialog that forwards it to
	 * OrderPersonActivity is first shown.
	 */
	long orderid = -1;
	RemindDialog remindDialog;

	/**
	 * output keeps the passenger's displacement list exactly as received, for example "1.5,2.0";
	 * car matching tests whether a car's displacement text is a substring of it.
	 */
	String output = "", phone = "";
	int seat_num = 0;
	/**
	 * car_output is the displacement of the selected car and stays 0 until initcar preselects one
	 * or the picker confirms one.
	 */
	float car_output = 0, kilometer = 0;
	/**
	 * Cars whose displacement matches output; after initcar calls fill_car with this list, picker
	 * positions equal indexes into it, which btn_sure_car depends on.
	 */
	private List<CarVo> fitCarVos = new ArrayList<CarVo>();
	/**
	 * Largest matching displacement seen so far in initcar; it starts at 0, so the first matching
	 * car with a positive displacement replaces it.
	 */
	private float maxOutput = 0;
	// DEFAULTLATI marks a coordinate that was not delivered by the server
	double startLatitude = ConstantValue.DEFAULTLATI, startLongitude = ConstantValue.DEFAULTLATI, endLatitude = ConstantValue.DEFAULTLATI, endLongitude = ConstantValue.DEFAULTLATI;

	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchpersoninfo);
		context = this;
		// The "id" key of this preferences file holds the logged-in user id, with -1 meaning none;
		// the car queries are skipped when it is -1.
		sp = getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
		options = ImageUtils.getOptions(R.drawable.img_default_head);
        // Built once and shown only after a successful order; its btn_left and btn_right taps
        // arrive in do_click.
        remindDialog = new RemindDialog(context,null,null);
		remindDialog.setTitle("接单成功!");
		remindDialog.setContent("遵守时间，安全驾驶");
		remindDialog.setRight("联系乘客");

		init();
	}

	private void init() {
		btn_order = (Button) findViewById(R.id.btn_order);
		txt_carid = (TextView) findViewById(R.id.txt_carid);
		name_picker = (PickerView) findViewById(R.id.name_picker);
		layout_mask = findViewById(R.id.layout_mask);
		// Fills the picker with whatever MainActivity.mycars holds right now; initcar later
		// replaces this with only the matching cars.
		fill_car(MainActivity.mycars);
		txt_isverify = (TextView) findViewById(R.id.txt_isverify);
		txt_cost = (TextView) findViewById(R.id.txt_cost);
		linear_starnum = (LinearLayout) findViewById(R.id.linear_starnum);

		RequestParams params = new RequestParams();
		// The same extra is sent again as messageid when ordering; it is -1 when the intent
		// carries no id.
		params.put("id", getIntent().getLongExtra("id", -1));
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/searchpersoninfo", params, new BaseJsonResponse(context) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i(getRequestURI().toString(), response.toString());
				try {
					// Code 0 fills the page; code 2 shows the server message and logs the user
					// out; any other code only shows the message.
					if (response.getInt("code") == 0) {
						JSONObject data = response.getJSONObject("data");
						// A null field keeps the DEFAULTLATI marker, and the route button in do_click
						// refuses to open while any of the four is still DEFAULTLATI.
						startLatitude = data.isNull("startlatitude") ? ConstantValue.DEFAULTLATI : data.getDouble("startlatitude");
						startLongitude = data.isNull("startlongitude") ? ConstantValue.DEFAULTLATI : data.getDouble("startlongitude");
						endLatitude = data.isNull("endlatitude") ? ConstantValue.DEFAULTLATI : data.getDouble("endlatitude");
						endLongitude = data.isNull("endlongitude") ? ConstantValue.DEFAULTLATI : data.getDouble("endlongitude");
						// The avatar URL is the server base joined with imgurl, so a null imgurl
						// requests the base address alone.
						ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP + (data.isNull("imgurl") ? "" : data.getString("imgurl")), (ImageView) findViewById(R.id.img_imgurl), options);
						// An empty or null driver name falls back to the shortened umobile number.
						String namestr = data.isNull("drivername") ? "" : data
								.getString("drivername");
						((TextView) findViewById(R.id.txt_username)).setText(namestr.length() <=0 ? StringUtil.getShortPhone(data.getString("umobile")) : namestr);
						((TextView) findViewById(R.id.txt_isdriver)).setText(data.getBoolean("isdriver") ? "有车" : "无车");
						// isdriver drives both the label text and its blue or grey background.
						findViewById(R.id.txt_isdriver).setBackgroundResource(
								data.getBoolean("isdriver") ? R.drawable.bg_type_blue : R.drawable.bg_type_grey);
						((TextView) findViewById(R.id.txt_pingnum)).setText((data.isNull("pingnum") ? "0" : data
								.getString("pingnum")) + "搭");

						((TextView) findViewById(R.id.txt_startaddr)).setText(data.isNull("startaddr") ? "" : data
								.getString("startaddr"));
						((TextView) findViewById(R.id.txt_endaddr)).setText(data.isNull("endaddr") ? "" : data
								.getString("endaddr"));

						((TextView) findViewById(R.id.txt_startdate))
								.setText(data.isNull("startdate") ? "" : StringUtil.secTostr(data.getString("startdate")));
						((TextView) findViewById(R.id.txt_seatnum)).setText(Html.fromHtml("共<font color='#ff9a3f'>"
								+ (data.isNull("seatnum") ? "" : data.getString("seatnum")) + "</font>人乘车"));
						((TextView) findViewById(R.id.txt_totalnum)).setText(Html.fromHtml("共<font color='#ff9a3f'>"
								+ (data.isNull("seatnum") ? "" : data.getString("seatnum")) + "</font>人"));

						phone = data.isNull("umobile") ? "" : data.getString("umobile");
						// kilometer and seat_num must be set before initcar, because its callback
						// calls countRala, which reads both.
						kilometer = (float)(data.isNull("kilometer") ? 0 : data.getDouble("kilometer"));
						seat_num = data.isNull("seatnum") ? 0 : data.getInt("seatnum");
						initcar();
						// initcar only posts a request, so output is assigned here before that
						// response is handled. The display maps each displacement to a class name,
						// for example "1.5,2.0" becomes 舒适、商务.
						output = data.getString("output");
						((TextView) findViewById(R.id.txt_output)).setText(output.replaceAll("1.0", "经济").replaceAll("1.5", "舒适").replaceAll("2.0", "商务").replaceAll("2.5", "豪华").replaceAll(",", "、"));
						txt_isverify.setBackgroundResource(data.getBoolean("isverify") ? R.drawable.round_dark_orange
								: R.drawable.round_grey);
						// The badge shows "V" plus starlevel, orange when isverify is true and
						// grey otherwise.
						txt_isverify.setText("V" + data.getString("starlevel"));
						int star_icon = R.drawable.icon_star_comments_sel;
						// A level above 5 switches every lit star to the blue icon.
						if (data.getInt("starlevel") > 5) {
							star_icon = R.drawable.icon_blue_star_comments_sel;
						}
						// The first starlevel children are lit, for example level 3 lights
						// children 0 to 2; a level above the child count lights them all, and
						// unlit children keep their layout image.
						for (int i = 0; i < linear_starnum.getChildCount(); i++) {
							if (i < data.getInt("starlevel")) {
								((ImageView) linear_starnum.getChildAt(i)).setImageResource(star_icon);
							}
						}
					}else{
						if(response.getInt("code") == 2){
							Toast.makeText(context, response.getString("message"),2000).show();
							LoginActivity.loginout(context);
						}else
						ToastUtils.showToast(context,response.getString("message"));
					}
				} catch (JSONException e) {
					// A JSON error only prints; views and fields set before the failing key keep
					// their new values.
					e.printStackTrace();
				}
			}
		});
	}

	private void order() {
		// Checks run in order: no matching car at all, then no car chosen, which shows as a null
		// tag on txt_carid.
		if(fitCarVos.size() <= 0){
			ToastUtils.showToast(context, "您没有符合乘客要求的车辆");
		}else if(txt_carid.getTag() == null){
			ToastUtils.showToast(context, "请先选择您接单的车辆");
		}else{
			RequestParams params = new RequestParams();
			// Reads the same preferences file as sp, so the user id is the same value.
			params.put("userid", getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE).getInt("id", -1));
			params.put("messageid", getIntent().getLongExtra("id", -1));
			params.put("output", Float.valueOf(car_output));
			// The tag holds the mycarid of the chosen car, set either by initcar's preselection or
			// by btn_sure_car.
			params.put("carid", txt_carid.getTag());
			HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/driverorder", params,
					new BaseJsonResponse(context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Log.i(getRequestURI().toString(), response.toString());
					try {
						if (response.getInt("code") == 0) {
							// After success the button is relabelled, made unclickable and greyed,
							// so the same request cannot be sent twice from this screen.
							remindDialog.show();
							orderid = response.getJSONObject("data").getLong("orderid");
							btn_order.setText("已接单");
							btn_order.setClickable(false);
							btn_order.setBackgroundResource(R.color.text_grey);
						}else{
							if(response.getInt("code") == 2){
								Toast.makeText(context, response.getString("message"),2000).show();
								LoginActivity.loginout(context);
							}else
							ToastUtils.showToast(context,response.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void do_click(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			Intent intent = new Intent(context,MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity and removes the activities above it,
			// this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.btn_cancel_car:
		case R.id.layout_mask:
			// Cancel or a tap on the mask closes the picker and keeps the current choice.
			layout_mask.setVisibility(View.GONE);
			break;
		case R.id.btn_sure_car:
			// Safe to index fitCarVos here because the picker only opens when fitCarVos has more
			// than one car, and the same initcar callback that fills that list also refills the
			// picker from it.
			CarVo carVo = fitCarVos.get(name_picker.getPosition());
			// The displacement is turned into text for the test, for example 2.0f gives "2.0",
			// then looked for inside output.
			if (output.contains(carVo.getDisplacement()+"")) {
				txt_carid.setText(carVo.getCarbrand() + carVo.getModelno() + " " + StringUtil.outputStr(carVo.getDisplacement()));
				txt_carid.setTag(carVo.getMycarid());
				car_output = carVo.getDisplacement();
				countRala();
				// Closes the picker by triggering the mask's click.
				layout_mask.performClick();
			}else {
				ToastUtils.showToast(context, "此车不符合乘客要求，无法接单");
			}
			break;

		case R.id.txt_startaddr:
		case R.id.txt_endaddr:
			if(startLatitude == ConstantValue.DEFAULTLATI || startLongitude == ConstantValue.DEFAULTLATI || endLatitude == ConstantValue.DEFAULTLATI || endLongitude == ConstantValue.DEFAULTLATI){
				ToastUtils.showToast(context, "获取无法获取起止点经纬度");
			}else{
				Intent routeIntent = new Intent(context,RouteActivity.class);
				routeIntent.putExtra("startLatitude", startLatitude);
				routeIntent.putExtra("startLongitude", startLongitude);
				routeIntent.putExtra("endLatitude", endLatitude);
				routeIntent.putExtra("endLongitude", endLongitude);
				startActivity(routeIntent);
			}
			break;

		case R.id.btn_order:
			order();
			break;
		case R.id.linear_select_car:
			// With one matching car the picker stays closed, since initcar has already selected
			// that car.
			if(fitCarVos.size() >1){
				layout_mask.setVisibility(View.VISIBLE);
			}
			break;
			case R.id.btn_left:
				// The left dialog button closes both the dialog and this screen.
				remindDialog.dismiss();
				finish();
				break;
			case R.id.btn_right:
				remindDialog.dismiss();
				// The right dialog button opens the new order with the orderid returned by
				// driverorder, then closes this screen.
				Intent orderIntent = new Intent(context,OrderPersonActivity.class);
				orderIntent.putExtra("orderid", orderid);
				startActivity(orderIntent);
				finish();
				break;
		default:
			break;
		}
	}

	/**
	 * Each picker entry shows brand plus model, and its position equals the list index, which is
	 * how a picker position maps back to a CarVo.
	 */
	private void fill_car(List<CarVo> list) {
		List<PickerValue> carsdata = new ArrayList<PickerValue>();
		for (int i = 0; i < list.size(); i++) {
			PickerValue pickerValue = new PickerValue();
			pickerValue.value = list.get(i).getCarbrand() + list.get(i).getModelno();
			pickerValue.position = i;
			carsdata.add(pickerValue);
		}
		name_picker.setData(carsdata);
	}

	/**
	 * Runs the same car query as initcar, but refills the picker with every certified car instead
	 * of the matching ones, opens the picker when any exist, and never closes the screen.
	 */
	private void getMyCars() {
		if (sp.getInt("id", -1) != -1) {
			RequestParams params = new RequestParams();
			params.put("userid", sp.getInt("id", -1));
			HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/query_carinfo", params,
					new BaseJsonResponse(context,false) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(getRequestURI().toString(), response.toString());
					try {
						if (response.getInt("code") == 0) {
							JSONArray list = response.getJSONArray("list");
							if (list.length() > 0) {
								// Clearing happens only when the list is non-empty, so an empty
								// response keeps the cars already held in the shared list.
								MainActivity.mycars.clear();
							}
							for (int i = 0; i < list.length(); i++) {
								JSONObject data = list.getJSONObject(i);
								// Only entries whose status equals the VALID_SUCCESS ordinal are
								// kept; brand name and model details come from the local database
								// by brandid and seriesid.
								if(data.getInt("status") == ConstantValue.ValidLicenseStatus.VALID_SUCCESS.ordinal()){//已认证
									CarBrandVo brandVo = DBManager.getBrandById(context, data.getInt("brandid"));
									CarVo carVo = DBManager.getCarById(context, data.getInt("seriesid"));
									carVo.setCarbrand(brandVo.getName());
									carVo.setCarnum(data.getString("carnum"));
									carVo.setMycarid(data.getInt("id"));
									MainActivity.mycars.add(carVo);
								}
								// The picker is refilled after each entry, so after the loop it
								// holds every certified car.
								fill_car(MainActivity.mycars);
							}
							// An empty list means no cars were added; a non-empty list with no
							// certified car means they are all still under review.
							if(list.length() <= 0){
								ToastUtils.showToast(context, "您还未有认证过的车辆，请添加认证车辆");
							}else if(MainActivity.mycars.size() <= 0){
								ToastUtils.showToast(context, "您添加的的车辆还在审核中，请耐心等待");
							}else{
								layout_mask.setVisibility(View.VISIBLE);
							}
						}else{
							if(response.getInt("code") == 2){
								Toast.makeText(context, response.getString("message"),2000).show();
								LoginActivity.loginout(context);
							}else
								ToastUtils.showToast(context,response.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Reloads the user's certified cars, keeps the ones whose displacement the passenger allows
	 * and preselects the largest of them; the screen closes when the user has no certified car.
	 */
	private void initcar(){
		if (sp.getInt("id", -1) != -1) {
			RequestParams params = new RequestParams();
			params.put("userid", sp.getInt("id", -1));
			HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/query_carinfo", params,
					new BaseJsonResponse(context,false) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(getRequestURI().toString(), response.toString());
					try {
						if (response.getInt("code") == 0) {
							JSONArray list = response.getJSONArray("list");
							if (list.length() > 0) {
								MainActivity.mycars.clear();
							}
							for (int i = 0; i < list.length(); i++) {
								JSONObject data = list.getJSONObject(i);
								if(data.getInt("status") == ConstantValue.ValidLicenseStatus.VALID_SUCCESS.ordinal()){//已认证
									CarBrandVo brandVo = DBManager.getBrandById(context, data.getInt("brandid"));
									CarVo carVo = DBManager.getCarById(context, data.getInt("seriesid"));
									carVo.setCarbrand(brandVo.getName());
									carVo.setCarnum(data.getString("carnum"));
									carVo.setMycarid(data.getInt("id"));
									MainActivity.mycars.add(carVo);
								}
							}
							if(list.length() <= 0){
								ToastUtils.showToast(context, "您还未有认证过的车辆，请添加认证车辆");
								finish();
							}else if(MainActivity.mycars.size() <= 0){
								ToastUtils.showToast(context, "您添加的的车辆还在审核中，请耐心等待");
								finish();
							}else{
								// Example: output "1.5,2.0" with cars of 1.5 and 2.0 keeps both,
								// and the 2.0 car is preselected because it beats maxOutput; a
								// later car with an equal displacement does not replace it.
								for (int i = 0; i < MainActivity.mycars.size(); i++) {
									CarVo carVo = MainActivity.mycars.get(i);
									if (output.contains(carVo.getDisplacement()+"")) {
										fitCarVos.add(carVo);
										if(carVo.getDisplacement() > maxOutput){
											maxOutput = carVo.getDisplacement();
											txt_carid.setText(carVo.getCarbrand() + carVo.getModelno() + " "
                                                    + StringUtil.outputStr(carVo.getDisplacement()));
                                            car_output = carVo.getDisplacement();
                                            txt_carid.setTag(MainActivity.mycars.get(i).getMycarid());
                                        }
									}
								}
							}
							// A null tag means no car matched, so the order button is disabled
							// with an explanation.
							if(txt_carid.getTag() == null){
								btn_order.setText("您没有符合乘客要求的车辆,无法接单");
								btn_order.setClickable(false);
								btn_order.setBackgroundResource(R.color.text_grey);
							}
							// Refilling the picker from fitCarVos keeps picker positions aligned
							// with indexes into that list.
							fill_car(fitCarVos);
							// Shows the income for the preselected car, or with car_output 0 when
							// none matched.
							countRala();
						}else{
							if(response.getInt("code") == 2){
								Toast.makeText(context, response.getString("message"),2000).show();
								LoginActivity.loginout(context);
							}else
							ToastUtils.showToast(context,response.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Shows distance and expected income from car_output, seat_num and kilometer; before a car is
	 * chosen car_output is still 0.
	 */
	public void countRala(){
		// The income figure comes from OrderVo.countRala; kilometer is printed as a float, for
		// example 12.0.
		txt_cost.setText(Html.fromHtml("共<font color='#ff9a3f'>"
				+ kilometer + "</font>公里，预计收入<font color='#ff9a3f'>"
				+ OrderVo.countRala(car_output, seat_num, kilometer) + "</font>里程"));
	}
}
