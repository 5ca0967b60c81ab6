/*
 * Shows a driver's current orders as swipeable pages under an AMap 2D map, draws the driving route
 * of the first order, and keeps each page's action buttons in step with the order's server-side
 * status. onCreate builds the dialogs and map, then init wires location and the pager and calls
 * getOrders, which posts to the server, inflates one page per order and lets monit_user label its
 * buttons by status. Clicks are dispatched on the button's current text, and modify_status posts a
 * new status and redraws that page. orderVo_list and views are parallel lists indexed by page
 * position. A handler loop polls the visible page's status every 3 seconds between onResume and
 * onPause.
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
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.selveno.adapter.DriverOrderPAdapter;
import com.selveno.constants.ConstantValue;
import com.selveno.customer.BaseJsonResponse;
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
import com.selveno.view.WrapContentViewPager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the route-search listener, as the map's location source and as
 * the location-update listener, so all three callback streams land in this class.
 */
public class DriverJiChengMapActivity extends Activity implements
		RouteSearch.OnRouteSearchListener, LocationSource,
		AMapLocationListener{
	private AMap aMap;
	private MapView mapView;
	RadioGroup dots;
	private UiSettings uiSettings;
	/**
	 * Set by activate and cleared by deactivate; location fixes are forwarded to the map only
	 * while this is non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate and destroyed and nulled in deactivate, so at most one location
	 * manager exists at a time.
	 */
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * 路径计算
	 */
	RouteSearch routeSearch;
	/**
	 * Wraps the views list, which is filled after the adapter is created, so getOrders must call
	 * notifyDataSetChanged once the pages are added.
	 */
	DriverOrderPAdapter adapter;
	/**
	 * Taken from the first order in getOrders before the route search starts; onDriveRouteSearched
	 * reads both for the polyline ends and the camera bounds.
	 */
	LatLng startLatLng, endLatLng;
	private DisplayImageOptions options;
	/**
	 * Once true, monit_user rewrites the remind dialog's text without calling show() again.
	 */
	boolean have_show = false;
	// The order whose state the remind dialog was last written for; its buttons act on this order.
	int dialog_position;
	/**
	 * Parallel to views: index i in both lists is the same order, and each page's buttons carry i
	 * as their tag.
	 */
	List<OrderVo> orderVo_list = new ArrayList<OrderVo>();
	List<View>views=new ArrayList<View>();
	WrapContentViewPager orders_pager;
	Context context;
	/**
	 * Message 0 is a self-rescheduling poll: each run queries the current page's status and
	 * reposts itself 3000 ms later. Callers remove pending 0 messages before sending a new one, so
	 * only one chain runs at a time.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The loop starts in onResume, possibly before getOrders has filled the list, and
				// getStatus indexes into it, so an empty list only reschedules.
				if (orderVo_list.size() > 0)
					getStatus(orders_pager.getCurrentItem());
				handler.sendEmptyMessageDelayed(0, 3000);
				break;
			}
		};
	};
	SharedPreferences sp;
	GrantDialog grantDialog;
	RemindDialog remindDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driverjichengmap);
		context = this;
		// The logged-in user's id is read from this store as "id", with -1 when absent, and sent
		// as userid.
		sp = getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
		// Created with an empty phone; the passenger's mobile is filled in at click time in
		// do_click.
		grantDialog = new GrantDialog(context, "");
		View.OnClickListener leftlistener = new View.OnClickListener() {

			// Acts on the status of the order the dialog was written for (dialog_position), which
			// need not be the page showing. Only a pending passenger cancel request is answered
			// (refused); every other status just closes the dialog.
			@Override
			public void onClick(View v) {
				if (orderVo_list
						.get(dialog_position).getStatus() != ConstantValue.OrderStatus.IN_THE_CAR
						.ordinal()) {
					if (orderVo_list.get(
							dialog_position).getStatus() == ConstantValue.OrderStatus.PASSENGER_REQUEST_CANCEL
							.ordinal()) {
						modify_status(dialog_position,
								ConstantValue.OrderStatus.DRIVER_DISAGREE_CANCEL.ordinal());
					} else if (orderVo_list.get(
							dialog_position).getStatus() == ConstantValue.OrderStatus.PASSENGER_AGREE_CANCEL
							.ordinal()) {
					} else if (orderVo_list.get(
							dialog_position).getStatus() == ConstantValue.OrderStatus.PASSENGER_DISAGREE_CANCEL
							.ordinal()) {

					}
				}
				remindDialog.dismiss();
			}
		};
		View.OnClickListener rightlistener = new View.OnClickListener() {

			// Same dialog_position rule as the left button. The confirm button ends a ride
			// (IN_THE_CAR to AUTO_BALANCE), accepts a passenger cancel request, or opens the
			// appeal page for PASSENGER_BREAK_CONTRACT.
			@Override
			public void onClick(View v) {
				if (orderVo_list.get(dialog_position)
						.getStatus() == ConstantValue.OrderStatus.IN_THE_CAR.ordinal()) {
					modify_status(dialog_position,
							ConstantValue.OrderStatus.AUTO_BALANCE.ordinal());
				} else if (orderVo_list.get(
						dialog_position).getStatus() == ConstantValue.OrderStatus.PASSENGER_REQUEST_CANCEL
						.ordinal()) {
					modify_status(dialog_position,
							ConstantValue.OrderStatus.DRIVER_AGREE_CANCEL.ordinal());
				} else if (orderVo_list.get(
						dialog_position).getStatus() == ConstantValue.OrderStatus.PASSENGER_AGREE_CANCEL
						.ordinal()) {
				} else if (orderVo_list.get(
						dialog_position).getStatus() == ConstantValue.OrderStatus.PASSENGER_DISAGREE_CANCEL
						.ordinal()) {

				} else if (orderVo_list.get(
						dialog_position).getStatus() == ConstantValue.OrderStatus.PASSENGER_BREAK_CONTRACT
						.ordinal()) {
					// 先截屏，再进入申诉页面
					ScreenShot.shoot(DriverJiChengMapActivity.this,
							Environment.getExternalStorageDirectory()
									+ "/shundao/screenshot.png");
					Intent intent = new Intent(context,
							MissActivity.class);
					intent.putExtra("orderid", orderVo_list.get(
							dialog_position).getId());
					startActivity(intent);
				}
				remindDialog.dismiss();
			}
		};
		// One dialog instance is shared by every order page; which order its buttons act on is
		// decided by dialog_position when they are pressed.
		remindDialog = new RemindDialog(context, leftlistener, rightlistener);
		options = ImageUtils.getOptions(R.drawable.img_default_head);
		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.map);
		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mapView.onCreate(savedInstanceState);

		// Runs after mapView.onCreate, because init reads the map from the view.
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
		// The map is fetched and styled only while aMap is null; the UI settings and pager setup
		// below run on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle
					.myLocationIcon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_position_driver));
			myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
			myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
			myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
			aMap.setMyLocationStyle(myLocationStyle);
			// Registering this activity as the source and then enabling my-location is what makes
			// the map call activate and start location updates.
			aMap.setLocationSource(this);// 设置定位监听
			aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
		}
		uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
		orders_pager = (WrapContentViewPager) findViewById(R.id.orders_pager);
		orders_pager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Only as many dots as the RadioGroup holds can be checked; pages past
						// that have no dot. dots is assigned in getOrders when pages are built.
						if (position < dots.getChildCount())
							((RadioButton) dots.getChildAt(position))
									.setChecked(true);
						// Dropping the queued poll and sending a fresh one makes the newly
						// selected page poll at once instead of after up to 3 seconds.
						handler.removeMessages(0);
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

				});
		adapter = new DriverOrderPAdapter(context, views);
		orders_pager.setAdapter(adapter);
		getOrders();
	}

	/**
	 * Handles clicks by view id; the two order buttons are told apart by the text monit_user last
	 * gave them, so changing a label there changes what the click does.
	 */
	public void do_click(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_top_right:
			// The authorization dialog is shown only when an order is loaded and its passenger mobile is non-empty.
			if(orderVo_list.size()>0 && orderVo_list.get(
					orders_pager.getCurrentItem()).getUmobile().length()>0)
			{
				grantDialog.setPhone(orderVo_list.get(
						orders_pager.getCurrentItem()).getUmobile());
				grantDialog.show();
			}
			break;
		case R.id.btn_call_phone:
			// Calls the passenger of the page now showing, not of a tagged button.
			PhoneUtil.call_mobile(
					context,orderVo_list.get(
							orders_pager.getCurrentItem()).getUmobile() );
			break;
		case R.id.order_left_btn:
			// "下车" is set only for IN_THE_CAR; the tag is the page index set in getOrders, stored
			// so the dialog's confirm button posts AUTO_BALANCE for that order.
			if (((Button) v).getText().toString().equals("下车")) {
				dialog_position = (Integer) v.getTag();
				remindDialog.show();
				remindDialog.setContent("您确认乘客已下车？");
				remindDialog.setLeft("取消");
				remindDialog.setRight("确定");
				remindDialog.hideTitle();
			} else if (((Button) v).getText().toString().equals("结算详情")) {
				Intent intent = new Intent(context,
						DriverSettlementActivity.class);
				intent.putExtra("orderid", (long)orderVo_list.get((Integer) v.getTag())
						.getId());
				startActivity(intent);
			}
			break;
		case R.id.order_right_btn:
			// Matches "乘客爽约" (IN_PROGRESS) and "申诉" (PASSENGER_BREAK_CONTRACT); unlike the left
			// button, the order is taken from the current page rather than the tag.
			if (((Button) v).getText().toString().contains("爽约")
					|| ((Button) v).getText().toString().contains("申诉")) {
				// 先截屏，再进入申诉页面
				ScreenShot.shoot(DriverJiChengMapActivity.this,
						Environment.getExternalStorageDirectory()
								+ "/shundao/screenshot.png");

				Intent intent = new Intent(context,
						MissActivity.class);
				intent.putExtra("orderid", orderVo_list
						.get(orders_pager.getCurrentItem())
						.getId());
				startActivity(intent);
			} else if (((Button) v).getText().toString().equals("投诉举报")) {
				Intent intent = new Intent(context,
						ReportActivity.class);
				intent.putExtra("complainedid", orderVo_list
						.get(orders_pager.getCurrentItem())
						.getPassengerid());
				startActivity(intent);
			}
			break;
		}
	}

	// 启动时指定的订单id及其在列表中的位置
	int current_orderid = -1, current_index = -1;

	/**
	 * Both intent extras default to -1; messageid is sent as is, and orderid selects the page to
	 * show once the list arrives.
	 */
	private void getOrders() {
		Intent intent = getIntent();
		int messageid = intent.getIntExtra("messageid", -1);
		current_orderid = intent.getIntExtra("orderid", -1);
		RequestParams params = new RequestParams();
		params.put("messageid", messageid);
		params.put("userid", sp.getInt("id", -1));
		params.put("isdriver", 1);
		HttpUtils.post(context, HttpUtils.SERVERIP
				+ "/shundao/news_orders", params, new BaseJsonResponse(context) {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.i(getRequestURI().toString(), response.toString());
				try {
					// Response codes: 0 carries the order list, 2 shows the message and logs the
					// user out, any other code only shows the message.
					if (response.getInt("code") == 0) {
						JSONArray array = response.getJSONArray("list");
						int i = 0;
						// Each order gets its own inflated page; tagging both buttons with i lets
						// do_click map a tapped button back to its order.
						for (i = 0; i < array.length(); i++) {
							View v = LayoutInflater.from(context).inflate(
									R.layout.item_map_order, null);
							v.findViewById(R.id.order_left_btn).setTag(i);
							v.findViewById(R.id.order_left_btn).setVisibility(
									View.VISIBLE);
							v.findViewById(R.id.order_right_btn).setTag(i);
							v.findViewById(R.id.order_right_btn).setVisibility(
									View.VISIBLE);
							OrderVo orderVo = new OrderVo(array
									.getJSONObject(i));
							// The view and the order are appended together so their indexes stay
							// equal; monit_user(i) runs only after both, since it reads index i
							// from each list.
							views.add(v);
							orderVo_list.add(orderVo);
							// The bottom panel stays hidden unless at least one order arrived.
							findViewById(R.id.bottom_view).setVisibility(
									View.VISIBLE);
							// Dots beyond the group's child count are not shown; with three dot
							// children, a fourth order gets a page but no dot.
							dots = (RadioGroup) findViewById(R.id.dots);
							if (i < dots.getChildCount())
								dots.getChildAt(i).setVisibility(View.VISIBLE);
							monit_user(i);
							ImageLoader.getInstance().displayImage(
									HttpUtils.SERVERIP + orderVo.getImgurl(),
									(ImageView) v.findViewById(R.id.img_imgurl),
									options);
							((TextView) v.findViewById(R.id.txt_dirvername))
									.setText(orderVo.getDirvername());
							((TextView) v.findViewById(R.id.txt_startaddr))
									.setText(orderVo.getStartaddr());
							((TextView) v.findViewById(R.id.txt_endaddr))
									.setText(orderVo.getEndaddr());
							((TextView) v.findViewById(R.id.txt_date))
									.setText(StringUtil.secTostr(orderVo
											.getDate()));

							((TextView) v.findViewById(R.id.txt_seatnum))
									.setText(orderVo.getSeatnum() + "位");
							((TextView) v.findViewById(R.id.txt_pingnum))
									.setText(orderVo.getPingnum() + "搭");
							LinearLayout linear_startnum = (LinearLayout) v
									.findViewById(R.id.linear_startnum);
							// 是否有车
							v.findViewById(R.id.txt_isdriver)
									.setBackgroundResource(
											orderVo.isIsdriver() ? R.drawable.bg_type_blue
													: R.drawable.bg_type_grey);
							((TextView) v.findViewById(R.id.txt_isdriver))
									.setText(orderVo.isIsdriver() ? "有车"
											: "无车");
							// 是否实名认证
							v.findViewById(R.id.txt_isverify)
									.setBackgroundResource(
											orderVo.isVerify() ? R.drawable.round_dark_orange
													: R.drawable.round_grey);
							((TextView) v.findViewById(R.id.txt_isverify))
									.setText("V" + orderVo.getStarlevel());
							// Levels above 5 switch to the blue icon. With five star views, level
							// 3 fills views 0–2 and resets 3–4; level 7 fills all five in blue.
							int star_icon = R.drawable.icon_star_comments_sel;
							if (orderVo.getStarlevel() > 5)
								star_icon = R.drawable.icon_blue_star_comments_sel;
							for (int num = 0; num < linear_startnum
									.getChildCount(); num++) {
								if (num < orderVo.getStarlevel()) {
									((ImageView) linear_startnum
											.getChildAt(num))
											.setImageResource(star_icon);
								} else {
									((ImageView) linear_startnum
											.getChildAt(num))
											.setImageResource(R.drawable.icon_star_table_nor);
								}
							}
							// Remembers the page of the order named in the intent; it stays -1 if
							// no order matches, and the pager then stays on page 0.
							if (orderVo.getId() == current_orderid)
								current_index = i;
						}
						// The adapter is notified once after the loop, then the pager jumps to the
						// requested order.
						adapter.notifyDataSetChanged();
						if (current_index != -1)
							orders_pager.setCurrentItem(current_index);
						// The route and markers are drawn for order 0 only, whichever page is
						// selected; the RouteSearch is created here, right before its one search.
						if (orderVo_list.size() > 0) {
							OrderVo orderVo = orderVo_list.get(0);
							startLatLng = new LatLng(orderVo.getStartlatitude(),
									orderVo.getStartlongitude());
							endLatLng = new LatLng(orderVo.getEndlatitude(),
									orderVo.getEndlongitude());
							// The start and end points must already be set, because
							// onDriveRouteSearched reads them when the async result arrives.
							routeSearch = new RouteSearch(context);
							routeSearch.setRouteSearchListener(DriverJiChengMapActivity.this);
							searchPath(new LatLonPoint(orderVo
									.getStartlatitude(), orderVo
									.getStartlongitude()), new LatLonPoint(
									orderVo.getEndlatitude(),
									orderVo.getEndlongitude()));

							aMap.addMarker(new MarkerOptions()
									.position(startLatLng).title("起点")
									.snippet("")
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.img_start)));
							aMap.addMarker(new MarkerOptions()
									.position(endLatLng).title("终点")
									.snippet("")
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.img_stop)));
						}
					} else if (response.getInt("code") == 2) {
						Toast.makeText(context,
								response.getString("message"), 2000).show();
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
	 * Posts the requested status for the order at position. On code 0 it stores the status the
	 * server returns, which may differ from the one requested, and redraws that page's buttons.
	 */
	private void modify_status(final int position, int status) {
		RequestParams params = new RequestParams();
		params.put("userid", sp.getInt("id", -1));
		params.put("orderid", orderVo_list.get(position)
				.getId());
		params.put("status", status);
		HttpUtils.post(context, HttpUtils.SERVERIP
				+ "/shundao/modify_orderstatus", params,
				new BaseJsonResponse(context) {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getInt("code") == 0) {
								JSONObject data = response
										.getJSONObject("data");
								orderVo_list.get(
										position)
										.setStatus(data.getInt("status"));
								monit_user(position);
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

	/**
	 * Polls one order's status. position is captured when the request is sent, so a late reply
	 * updates the order it asked about even if the user has swiped to another page.
	 */
	private void getStatus(final int position) {
		RequestParams params = new RequestParams();
		params.put("orderid", orderVo_list.get(position)
				.getId());
		HttpUtils.post(context, HttpUtils.SERVERIP
				+ "/shundao/pollingorderstatus", params,
				new BaseJsonResponse(context, false) {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getInt("code") == 0) {
								Log.i(getRequestURI().toString(),
										response.toString());
								JSONObject data = response
										.getJSONObject("data");
								// Both status and updateuserid are overwritten from the reply
								// before monit_user redraws the buttons.
								orderVo_list.get(
										position)
										.setStatus(data.getInt("status"));
								orderVo_list.get(
										position).setUpdateuserid(
										data.getInt("updateuserid"));
								monit_user(position);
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

	/**
	 * Maps an order's status to its buttons' text, background, clickability and visibility. A
	 * status with no branch, including DRIVER_REQUEST_CANCEL, leaves the buttons as they were. The
	 * IN_PROGRESS branch does not touch visibility, so it keeps whatever the page already had.
	 */
	private void monit_user(int position) {
		Button order_left_btn = ((Button) views.get(position).findViewById(
				R.id.order_left_btn));
		Button order_right_btn = ((Button) views.get(position).findViewById(
				R.id.order_right_btn));
		OrderVo orderVo = orderVo_list
				.get(position);
		// Left button is a disabled "等待上车" label; the right button's "乘客爽约" text is what do_click
		// matches to open the appeal page.
		if (orderVo.getStatus() == ConstantValue.OrderStatus.IN_PROGRESS
				.ordinal()) { // 等待上车
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(false);
			order_left_btn.setText("等待上车");
			order_right_btn
					.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_right_btn.setClickable(true);
			order_right_btn.setText("乘客爽约");

		} else if (orderVo
				.getStatus() == ConstantValue.OrderStatus.IN_THE_CAR.ordinal()) {// 下车
			order_left_btn
					.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_left_btn.setClickable(true);
			order_left_btn.setText("下车");
			order_left_btn.setVisibility(View.VISIBLE);
			order_right_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_right_btn.setClickable(false);
			order_right_btn.setText("投诉举报");

		} else if (orderVo.getStatus() == ConstantValue.OrderStatus.PASSENGER_REQUEST_CANCEL
				.ordinal()) {
			// The shared dialog pops up at most once per activity instance (have_show is never
			// reset). Its text is still rewritten on every poll, so a dialog opened for a
			// different state shows this state's wording, and its buttons then act on this order.
			dialog_position = position;
			if (!have_show) {
				remindDialog.show();
				have_show = true;
			}
			remindDialog.setContent("乘客申请取消，是否同意？");
			remindDialog.setLeft("索赔(10L)");
			remindDialog.setRight("同意(退支付)");
			remindDialog.hideTitle();
		} else if (orderVo.getStatus() == ConstantValue.OrderStatus.DRIVER_REQUEST_CANCEL
				.ordinal()) {

		} else if (orderVo.getStatus() == ConstantValue.OrderStatus.PASSENGER_AGREE_CANCEL
				.ordinal()) { // 订单关闭
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(true);
			order_left_btn.setText("无");
			order_left_btn.setVisibility(View.GONE);
			order_right_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_right_btn.setClickable(false);
			order_right_btn.setText("订单已关闭");

		} else if (orderVo.getStatus() == ConstantValue.OrderStatus.DRIVER_AGREE_CANCEL
				.ordinal()) { // 订单关闭
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(true);
			order_left_btn.setText("无");
			order_left_btn.setVisibility(View.GONE);
			order_right_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_right_btn.setClickable(false);
			order_right_btn.setText("订单已关闭");

		} else if (orderVo.getStatus() == ConstantValue.OrderStatus.PASSENGER_DISAGREE_CANCEL
				.ordinal()) {
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(true);
			order_left_btn.setText("无");
			order_left_btn.setVisibility(View.GONE);
			order_right_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_right_btn.setClickable(false);
			order_right_btn.setText("乘客不同意取消");

		} else if (orderVo.getStatus() == ConstantValue.OrderStatus.DRIVER_DISAGREE_CANCEL
				.ordinal()) { // 订单关闭
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(true);
			order_left_btn.setText("无");
			order_left_btn.setVisibility(View.GONE);
			order_right_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_right_btn.setClickable(false);
			order_right_btn.setText("订单已关闭");
		} else if (orderVo.getStatus() == ConstantValue.OrderStatus.DRIVER_BREAK_CONTRACT
				.ordinal()) { // 等待审核
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(false);
			order_left_btn.setText("无");
			order_left_btn.setVisibility(View.GONE);
			order_right_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_right_btn.setClickable(false);
			order_right_btn.setText("等待审核中");
		} else if (orderVo.getStatus() == ConstantValue.OrderStatus.DRIVER_PASSENGER_BREAK_CONTRACT
				.ordinal()) { // 等待审核
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(false);
			order_left_btn.setText("无");
			order_left_btn.setVisibility(View.GONE);
			order_right_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_right_btn.setClickable(false);
			order_right_btn.setText("等待审核中");
		} else if (orderVo.getStatus() == ConstantValue.OrderStatus.PASSENGER_BREAK_CONTRACT
				.ordinal()) { // 申诉
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(false);
			order_left_btn.setText("上车");
			order_left_btn.setVisibility(View.GONE);
			order_right_btn
					.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_right_btn.setClickable(true);
			order_right_btn.setText("申诉");

			dialog_position = position;
			if (!have_show) {
				remindDialog.show();
				have_show = true;
			}
			remindDialog.setContent("乘客举报您未按时到达预定地点，\n爽约将赔付乘客20里程。\n如与事实不符，可申诉。");
			remindDialog.setLeft("关闭");
			remindDialog.setRight("申诉");
			remindDialog.hideTitle();
		} else if (orderVo.getStatus() == ConstantValue.OrderStatus.PASSENGER_DRIVER_BREAK_CONTRACT
				.ordinal()) { // 等待审核
			order_left_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_left_btn.setClickable(false);
			order_left_btn.setText("无");
			order_left_btn.setVisibility(View.GONE);
			order_right_btn.setBackgroundResource(R.drawable.bg_grey_radius);
			order_right_btn.setClickable(false);
			order_right_btn.setText("等待审核中");
		} else if (orderVo.getStatus() == ConstantValue.OrderStatus.DRIVER_FAULT
				.ordinal()) { // 结算详情
			order_left_btn
					.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_left_btn.setClickable(true);
			order_left_btn.setText("结算详情");
			order_left_btn.setVisibility(View.VISIBLE);
			order_right_btn
					.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_right_btn.setClickable(true);
			order_right_btn.setText("投诉举报");

		} else if (orderVo.getStatus() == ConstantValue.OrderStatus.PASSENGER_FAULT
				.ordinal()) { // 结算详情
			order_left_btn
					.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_left_btn.setClickable(true);
			order_left_btn.setText("结算详情");
			order_left_btn.setVisibility(View.VISIBLE);
			order_right_btn
					.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_right_btn.setClickable(true);
			order_right_btn.setText("投诉举报");

		} else if (orderVo.getStatus() == ConstantValue.OrderStatus.AUTO_BALANCE
				.ordinal()) { // 结算详情
			order_left_btn
					.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_left_btn.setClickable(true);
			order_left_btn.setText("结算详情");
			order_left_btn.setVisibility(View.VISIBLE);
			order_right_btn
					.setBackgroundResource(R.drawable.selector_blue_radius_btn);
			order_right_btn.setClickable(true);
			order_right_btn.setText("投诉举报");
		}

	}

	/**
	 * 开始搜索路径规划方案
	 */
	private void searchPath(LatLonPoint startPoint, LatLonPoint endPoint) {
		// The query uses drive mode 0 with no waypoints, avoid areas or avoid roads; the result
		// arrives later in onDriveRouteSearched.
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
				0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路

		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the polling loop; onPause removes it, so polling runs only while the activity is
		// in the foreground.
		handler.sendEmptyMessage(0);
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the poll and location updates here pairs with onResume restarting the poll.
		handler.removeMessages(0);
		mapView.onPause();
		// Releases the location manager; updates resume only when activate is called again.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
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
		// 0 means success; 27 and 32 get their own messages, and other codes are shown with the
		// number.
		if (code == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				Log.e("onDriveRouteSearched", result.getTaxiCost() + "");
				Log.e("pathdistance", result.getPaths().get(0).getDistance()
						+ "");
				Log.e("TollDistance", result.getPaths().get(0)
						.getTollDistance()
						+ "");
				// The bounds cover start, end and every route point, so the camera fits the whole
				// path with 10 px padding.
				LatLngBounds.Builder builder = new LatLngBounds.Builder()
						.include(startLatLng).include(endLatLng);
				List<DriveStep> steps = result.getPaths().get(0).getSteps();
				List<LatLng> poi_list = new ArrayList<LatLng>();
				// Start and end are added around the route points so the line meets both markers.
				poi_list.add(startLatLng);
				for (DriveStep step : steps) {
					List<LatLonPoint> latLonPoint_list = step.getPolyline();
					for (LatLonPoint latLonPoint : latLonPoint_list) {
						LatLng point = new LatLng(latLonPoint.getLatitude(),
								latLonPoint.getLongitude());
						poi_list.add(point);
						builder.include(point);
					}
				}
				poi_list.add(endLatLng);
				LatLngBounds latLngBounds = builder.build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
						latLngBounds, 10));
				// The width is 3 dp turned into pixels: at density 2.0 the line is 6 px wide.
				float density = getResources().getDisplayMetrics().density;
				aMap.addPolyline(new PolylineOptions().addAll(poi_list)
						.color(Color.BLUE).width(3 * density));
			} else {
				Toast.makeText(context, "未搜索到路线", 2000).show();
			}
		} else if (code == 27) {
			Toast.makeText(context, "网络异常", 2000).show();
		} else if (code == 32) {
			Toast.makeText(context, "没有key", 2000).show();
		} else {
			Toast.makeText(context, "其他错误" + code, 2000).show();
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int code) {
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The map hands over its listener here; the manager is created only if none exists, so a
		// repeated activate does not request updates twice.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 网络定位，间隔2000毫秒，距离间隔10米
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Nulling the listener first makes any fix that still arrives be dropped by
		// onLocationChanged.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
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
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are passed to the map only while a listener is registered, which is what moves the
		// position icon.
		if (mListener != null && amapLocation != null) {
			mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
		}
	}

}
