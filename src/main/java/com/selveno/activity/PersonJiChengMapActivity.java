/*
 * Shows one ride order to the passenger on an AMap 2D map. It loads the order by message id, draws
 * the start and end markers and a driving route, fills in the driver and car details, and keeps
 * two action buttons and a reminder dialog in step with the order status. onCreate builds the
 * dialogs and calls init, which sets up the map and location source and then calls getOrders; a
 * successful load sets orderVo, starts the route search and posts handler message 1 to refresh the
 * buttons. From onResume until onPause, handler message 0 polls the status every 3 seconds;
 * getStatus and modify_status both write the new status into orderVo and call monit_user, which
 * maps the status to button labels. The shared orderVo is null until the first load, and do_click
 * plus the dialog listeners branch on its status or on the button labels that monit_user writes.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.selveno.constants.ConstantValue;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.domain.CarVo;
import com.selveno.domain.OrderVo;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ImageUtils;
import com.selveno.utils.PhoneUtil;
import com.selveno.utils.ScreenShot;
import com.selveno.utils.StringUtil;
import com.selveno.utils.ToastUtils;
import com.selveno.view.GrantDialog;
import com.selveno.view.RemindDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drive-route search listener, as the map's location source for the my-location
 * icon, and as the receiver of AMap location fixes.
 */
