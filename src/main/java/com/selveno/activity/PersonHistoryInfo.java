/*
 * Shows one published ride message and the orders attached to it. The message is chosen by the
 * "id" long extra of the launching intent. onCreate sets up the pager and calls getNews. On a
 * code-0 reply, getNews fills the header views, calls getOrders and stores the trip values in
 * fields. getOrders inflates one pager page per order, and orderListener opens a screen chosen by
 * the order's status. do_click either cancels the message through cancel_release or, when the
 * button shows the republish label, copies the stored trip fields into MainActivity statics and
 * returns there.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selveno.adapter.DriverOrderPAdapter;
import com.selveno.constants.ConstantValue;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.domain.CarVo;
import com.selveno.domain.FindPersonMessageVo;
import com.selveno.domain.OrderVo;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.StringUtil;
import com.selveno.utils.ToastUtils;
import com.selveno.view.WrapContentViewPager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonHistoryInfo extends Activity{
	
	Context context;
	SharedPreferences sp;
	
	WrapContentViewPager orders_pager;  //放置订单
	/**
	 * Passed to the adapter in init; getOrders appends one inflated page per order here and then
	 * calls notifyDataSetChanged.
	 */
	List<View> views = new ArrayList<View>();
	/**
	 * Filled in the same order as views, so index i in both lists refers to the same order.
	 */
	List<OrderVo> orderVo_list = new ArrayList<OrderVo>(); //订单消息
	DriverOrderPAdapter adapter;
	
	/**
	 * The trip values below keep these defaults until getNews gets a code-0 reply; do_click copies
	 * them into MainActivity on republish.
	 */
	float car_output = 0f;			//车型：1.0经济 1.5舒适 2.0商务 2.5豪华
	int seat_num = 1;				//拼车座位
	float car_kilo = 0f; 		//预计里程
	int car_rala = 0; 			//预估绕行
	float car_money = 0f; 			//打车价格
	double startlatitude = 0;
	double startlongitude = 0;
	String startaddr = "";
	
	double endlatitude = 0;
	double endlongitude = 0;
	String endaddr = "";
	
	/**
	 * Stays empty until getNews succeeds; do_click treats an empty value as an unknown city and
	 * refuses to republish.
	 */
	String areaid = "";//城市编号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Holds the logged-in user's "id", which getOrders and cancel_release send, with -1 when
		// the key is absent.
		sp = getSharedPreferences("sundao_userinfo", Activity.MODE_PRIVATE);
		setContentView(R.layout.activity_personhistoryinfo);
		init();
	}
	private void init() {
		orders_pager = (WrapContentViewPager) this.findViewById(R.id.orders_pager);
		// The adapter is built over the still-empty views list, before any request is made.
		adapter = new DriverOrderPAdapter(context, views);
		orders_pager.setAdapter(adapter);
		getNews();
	}
	
	/**
	 * 获取发布消息的详情
	 */
	private void getNews() {
		RequestParams mParams = new RequestParams();
		// The message id defaults to -1 when the extra is missing; getOrders and cancel_release
		// send the same value as "messageid".
		mParams.put("id", getIntent().getLongExtra("id", -1));
		HttpUtils.post(context, HttpUtils.SERVERIP+"/shundao/searchpersoninfo",
				mParams,new BaseJsonResponse(context){
					public void onSuccess(int statusCode, Header[] headers, JSONObject response){
						Log.i(getRequestURI().toString(), response.toString());
						try {
							// Code 0 is success, code 2 means the login has expired (toast, then
							// logout), and any other code shows the server's message. A missing
							// key throws JSONException, which skips every later step of the
							// handler, including getOrders.
							if (response.getInt("code") == 0){
								JSONObject obj = response.getJSONObject("data");
								FindPersonMessageVo vo = new FindPersonMessageVo(obj);
								//设置头像
								ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP+vo.getImgurl(), 
										(ImageView)findViewById(R.id.img_imgurl));
								//设置姓名
								((TextView)findViewById(R.id.txt_username)).setText(vo.getDirvername());
								//有无车
								((TextView)findViewById(R.id.txt_isdriver)).setText((vo.isIsdriver())?"有车":"无车");
								// The same isdriver flag picks a blue background when the user has
								// a car and a grey one otherwise.
								findViewById(R.id.txt_isdriver).setBackgroundResource((vo.isIsdriver())?R.drawable.bg_type_blue:R.drawable.bg_type_grey);
								//城市编号
								areaid = vo.getAreaid() ;
								((TextView)findViewById(R.id.txt_pingnum)).setText(vo.getPingnum() + "搭");
								//出发点
								((TextView)findViewById(R.id.txt_startaddr)).setText(vo.getStartaddr());
								//目的地
								((TextView)findViewById(R.id.txt_endaddr)).setText(vo.getEndaddr());
								//出发时间
								((TextView)findViewById(R.id.txt_startdate)).setText(StringUtil.secTostr(vo.getDate()));
								//共n人乘车
								((TextView)findViewById(R.id.txt_seatnum)).setText(Html.fromHtml("共<font color='#ff9a3f'>"+vo.getSeatnum()+"</font>人乘车"));
								//乘客共n人
								((TextView)findViewById(R.id.txt_totalnum)).setText(Html.fromHtml("共<font color='#ff9a3f'>"+vo.getSeatnum()+"</font>人"));
								//预计
								((TextView)findViewById(R.id.txt_cost)).setText(Html.fromHtml("预计<font color='#ff9a3f'>"+vo.getKilometer()+"</font>公里，共<font color='#ff9a3f'>"+vo.getRalacost()+"</font>里程/打车约<font color='#ff9a3f'>"+vo.getMoney()+"</font>元"));
								
								//车的信息
								String output = obj.getString("output");
								((TextView)findViewById(R.id.txt_output)).setText(output.replaceAll("1.0", "经济").replaceAll("1.5", "舒适").replaceAll("2.0","商务").replaceAll("2.5","豪华").replaceAll(",","、"));
								
								TextView txt_isverify = ((TextView)findViewById(R.id.txt_isverify));
								// The badge text is the star level, e.g. "V3"; its background
								// depends on the separate "isverify" flag.
								txt_isverify.setText("V"+vo.getStarlevel());
								txt_isverify.setBackgroundResource(obj.getBoolean("isverify")?
										R.drawable.round_dark_orange:R.drawable.round_grey);
								
								//判断等级
								int star_icon;
								// Levels above 5 use the blue star icon, e.g. level 7 is blue and
								// level 5 is the normal icon.
								if(vo.getStarlevel() > 5)
									star_icon = R.drawable.icon_blue_star_comments_sel;
								else
									star_icon = R.drawable.icon_star_comments_sel;
								//设置星数
								LinearLayout linear_starnum = (LinearLayout)findViewById(R.id.linear_starnum);
								// Only the first starlevel children are set, e.g. level 3 with
								// five children sets children 0 to 2 and leaves 3 and 4 as the
								// layout draws them.
								for(int i = 0;i < linear_starnum.getChildCount();i ++){
									if(i < vo.getStarlevel())
										((ImageView)linear_starnum.getChildAt(i)).setImageResource(star_icon);
								}
								
								// The button label chosen here drives do_click, which compares it
								// with the republish text, so the two strings must stay identical.
								if(obj.getInt("status")==0)//发表中的消息
									((Button)findViewById(R.id.btn_cancel_release)).setText("取消发布");
								else//发表结束
									((Button)findViewById(R.id.btn_cancel_release)).setText("重新发布");
								
								// Orders are requested only after a code-0 message reply. If a key
								// read after this call is missing, the trip fields below keep
								// their earlier values.
								getOrders();
								
								//设置基本信息
								car_rala = obj.getInt("ralacost");
								String[] outputs = obj.getString("output").split(",");
								// The last entry of the comma-separated "output" list becomes
								// car_output, e.g. "1.0,1.5,2.0" gives 2.0. An empty or non-numeric
								// entry leaves car_output as it was and the fields below still load.
								try {
									car_output=Float.valueOf(outputs[outputs.length-1]);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								// The JSON doubles are narrowed to float to match the MainActivity
								// fields they are later copied into.
								car_kilo = (float)obj.getDouble("kilometer");
								seat_num = obj.getInt("seatnum");
								car_money = (float)obj.getDouble("money");
								//设置出发地点，终止地点
								startlatitude = obj.getDouble("startlatitude");
								startlongitude = obj.getDouble("startlongitude");
								startaddr = obj.getString("startaddr");
								endlatitude = obj.getDouble("endlatitude");
								endlongitude = obj.getDouble("endlongitude");
								endaddr = obj.getString("endaddr");
								
							}else if (response.getInt("code") == 2) {//需要重新登录
								// The 2000 passed as the duration is kept as it stands.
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
	/**
	 * 获取订单
	 */
	private void getOrders() {
		RequestParams mParams = new RequestParams();
		mParams.put("messageid", getIntent().getLongExtra("id", -1));
		// Both ids fall back to -1 when missing, and isdriver is always sent as 0 from this
		// screen.
		mParams.put("userid", sp.getInt("id", -1));
		mParams.put("isdriver", 0);
		HttpUtils.post(context, HttpUtils.SERVERIP+"/shundao/news_orders",
				mParams,new BaseJsonResponse(context,false){
					public void onSuccess(int statusCode, Header[] headers, JSONObject response){
						Log.i(getRequestURI().toString(), response.toString());
						try {
							if (response.getInt("code") == 0){
								JSONArray array = response.getJSONArray("list");
								for(int i = 0;i < array.length();i ++){
									// Each order gets a fresh page whose tag holds its OrderVo,
									// which orderListener reads back on a click.
									View view = LayoutInflater.from(context).inflate(R.layout.item_history_driver_order, null);
									OrderVo vo = new OrderVo(array.getJSONObject(i));
									view.setTag(vo);
									view.setOnClickListener(orderListener);
									views.add(view);
									orderVo_list.add(vo);
									ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP+vo.getCarlogo(), (ImageView)view.findViewById(R.id.img_imgurl));
									((TextView)view.findViewById(R.id.txt_dirvername)).setText(vo.getDirvername());
									((TextView)view.findViewById(R.id.txt_startaddr)).setText(vo.getStartaddr());
									((TextView)view.findViewById(R.id.txt_endaddr)).setText(vo.getEndaddr());
									((TextView)view.findViewById(R.id.txt_date)).setText(StringUtil.secTostr(vo.getDate()));
									((TextView)view.findViewById(R.id.txt_seatnum)).setText(vo.getSeatnum()+"座");
									((TextView)view.findViewById(R.id.txt_output)).setText(CarVo.getOutputStr(vo.getOutput()));
									
									((TextView)view.findViewById(R.id.txt_isverify)).setText("V"+vo.getStarlevel());
									((TextView)view.findViewById(R.id.txt_judgenum)).setText(vo.getJudgement()+"搭");
									LinearLayout linear_startnum = (LinearLayout)view.findViewById(R.id.linear_starnum);
									int star_icon;
									if(vo.getStarlevel() > 5)
										star_icon = R.drawable.icon_blue_star_comments_sel;
									else
										star_icon = R.drawable.icon_star_comments_sel;
									//设置星数
									for(int m = 0;m < linear_startnum.getChildCount();m ++){
										// Unlike the header, the remaining stars are reset to the
										// unselected icon, e.g. level 2 gives two selected stars
										// and the rest unselected.
										if(m < vo.getStarlevel())
											((ImageView)linear_startnum.getChildAt(m)).setImageResource(star_icon);
										else
											((ImageView)linear_startnum.getChildAt(m)).setImageResource(R.drawable.icon_star_table_nor);
									}
							    }
								// One notify runs after all pages are appended; an empty list adds
								// nothing and leaves the pager as it was.
								adapter.notifyDataSetChanged();
							}else if (response.getInt("code") == 2) {//需要重新登录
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
	 //结成订单的view的监听
	 private View.OnClickListener orderListener = new View.OnClickListener() {
	 	public void onClick(View v) {
	 		OrderVo vo = (OrderVo)v.getTag();
	 		// The numeric status is compared with enum ordinals, so reordering
	 		// ConstantValue.OrderStatus changes the routing. Statuses from IN_PROGRESS to
	 		// DRIVER_DISAGREE_CANCEL, except IN_THE_CAR, open the map screen. DRIVER_FAULT to
	 		// AUTO_BALANCE opens settlement. Every other status, IN_THE_CAR included, opens the
	 		// message's route screen.
	 		if(vo.getStatus() >= ConstantValue.OrderStatus.IN_PROGRESS.ordinal() && 
					vo.getStatus() <= ConstantValue.OrderStatus.DRIVER_DISAGREE_CANCEL.ordinal()
					&& vo.getStatus() != ConstantValue.OrderStatus.IN_THE_CAR.ordinal()){
					//跳转到map界面
					Intent intent = new Intent(context,OrderCarActivity.class);
					// The cast stores the extra as a long.
					intent.putExtra("orderid", (long)vo.getId());
					startActivity(intent);
			}
	 		else if(vo.getStatus() >= ConstantValue.OrderStatus.DRIVER_FAULT.ordinal() &&
					vo.getStatus() <= ConstantValue.OrderStatus.AUTO_BALANCE.ordinal()){
					//结算界面
					Intent intent = new Intent(context,PersonSettlementActivity.class);
					intent.putExtra("orderid", (long)vo.getId());
					startActivity(intent);
			}
	 		else{
	 			//跳转到集程信息界面 集程信息
				Intent intent = new Intent(context,PersonJiChengMapActivity.class);
				intent.putExtra("messageid", vo.getMessageid());
				startActivity(intent);
			}
	 	}
	 };
	 
	 /**
	  * Dispatches on view id: the top-left button closes the screen, and the release button
	  * cancels or republishes depending on its current label.
	  */
	 public void do_click(View v){
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_cancel_release:
			// The label was set by getNews from the message status, or by cancel_release after a
			// successful cancel.
			if(((Button)v).getText().toString().equals("重新发布")){
				if(areaid.length()>0)
					{
					Intent intent = new Intent(context, MainActivity.class);
					// CLEAR_TOP removes the activities above an existing MainActivity in the task,
					// so the user returns to it rather than to a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The statics are written before startActivity so MainActivity already holds
					// the previous trip's values when it shows again.
					MainActivity.re_Releasetype = 0;
					MainActivity.car_output = car_output;		
					MainActivity.seat_num = seat_num;			
					MainActivity.car_kilo = car_kilo; 			
					MainActivity.car_rala = car_rala; 			
					MainActivity.car_money = car_money; 		
					MainActivity.startlatitude = startlatitude;
					MainActivity.startlongitude = startlongitude;
					MainActivity.startaddr = startaddr;
					MainActivity.endlatitude = endlatitude;
					MainActivity.endlongitude = endlongitude;
					MainActivity.endaddr = endaddr;
					// The area view keeps the city id in its tag and shows the name that
					// PositionActivity looks up for that id.
					MainActivity.release_car_area.setTag(areaid);
					MainActivity.release_car_area.setText(PositionActivity.getSurportName(context, areaid));
					startActivity(intent);
					}
				else{
					ToastUtils.showToast(context, "无法获取城市");
				}
			}else{ //取消发布
				cancel_release();
			}
			break;
		default:
			break;
		}
	 }
	 private void cancel_release() {
			RequestParams mParams = new RequestParams();
			// Sends the same message id and user id that getOrders uses.
			mParams.put("messageid", getIntent().getLongExtra("id", -1));
			mParams.put("userid", sp.getInt("id", -1));
			HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/modify_news_status",
					mParams, new BaseJsonResponse(context) {
						public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response){
							// Unlike the other two handlers, this one also runs the base class's
							// onSuccess first.
							super.onSuccess(statusCode, headers, response);
							Log.i(getRequestURI().toString(), response.toString());
							try {
								if (response.getInt("code") == 0) {
									// Switching the label makes the next tap take the republish
									// branch of do_click without reloading the message.
									ToastUtils.showToast(context, "取消成功");
									((Button)findViewById(R.id.btn_cancel_release)).setText("重新发布");
								} else if (response.getInt("code") == 2) {//需要重新登录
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
