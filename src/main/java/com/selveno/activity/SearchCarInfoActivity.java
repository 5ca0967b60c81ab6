/*
 * Shows one ride offer fetched from the server by the id in the launching intent and lets the
 * passenger book seats on it. init posts that id, fills the views from the reply, and stores
 * output, kilometer, money and the four coordinates in fields. countRala reads those fields
 * together with the seat checkboxes, so it runs again on every checkbox click and again when order
 * succeeds. order sends the checked seat count and, on success, keeps the returned orderid, which
 * btn_right then passes to OrderCarActivity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selveno.constants.ConstantValue;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.domain.CarVo;
import com.selveno.domain.OrderVo;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.StringUtil;
import com.selveno.utils.ToastUtils;
import com.selveno.view.RemindDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCarInfoActivity extends Activity {
	Context context;
	Button btn_order;
    RemindDialog remindDialog;
	LinearLayout linear_seatnum;
	LinearLayout linear_starnum;
	TextView txt_cost;
	/**
	 * Stays -1 until a passengerorder reply with code 0 stores the new order id; btn_right
	 * forwards whatever value it holds.
	 */
	long orderid=-1;
	/**
	 * output, kilometer and money are copied from the searchcarinfo reply so countRala can run
	 * from click handlers without the JSON; until that reply arrives they are zero.
	 */
	float output=0;
	int seatnum=0;
	float kilometer=0;
	float money=0;
	String phone="";

	/**
	 * DEFAULTLATI marks an unknown coordinate, since no real latitude or longitude reaches it; do_click
	 * refuses to open the route while any of the four still holds it.
	 */
	double startLatitude=ConstantValue.DEFAULTLATI;
	double  startLongitude=ConstantValue.DEFAULTLATI;
   double  endLatitude=ConstantValue.DEFAULTLATI;
	double  endLongitude=ConstantValue.DEFAULTLATI;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchcarinfo);
		context=this;
        // The dialog is built once here, and its content is set only when a booking succeeds.
        remindDialog=new RemindDialog(context, null, null);
        remindDialog.setTitle("抢单成功!");
        remindDialog.setRight("联系车主");
		init();
	}
	
	private void init(){
		btn_order=(Button) findViewById(R.id.btn_order);
		linear_seatnum=(LinearLayout) findViewById(R.id.linear_seatnum);
		linear_starnum=(LinearLayout) findViewById(R.id.linear_starnum);
		txt_cost=(TextView) findViewById(R.id.txt_cost);
		
		RequestParams params = new RequestParams(); 
		// The offer id comes from the launching intent, -1 when absent; order sends the same extra
		// as messageid.
		params.put("id", this.getIntent().getLongExtra("id", -1));

		HttpUtils.post(context, HttpUtils.SERVERIP+"/shundao/searchcarinfo", params,
				new BaseJsonResponse(context){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("", response.toString());
						try {
							// Code 0 carries the offer in data; code 2 and any other code are
							// handled after this block.
							if (response.getInt("code")==0) 
							{
								JSONObject dataJson=response.getJSONObject("data");
								int seatnum=0;
								if (!dataJson.isNull("seatnum"))  seatnum=dataJson.getInt("seatnum");
								// An absent seatnum counts as zero, meaning no seats remain;
								// finish only requests the close, so the statements below still
								// run on the same data.
								if (seatnum<=0) {
									ToastUtils.showToast(context, "此消息已被抢");
									finish();
								}
								String drivername="";
								// A driver name is preferred; without one the label falls back to
								// a shortened form of umobile.
								if (dataJson.isNull("drivername"))  drivername="";
								else drivername=dataJson.getString("drivername");
							    ((TextView)findViewById(R.id.txt_username)).setText(
										drivername.length()>0?drivername:StringUtil.getShortPhone(dataJson.getString("umobile")));
							
							    ((TextView)findViewById(R.id.txt_judgenum)).setText(
										dataJson.isNull("carrynum")?"0":dataJson.getString("carrynum")+"搭");
							
							    ((TextView)findViewById(R.id.txt_startaddr)).setText(
										dataJson.isNull("startaddr")?"":dataJson.getString("startaddr"));
							
							    ((TextView)findViewById(R.id.txt_endaddr)).setText(
										dataJson.isNull("endaddr")?"":dataJson.getString("endaddr"));
							
							    ((TextView)findViewById(R.id.txt_startdate)).setText(
										dataJson.isNull("startdate")?"":StringUtil.secTostr(dataJson.getString("startdate")));
							
								((TextView)findViewById(R.id.txt_driverage)).setText(
										"驾龄"+(dataJson.isNull("driverage")?"":dataJson.getString("driverage"))+"年");
							
								((TextView)findViewById(R.id.txt_carnum)).setText(StringUtil.getShortCarno(
										dataJson.getString("carnum")));
								
								((TextView)findViewById(R.id.txt_isverify)).setText(
										"V"+dataJson.getString("starlevel"));
								
								((TextView)findViewById(R.id.txt_output)).setText(CarVo.getOutputStr(dataJson.getString("output")));
								
								// A null coordinate keeps the DEFAULTLATI marker so do_click can
								// refuse to open the route screen.
								startLatitude=dataJson.isNull("startlatitude")?ConstantValue.DEFAULTLATI:dataJson.getDouble("startlatitude");
								startLongitude=dataJson.isNull("startlongitude")?ConstantValue.DEFAULTLATI:dataJson.getDouble("startlongitude");
							    endLatitude=dataJson.isNull("endlatitude")?ConstantValue.DEFAULTLATI:dataJson.getDouble("endlatitude");
								endLongitude=dataJson.isNull("endlongitude")?ConstantValue.DEFAULTLATI:dataJson.getDouble("endlongitude");
								ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP+dataJson.getString("carlogo"), (ImageView) findViewById(R.id.img_carlogo));
								
								// Only the first three seat boxes are set: with seatnum 2, boxes 0
								// and 1 show, box 1 is pre-checked and cannot be tapped, and box 2
								// is hidden; with seatnum 5 all three show and none is
								// pre-checked, since i never reaches 4.
								for(int i=0;i<3;i++){
									if (i<dataJson.getInt("seatnum")) {
										linear_seatnum.getChildAt(i).setVisibility(View.VISIBLE);
										if (i==dataJson.getInt("seatnum")-1) {
											((CheckBox)linear_seatnum.getChildAt(i)).setChecked(true);
											((CheckBox)linear_seatnum.getChildAt(i)).setClickable(false);
										}
									}else{
										linear_seatnum.getChildAt(i).setVisibility(View.GONE);
									}
								}
								// This first text shows 0 for the mileage; countRala below
								// replaces it with the computed value once the fields are set.
								txt_cost.setText(Html
										.fromHtml("预计"+"<font color='#ff9a3f'>"
												+ (dataJson.isNull("kilometer")?0:(float)dataJson.getDouble("kilometer"))
												+ "</font>公里，共<font color='#ff9a3f'>"
												+ 0 + "</font>里程/打车约<font color='#ff9a3f'>"
												+ (float)(dataJson.isNull("money")?0:dataJson.getDouble("money"))
												+ "</font>元"));
								phone=dataJson.isNull("umobile")?"":dataJson.getString("umobile");
								// These read with getDouble and no null check, so a missing value
								// throws JSONException; the catch below prints it, and the star
								// icons are then left unset.
								output=(float)dataJson.getDouble("output");
								kilometer=(float) dataJson.getDouble("kilometer");
								money=(float)dataJson.getDouble("money");
								countRala(txt_cost, output, kilometer,money);
								
								int star_icon;
								// Levels above 5 switch to the blue star; the first starlevel
								// children get the icon, so level 3 fills children 0 to 2 and
								// leaves the rest as laid out.
								if (dataJson.getInt("starlevel")>5) {
									star_icon=R.drawable.icon_blue_star_comments_sel;
								}else{
									star_icon=R.drawable.icon_star_comments_sel;
								}
								for(int i=0;i<linear_starnum.getChildCount();i++){
									if (i<dataJson.getInt("starlevel")) {
										((ImageView)linear_starnum.getChildAt(i)).setImageResource(star_icon);
									}
								}
							} else if(response.getInt("code")==2){
								Toast.makeText(context,
										response.getString("message"), 2000)
										.show();
								// Code 2 ends the session through LoginActivity after showing the
								// server message.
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
	
	/**
	 * 抢单
	 */
	private void order(){
		// The user id is read from the sundao_userinfo preferences, -1 if none was stored.
		SharedPreferences preferences=getSharedPreferences("sundao_userinfo",Context.MODE_PRIVATE);				
		RequestParams params = new RequestParams();
		params.put("userid", preferences.getInt("id", -1));
		params.put("messageid", this.getIntent().getLongExtra("id", -1));
		params.put("output", output+"");
		int seatnum=0;
		// The seat count is the number of checked boxes, the same count countRala shows, so two
		// checked boxes send seatnum 2.
		for(int i=0;i<linear_seatnum.getChildCount();i++){
			if (((CheckBox)linear_seatnum.getChildAt(i)).isChecked()) {
				seatnum++;
			}
		}
		// With nothing checked, no request is sent.
		if (seatnum<=0) {
			ToastUtils.showToast(context, "请至少选择一个座位");
		}else{
			params.put("seatnum", seatnum);
			HttpUtils.post(context, HttpUtils.SERVERIP+"/shundao/passengerorder", params,
					new BaseJsonResponse(context){
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.i(getRequestURI().toString(), response.toString());
							try {
								if (response.getInt("code")==0){
									// countRala runs again here, refreshing the labels and
									// returning the mileage shown in the dialog.
									remindDialog.setContent("已支付"+countRala(txt_cost, output, kilometer,money)+"里程\n遵守时间，文明乘车");
									remindDialog.show();
									orderid=response.getJSONObject("data").getLong("orderid");
									// The button is greyed and made unclickable so the same offer
									// cannot be booked twice from this screen.
									btn_order.setText("已抢单");
									btn_order.setClickable(false);
									btn_order.setBackgroundResource(R.color.text_grey);
								}else if(response.getInt("code")==2){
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
	
	public void do_click(View v){
		switch (v.getId()) {
		   case R.id.btn_top_left:
			  Intent intent=new Intent(context, MainActivity.class);
		      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			  startActivity(intent);
			  break;
		case R.id.txt_startaddr:
		case R.id.txt_endaddr:
			// Any coordinate still at DEFAULTLATI stops the route screen from opening and shows a
			// toast instead.
			if ((startLatitude==ConstantValue.DEFAULTLATI)||(startLongitude==ConstantValue.DEFAULTLATI)||(endLatitude==ConstantValue.DEFAULTLATI)||(endLongitude==ConstantValue.DEFAULTLATI) ){
				ToastUtils.showToast(context, "获取无法获取起止点经纬度");
				return;
			}
			Intent intent2=new Intent(context, RouteActivity.class);
			intent2.putExtra("startLatitude", startLatitude);
			intent2.putExtra("startLongitude", startLongitude);
			intent2.putExtra("endLatitude", endLatitude);
			intent2.putExtra("endLongitude", endLongitude);
			startActivity(intent2);
			break;
		case R.id.check_one:
		case R.id.check_two:
		case R.id.check_three:
		case R.id.check_four:
		 	// Each checkbox click recomputes the people count and mileage from the current checks.
		 	countRala(txt_cost, output, kilometer,money);
			break;
		case R.id.btn_order:
			order();
			break;
		// btn_left and btn_right both close the success dialog; this one also closes the screen.
		case R.id.btn_left:
			remindDialog.dismiss();
			finish();
			break;
		case R.id.btn_right:
			remindDialog.dismiss();
			// intent is the variable declared in the btn_top_left case; all cases share one scope,
			// so it is assigned here before use, and orderid is still -1 if no booking succeeded.
			intent=new Intent(context, OrderCarActivity.class);
		    intent.putExtra("orderid", orderid);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Counts the checked seat boxes, writes that count to txt_totalnum, gets the mileage from
	 * OrderVo.countRala for output, the count and kilo, then rewrites txt with kilo, mileage and
	 * money; the mileage is returned for the success dialog.
	 */
	private int countRala(TextView txt,float output,float kilo,float money){
		int peo_num=0;
		for(int i=0;i<linear_seatnum.getChildCount();i++){
			if (((CheckBox)linear_seatnum.getChildAt(i)).isChecked()) {
				peo_num++;
			}
		}
		((TextView)findViewById(R.id.txt_totalnum)).setText(Html.fromHtml("共"+"<font color='#ff9a3f'>"+peo_num+"</font>人"));
		
		int rala=OrderVo.countRala(output,peo_num,kilo);
		txt.setText(Html.fromHtml("预计"+"<font color='#ff9a3f'>"
				+ kilo + "</font>公里，共<font color='#ff9a3f'>"
				+ rala + "</font>里程/打车约<font color='#ff9a3f'>"
				+ money+ "</font>元"));
 		return rala;
	}
}