public class PersonJiChengMapActivity extends Activity implements
		RouteSearch.OnRouteSearchListener, LocationSource, AMapLocationListener{
	private AMap aMap;
	private MapView mapView;
	RouteSearch routeSearch;
	private UiSettings uiSettings;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged passes fixes to the map only
	 * while this is non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate, then released and nulled in deactivate, so the next activate
	 * builds a fresh manager.
	 */
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Start and end coordinates of the loaded order; they become the markers, the first and last
	 * polyline points, and part of the camera bounds.
	 */
	LatLng startLatLng;
	LatLng endLatLng;
	Context context;
	SharedPreferences sp;
	/**
	 * Null until getOrders receives a non-empty list; getStatus skips its request while this is
	 * still null.
	 */
	OrderVo orderVo;
	private DisplayImageOptions options;
	Button order_left_btn;
	Button order_right_btn;
	GrantDialog grantDialog;
	/**
	 * One dialog shared by several prompts: do_click or monit_user sets its text, and its two
	 * listeners act on the order status current at the moment of the tap.
	 */
	RemindDialog remindDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personjichengmap);
		context = this;
		// The logged-in user's "id" is read from this file and sent as userid, falling back to -1
		// when absent.
		sp = getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
		// Created with an empty phone; the number is filled in when the contact button is tapped.
		grantDialog = new GrantDialog(context, "");
		options = ImageUtils.getOptions(R.drawable.img_default_car_head);
		// Left dialog button: when the driver has asked to cancel or has agreed to cancel, it
		// reports that the passenger disagrees; otherwise, including the "confirm boarded?" prompt
		// while in progress, it only closes the dialog.
		View.OnClickListener leftlistener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(orderVo.getStatus() != ConstantValue.OrderStatus.IN_PROGRESS.ordinal()){
					if(orderVo.getStatus()==ConstantValue.OrderStatus.DRIVER_REQUEST_CANCEL.ordinal()){
						//乘客不同意取消（索赔）
						modify_status(ConstantValue.OrderStatus.PASSENGER_DISAGREE_CANCEL.ordinal());
					}else if(orderVo.getStatus() == ConstantValue.OrderStatus.DRIVER_AGREE_CANCEL.ordinal()){
						//乘客不同意取消
						modify_status(ConstantValue.OrderStatus.PASSENGER_DISAGREE_CANCEL.ordinal());
					}
				}
					
				remindDialog.dismiss();
			}
		};
		// Right dialog button: while in progress it confirms boarding (IN_THE_CAR); after a driver
		// cancel request it agrees to cancel; after a driver no-show claim it opens the appeal
		// screen for this order.
		View.OnClickListener rightlistener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(orderVo.getStatus()==ConstantValue.OrderStatus.IN_PROGRESS.ordinal()){
					modify_status(ConstantValue.OrderStatus.IN_THE_CAR.ordinal());
				}else if(orderVo.getStatus()==ConstantValue.OrderStatus.DRIVER_REQUEST_CANCEL.ordinal()){
					modify_status(ConstantValue.OrderStatus.PASSENGER_AGREE_CANCEL.ordinal());
				}else if(orderVo.getStatus()==ConstantValue.OrderStatus.DRIVER_BREAK_CONTRACT.ordinal()){
					//乘客申诉
					ScreenShot.shoot(PersonJiChengMapActivity.this,Environment.getExternalStorageDirectory()+"/shundao/screenshot.png");
					Intent intent = new Intent(context,MissActivity.class);
					intent.putExtra("orderid", orderVo.getId());
					startActivity(intent);
				}
				remindDialog.dismiss();
			}
		};
		// Built before init runs, because the load and polling paths may show this dialog through
		// monit_user.
		remindDialog = new RemindDialog(context, leftlistener, rightlistener);
		mapView = (MapView) findViewById(R.id.map);
		// The map view receives each lifecycle call from this activity (create here, then resume,
		// pause, save state and destroy below), and it must be created before init calls getMap.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Map setup runs only the first time; the accuracy circle is made transparent so that only
		// the passenger icon marks the position.
		if (aMap == null) {
			aMap = mapView.getMap();
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.icon_position_passenger));
			myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
			myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
			myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
			aMap.setMyLocationStyle(myLocationStyle);
			// Registering this as the source and then enabling my-location lets the map call
			// activate, which starts location updates.
			aMap.setLocationSource(this);// 设置定位监听
			aMap.setMyLocationEnabled(true);

		}
		// The default zoom controls and locate button are hidden on every call, not only on first
		// setup.
		uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
		order_left_btn = (Button) findViewById(R.id.order_left_btn);
		order_right_btn = (Button) findViewById(R.id.order_right_btn);
		// Called last so that both buttons are already assigned when the response handler sets
		// their visibility.
		getOrders();
	}
	private void getOrders(){
		// The message id comes from the launching intent (-1 if missing); isdriver 0 asks for the
		// passenger's view of the order.
		int messageid = getIntent().getIntExtra("messageid", -1);
		RequestParams params = new RequestParams();
		params.put("messageid", messageid);
		params.put("userid", sp.getInt("id",-1));
		params.put("isdriver", 0);
		HttpUtils.post(context, HttpUtils.SERVERIP+"/shundao/news_orders",params, new BaseJsonResponse(context) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.i(getRequestURI().toString(), response.toString());
					// Response codes: 0 means success, 2 shows the message and logs the user out,
					// and any other code shows the server message.
					if (response.getInt("code") == 0) {
						//成功
						if(response.getJSONArray("list").length()>0){
							orderVo = new OrderVo(response.getJSONArray("list").getJSONObject(0));
							
							startLatLng = new LatLng(orderVo.getStartlatitude(), orderVo.getStartlongitude());
							endLatLng = new LatLng(orderVo.getEndlatitude(), orderVo.getEndlongitude());
							// The route result arrives later in onDriveRouteSearched, which reads
							// startLatLng and endLatLng, so those are assigned before the search
							// starts.
							routeSearch = new RouteSearch(context);
							routeSearch.setRouteSearchListener(PersonJiChengMapActivity.this);
							searchPath(new LatLonPoint(orderVo.getStartlatitude(), orderVo.getStartlongitude()), new LatLonPoint(orderVo.getEndlatitude(), orderVo.getEndlongitude()));
							
							aMap.addMarker(new MarkerOptions()
									.position(startLatLng).title("起点").snippet("")
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.img_start)));
							aMap.addMarker(new MarkerOptions()
									.position(endLatLng).title("终点")
									.snippet("")
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.img_stop)));
							((TextView)findViewById(R.id.txt_startaddr)).setText(orderVo.getStartaddr());
							((TextView)findViewById(R.id.txt_endaddr)).setText(orderVo.getEndaddr());
							((TextView)findViewById(R.id.txt_dirvername)).setText(orderVo.getDirvername());
							((TextView)findViewById(R.id.txt_isverify)).setText("V"+orderVo.getStarlevel());
							((TextView)findViewById(R.id.txt_judgenum)).setText(orderVo.getJudgement()+"搭");
							((TextView)findViewById(R.id.txt_date)).setText(StringUtil.secTostr(orderVo.getDate()));
							// A seat count is shown only when positive; zero or less leaves the
							// field blank.
							if(orderVo.getSeatnum()>0){
								((TextView)findViewById(R.id.txt_seatnum)).setText(orderVo.getSeatnum()+"座");
							}else{
								((TextView)findViewById(R.id.txt_seatnum)).setText("");
							}
							((TextView)findViewById(R.id.txt_output)).setText(CarVo.getOutputStr(orderVo.getOutput()));
							LinearLayout linear_startnum = (LinearLayout)findViewById(R.id.linear_starnum);
							// Star levels above 5 switch to the blue icon, and the first starlevel
							// children are lit. With five children, a level of 3 lights children 0
							// to 2 and resets 3 and 4; a level of 7 lights all five in blue.
							int star_icon = R.drawable.icon_star_comments_sel; 
							if(orderVo.getStarlevel()>5){
								star_icon = R.drawable.icon_blue_star_comments_sel;
							}
							for(int i=0; i<linear_startnum.getChildCount();i++){
								if(i<orderVo.getStarlevel()){
									((ImageView)linear_startnum.getChildAt(i)).setImageResource(star_icon);
								}else{
									((ImageView)linear_startnum.getChildAt(i)).setImageResource(R.drawable.icon_star_table_nor);
								}
							}
							// The logo URL is the server base address followed by the order's
							// relative logo path.
							ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP + orderVo.getCarlogo(),
									(ImageView)findViewById(R.id.img_imgurl));
							// Message 1 runs monit_user 50 ms later on the handler, so the buttons
							// get their status-specific look before they are made visible here.
							handler.sendEmptyMessageDelayed(1, 50);
							order_left_btn.setVisibility(View.VISIBLE);
							order_right_btn.setVisibility(View.VISIBLE);
						}
					} else if (response.getInt("code") == 2) {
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
	/**
	 * Click handler for the top bar and order buttons. Apart from "back", every case reads
	 * orderVo; the contact and call buttons, shown before it loads, do nothing until then.
	 */
	public void do_click(View v){
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_top_right:
			// The contact dialog only opens once the order has loaded and its passenger-facing
			// mobile number is non-empty.
			if(orderVo != null && orderVo.getUmobile().length()>0){
				grantDialog.setPhone(orderVo.getUmobile());
				grantDialog.show();
			}
			break;
		case R.id.btn_call_phone:
			if(orderVo != null)
				PhoneUtil.call_mobile(context, orderVo.getUmobile());
			
			break;
		// The left button shows the boarding prompt while the order is in progress; it opens the
		// settlement screen, passing the order id as a long "orderid" extra, when the status is
		// AUTO_BALANCE or when the label reads the settlement-details text set by monit_user.
		case R.id.order_left_btn:
			//上车
			if(orderVo.getStatus()==ConstantValue.OrderStatus.IN_PROGRESS.ordinal()){
				// The dialog's text and labels are set after show, so they replace whatever the
				// previous prompt left in the shared dialog.
				remindDialog.show();
				remindDialog.setContent("您确认已经上车？");
				remindDialog.setLeft("取消");
				remindDialog.setRight("确定");
				remindDialog.hideTitle();
			}else if(orderVo.getStatus()==ConstantValue.OrderStatus.AUTO_BALANCE.ordinal()){
				//乘客结算
				Intent intent = new Intent(context, PersonSettlementActivity.class);
				intent.putExtra("orderid",(long)orderVo.getId());
				startActivity(intent);
			}else if(((Button)v).getText().toString().equals("结算详情")){
				// 查看结算详情
				Intent intent = new Intent(context, PersonSettlementActivity.class);
				intent.putExtra("orderid",(long)orderVo.getId());
				startActivity(intent);
			}
				
			break;
		// The right button branches on its label, not on the status: labels containing the no-show
		// or appeal words take a screenshot and open the appeal screen, and the complaint label
		// opens the report screen with the driver as the complained party.
		case R.id.order_right_btn:
			if(((Button)v).getText().toString().contains("爽约")||((Button)v).getText().toString().contains("申诉")){
				//爽约
				ScreenShot.shoot(PersonJiChengMapActivity.this,Environment.getExternalStorageDirectory()+"/shundao/screenshot.png");
				Intent intent = new Intent(context,MissActivity.class);
				intent.putExtra("orderid", orderVo.getId());
				startActivity(intent);
			}else if(((Button)v).getText().toString().equals("投诉举报")){
				//投诉举报
				Intent intent3 = new Intent(context, ReportActivity.class);
				intent3.putExtra("complainedid", orderVo.getDriverid());
				startActivity(intent3);
			}
				
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stops the 3-second poll from popping up the same dialog again; it is reset after a
	 * successful status change so that the next prompting status shows its dialog.
	 */
	boolean have_show = false;//弹出框已经显示了
	/**
	 * Posts the requested status for this order and user; on success it stores the status that the
	 * server returns in data, not the requested value, and then refreshes the buttons.
	 */
	private void modify_status(int status){
		RequestParams params = new RequestParams();
		params.put("userid",sp.getInt("id",-1));
		params.put("orderid",orderVo.getId());
		params.put("status",status);
		HttpUtils.post(PersonJiChengMapActivity.this, HttpUtils.SERVERIP+"/shundao/modify_orderstatus", params, new BaseJsonResponse(context) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 0) {
						JSONObject data = response.getJSONObject("data");
						orderVo.setStatus(data.getInt("status"));
						have_show = false;
						monit_user();
					} else if (response.getInt("code") == 2) {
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
	/**
	 * Message 0 is a self-repeating poll that keeps running until onPause removes it; message 1 is
	 * a one-time button refresh after the order loads.
	 */
	Handler handler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getStatus();
				// The next poll is queued as soon as the request is sent, so polls stay 3000 ms
				// apart no matter when each response arrives.
				handler.sendEmptyMessageDelayed(0, 3000);
				break;
			case 1:
				monit_user();
				break;
			default:
				break;
			}
		}
	};
	private void getStatus(){
		// Before the order has loaded no request is sent, but the poll loop keeps rescheduling
		// itself.
		if(orderVo!=null){
			RequestParams params = new RequestParams();
			params.put("orderid", orderVo.getId());
			HttpUtils.post(PersonJiChengMapActivity.this, HttpUtils.SERVERIP+"/shundao/pollingorderstatus", params, new BaseJsonResponse(context,false) {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (response.getInt("code") == 0) {
							Log.i(getRequestURI().toString(), response.toString());
							JSONObject data = response.getJSONObject("data");
							orderVo.setStatus(data.getInt("status"));
							orderVo.setUpdateuserid(data.getInt("updateuserid"));
							monit_user();
						} else if (response.getInt("code") == 2) {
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
	/**
	 * Maps the current status to both buttons' background, clickability, label and visibility, and
	 * for two statuses to the reminder dialog. Statuses not listed, and the passenger's own cancel
	 * request, leave the buttons as they are. The labels written here are what do_click's label
	 * checks and the dialog listeners depend on.
	 */
	private void monit_user(){
		if(orderVo.getStatus()==ConstantValue.OrderStatus.IN_PROGRESS.ordinal()){
			order_left_btn.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_left_btn.setClickable(true);
			order_left_btn.setText("上车");
			order_right_btn.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_right_btn.setClickable(true);
			order_right_btn.setText("司机爽约");
		}else if(orderVo.getStatus()==ConstantValue.OrderStatus.IN_THE_CAR.ordinal()){
			// While riding, both buttons are grey and set not clickable, with the right one
			// showing the complaint label.
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(false);
			order_left_btn.setText("乘坐中");
			order_left_btn.setVisibility(View.VISIBLE);
			order_right_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_right_btn.setClickable(false);
			order_right_btn.setText("投诉举报");
		}else if(orderVo.getStatus()==ConstantValue.OrderStatus.PASSENGER_REQUEST_CANCEL.ordinal()){
			// 乘客申请取消时按钮保持不变
		}else if(orderVo.getStatus()==ConstantValue.OrderStatus.DRIVER_REQUEST_CANCEL.ordinal()){
			// The dialog is shown once per have_show cycle, but its text is rewritten on every
			// poll that sees this status.
			if(!have_show){
				remindDialog.show();
				have_show =true;
			}
			remindDialog.setContent("车主申请取消，是否同意？");
			remindDialog.setLeft("索赔(10L)");
			remindDialog.setRight("同意(退支付)");
			remindDialog.hideTitle();
		}else if(orderVo.getStatus()==ConstantValue.OrderStatus.PASSENGER_AGREE_CANCEL.ordinal()){
			// In the closed and cancelled states below, the left button is hidden and the right
			// one is grey and shows a closed or waiting message.
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(true);
			order_left_btn.setText("无");
			order_left_btn.setVisibility(View.GONE);
			order_right_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_right_btn.setClickable(false);
			order_right_btn.setText("订单已关闭");
		}else if(orderVo.getStatus()==ConstantValue.OrderStatus.DRIVER_AGREE_CANCEL.ordinal()){
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(true);
			order_left_btn.setText("无");
			order_left_btn.setVisibility(View.GONE);
			order_right_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_right_btn.setClickable(false);
			order_right_btn.setText("订单已关闭");
		}else if(orderVo.getStatus()==ConstantValue.OrderStatus.PASSENGER_DISAGREE_CANCEL.ordinal()){
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(true);
			order_left_btn.setText("无");
			order_left_btn.setVisibility(View.GONE);
			order_right_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_right_btn.setClickable(false);
			order_right_btn.setText("订单已关闭");
		}else if(orderVo.getStatus()==ConstantValue.OrderStatus.DRIVER_DISAGREE_CANCEL.ordinal()){
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(true);
			order_left_btn.setText("无");
			order_left_btn.setVisibility(View.GONE);
			order_right_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_right_btn.setClickable(false);
			order_right_btn.setText("司机不同意您取消");
		}else if(orderVo.getStatus()==ConstantValue.OrderStatus.DRIVER_BREAK_CONTRACT.ordinal()){
			// For a driver no-show claim, the left button is hidden and the right one becomes the
			// appeal button, whose label do_click checks for the appeal word.
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(false);
			order_left_btn.setText("上车");
			order_left_btn.setVisibility(View.GONE);
			order_right_btn.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_right_btn.setClickable(true);
			order_right_btn.setText("申诉");
			// As with the cancel request, the claim dialog is shown only once until have_show is
			// reset.
			if(!have_show){
				remindDialog.show();
				have_show =true;
			}
			remindDialog.setContent("车主申诉您未按时到达预定地点，\n爽约将赔偿车主20里程。\n如与事实不符，可申诉。");
			remindDialog.setLeft("关闭");
			remindDialog.setRight("申诉");
			remindDialog.hideTitle();
		}else if(orderVo.getStatus()==ConstantValue.OrderStatus.DRIVER_PASSENGER_BREAK_CONTRACT.ordinal()){
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(false);
			order_left_btn.setText("无");
			order_left_btn.setVisibility(View.GONE);
			order_right_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_right_btn.setClickable(false);
			order_right_btn.setText("等待审核中");
		}else if(orderVo.getStatus()==ConstantValue.OrderStatus.PASSENGER_BREAK_CONTRACT.ordinal()){
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(false);
			order_left_btn.setText("无");
			order_left_btn.setVisibility(View.GONE);
			order_right_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_right_btn.setClickable(false);
			order_right_btn.setText("等待审核中");
		}else if(orderVo.getStatus()==ConstantValue.OrderStatus.PASSENGER_DRIVER_BREAK_CONTRACT.ordinal()){
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(false);
			order_left_btn.setText("无");
			order_left_btn.setVisibility(View.GONE);
			order_right_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_right_btn.setClickable(false);
			order_right_btn.setText("等待审核中");
		}else if(orderVo.getStatus()==ConstantValue.OrderStatus.DRIVER_FAULT.ordinal()){
			// In the fault and auto-settlement states, the left button shows the
			// settlement-details label and the right one the complaint label, both clickable.
			order_left_btn.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_left_btn.setClickable(true);
			order_left_btn.setText("结算详情");
			order_left_btn.setVisibility(View.VISIBLE);
			order_right_btn.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_right_btn.setClickable(true);
			order_right_btn.setText("投诉举报");
		}else if(orderVo.getStatus()==ConstantValue.OrderStatus.PASSENGER_FAULT.ordinal()){
			order_left_btn.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_left_btn.setClickable(true);
			order_left_btn.setText("结算详情");
			order_left_btn.setVisibility(View.VISIBLE);
			order_right_btn.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_right_btn.setClickable(true);
			order_right_btn.setText("投诉举报");
		}else if(orderVo.getStatus()==ConstantValue.OrderStatus.AUTO_BALANCE.ordinal()){
			order_left_btn.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_left_btn.setClickable(true);
			order_left_btn.setText("结算详情");
			order_left_btn.setVisibility(View.VISIBLE);
			order_right_btn.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_right_btn.setClickable(true);
			order_right_btn.setText("投诉举报");
		}
		
	}
	/**
	 * 开始搜索路径规划方案
	 */
	private void searchPath(LatLonPoint startPoint,LatLonPoint endPoint) {
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint , endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0,null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Polling starts right away on resume; onPause removes any pending poll message and
		// releases location updates.
		handler.sendEmptyMessage(0);
		mapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(0);
		mapView.onPause();
		// Stops location updates and releases the manager while the screen is paused.
		deactivate();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	@Override
	public void onBusRouteSearched(BusRouteResult result, int code) {
		
	}
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int code) {
		// Code 0 means success; 27 and 32 get their own network-error and missing-key toasts, and
		// any other code is shown with its number.
		if (code == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				Log.e("onDriveRouteSearched", result.getTaxiCost()+"");
				Log.e("pathdistance", result.getPaths().get(0).getDistance()+"");
				Log.e("TollDistance", result.getPaths().get(0).getTollDistance()+"");
				
				Log.e("num", ""+result.getDriveQuery().getPassedByPoints());
				// The bounds cover the start, the end and every route vertex, so the camera fits
				// the whole route with 10 px padding.
				LatLngBounds.Builder b = new LatLngBounds.Builder();
				b.include(startLatLng);
				b.include(endLatLng);
				List<DriveStep> path = result.getPaths().get(0).getSteps();
				
				// The polyline runs from the start through each step's points in order and
				// finishes at the end, so it joins both markers.
				List<LatLng> poi = new ArrayList<LatLng>();
				poi.add(startLatLng);
				for (DriveStep step : path) {
					List<LatLonPoint> list = step.getPolyline();
					for (LatLonPoint poiPoint : list) {
						LatLng latlng = new LatLng(poiPoint.getLatitude(),
								poiPoint.getLongitude());
						poi.add(latlng);
						b.include(latlng);
					}
				}
				poi.add(endLatLng);
				LatLngBounds bounds = b.build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
				DisplayMetrics metric = this.getResources().getDisplayMetrics();
				float density = metric.density;
				// Width is 3 dp converted to pixels; at density 2.0 that is 6 px.
				aMap.addPolyline(new PolylineOptions().addAll(poi).color(Color.BLUE).width(3*density));
			} else {
				Toast.makeText(context, "未搜索到路线",
						2000).show();
			}
		} else if(code==27){
			Toast.makeText(context, "网络异常",
					2000).show();
		}else if(code==32){
			Toast.makeText(context, "没有key",
					2000).show();
		}else{
			Toast.makeText(context, "其他错误"+code,
					2000).show();
		}
	}
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int code) {
		
	}
	@Override
	public void onLocationChanged(Location location) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Fixes are passed on only while the map has activated this source.
		if (mListener != null && location != null) {
			mListener.onLocationChanged(location);// 显示系统小蓝点
		}
	}
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// A manager is created and registered only if none exists, so repeated activate calls do
		// not register this listener twice.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 网络定位，时间间隔2000毫秒，距离间隔10米
			mAMapLocationManager.requestLocationUpdates("lbs", 2000, 10, this);
			
		}
	}
	@Override
	public void deactivate() {
		mListener = null;
		// removeUpdates comes before destory so no callbacks arrive for a manager that is being
		// released.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}
}
