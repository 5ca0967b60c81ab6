/*
 * Shows the signed-in user's trip records as swipeable pages, each a pull-to-refresh list filled
 * page by page from a server endpoint. init builds the pages in order: the passenger travel list
 * always, the driver carry list only when the stored profile marks the user as a driver, and the
 * published-messages list last. It then hands the collected views to the pager. Each list's
 * refresh listener and fetch method share the adapter's pagenum, totalnum and list: pull-down
 * resets them, and each successful response appends rows and advances pagenum while more remain.
 * Tapping a row routes by order status or message type to a detail, settlement or map screen.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selveno.adapter.HistoryLAdapter;
import com.selveno.adapter.RecordCarryLAdapter;
import com.selveno.adapter.RecordTravelLAdapter;
import com.selveno.adapter.ViewPagerAdapter;
import com.selveno.constants.ConstantValue.OrderStatus;
import com.selveno.constants.ConstantValue;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.domain.HistoryVo;
import com.selveno.domain.OrderVo;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends Activity {

	Context context;
	ViewPager viewPager;
	PullToRefreshListView travelListView,carryListView,ingListView;
	/**
	 * Page views in the order they are added; the pager shows them in this order, so position N
	 * must match the Nth radio button for the page listener to highlight the right tab.
	 */
	List<View> views = new ArrayList<View>();
	ViewPagerAdapter pagerAdapter;
	RecordTravelLAdapter travelAdapter;
	RecordCarryLAdapter carryAdapter;
	HistoryLAdapter ingLAdapter;
	RadioGroup radios;
	SharedPreferences sp;
	int ordertype = 0;// 订单类型，1 为进行中
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		context = this;
		// Profile store read for the user id and the isdriver flag; the fetch methods also reopen
		// the same file by name.
		sp = getSharedPreferences("sundao_userinfo", Activity.MODE_PRIVATE);
		init();
	}

	public void init(){
		// ordertype is set to 1 here before any fetch, so both record requests send type 1 and the
		// title check below always passes.
		ordertype = 1;
		radios = (RadioGroup) findViewById(R.id.radios);
		if(ordertype == 1){  
			((TextView)findViewById(R.id.title)).setText("进行中");
		}
		//乘客端行程列表
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		View view = getLayoutInflater().inflate(R.layout.layout_listview, null);
		travelListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		travelListView.setEmptyView(view.findViewById(R.id.emptyView));
		// The passenger travel list is always the first page, index 0.
		views.add(view);
		travelAdapter = new RecordTravelLAdapter(context);
		travelListView.setAdapter(travelAdapter);
		travelListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
				// The click position counts the pull-to-refresh list's header row before the data,
				// so the first order arrives as 1 and maps to list index 0.
				index = index - 1;
				// Routing relies on the OrderStatus ordinals: statuses from IN_PROGRESS up to
				// DRIVER_DISAGREE_CANCEL, except IN_THE_CAR, open the order screen, so reordering
				// the enum changes which screen opens. The id argument is the adapter's row id,
				// sent as orderid.
				if (travelAdapter.list.get(index).getStatus() >= OrderStatus.IN_PROGRESS.ordinal() && travelAdapter.list.get(index).getStatus() <= OrderStatus.DRIVER_DISAGREE_CANCEL.ordinal() && travelAdapter.list.get(index).getStatus() != OrderStatus.IN_THE_CAR.ordinal()) {
					Intent intent = new Intent(context, OrderCarActivity.class);
					intent.putExtra("orderid", id);
					startActivity(intent);
				// 已完成
				} else if ((travelAdapter.list.get(index).getStatus() >= OrderStatus.DRIVER_FAULT.ordinal()) && (travelAdapter.list.get(index).getStatus() <= OrderStatus.AUTO_BALANCE.ordinal())) {
					Intent intent = new Intent(context, PersonSettlementActivity.class);
					intent.putExtra("orderid", id);
					startActivity(intent);
				// 进行中
				} else {
					// Every other status, including IN_THE_CAR, opens the map screen keyed by the
					// order's messageid rather than the row id.
					Intent intent = new Intent(context, PersonJiChengMapActivity.class);
					intent.putExtra("messageid", travelAdapter.list.get(index).getMessageid());
					startActivity(intent);
				}
			}
		});
		travelListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1 and empties the list first, because the callback
				// appends. Setting PULL_FROM_START stops a pull-up from requesting another page
				// while the reload is in flight.
				travelAdapter.pagenum = 1;
				travelAdapter.list.clear();
				travelAdapter.notifyDataSetChanged();
				travelListView.setMode(Mode.PULL_FROM_START);
				getTravelItems();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the page held in pagenum, which the last successful response
				// already advanced.
				getTravelItems();
			}
		});
		getTravelItems();

		// Only drivers get the carry page, placed second, and the published list then moves to the
		// third radio button; otherwise it takes the second.
		if (sp.getBoolean("isdriver", false)) {
			findViewById(R.id.radio_two).setVisibility(View.VISIBLE);
			//车主端的搭车列表
			view = getLayoutInflater().inflate(R.layout.layout_listview, null);
			carryListView = (PullToRefreshListView) view.findViewById(R.id.listview);
			carryListView.setEmptyView(view.findViewById(R.id.emptyView));
			views.add(view);
			carryAdapter = new RecordCarryLAdapter(context);
			carryListView.setAdapter(carryAdapter);
			carryListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int index,
						long id) {
					// Same header-row offset as the travel list.
					index = index - 1;
					if(carryAdapter.list.get(index).getStatus() >= OrderStatus.IN_PROGRESS.ordinal() && carryAdapter.list.get(index).getStatus() <= OrderStatus.DRIVER_DISAGREE_CANCEL.ordinal() && carryAdapter.list.get(index).getStatus() != OrderStatus.IN_THE_CAR.ordinal()){
						Intent intent = new Intent(context, OrderPersonActivity.class);
						intent.putExtra("orderid", id);
						startActivity(intent);
					}else if((carryAdapter.list.get(index).getStatus() >= OrderStatus.DRIVER_FAULT.ordinal()) && (carryAdapter.list.get(index).getStatus() <= OrderStatus.AUTO_BALANCE.ordinal())){
						Intent intent = new Intent(context, DriverSettlementActivity.class);
						intent.putExtra("orderid", id);
						startActivity(intent);
					}else{
						// Unlike the passenger map route, the driver map screen also gets the
						// order's own id alongside its messageid.
						Intent intent = new Intent(context, DriverJiChengMapActivity.class);
						intent.putExtra("orderid", carryAdapter.list.get(index).getId());
						intent.putExtra("messageid", carryAdapter.list.get(index).getMessageid());
						startActivity(intent);
					}
				}
			});
			carryListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					carryAdapter.pagenum = 1;
					carryAdapter.list.clear();
					carryAdapter.notifyDataSetChanged();
					carryListView.setMode(Mode.PULL_FROM_START);
					getCarryItems();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					getCarryItems();
				}
			});
			getCarryItems();
			initIngMessage((RadioButton) findViewById(R.id.radio_three));
		}else{
			initIngMessage((RadioButton) findViewById(R.id.radio_two));
		}
		// Created only after every page has been added, so the adapter receives the complete views
		// list.
		pagerAdapter = new ViewPagerAdapter(context, views);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			// Keeps the radio bar in step with swipes by checking the radio at the same index;
			// this needs a RadioButton child for every page position.
			@Override
			public void onPageSelected(int position) {
				((RadioButton)radios.getChildAt(position)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		if (sp.getBoolean("isdriver", false)) {
			// Drivers land on the carry page, index 1, instead of their passenger trips.
			viewPager.setCurrentItem(1);
		}
	}

	/**
	 * Builds the page of messages still being published, labels the given radio button for it and
	 * appends it as the last page. The caller passes the radio button whose index matches where
	 * this page ends up.
	 */
	private void initIngMessage(RadioButton rb) {
		//发布中的消息列表
		rb.setVisibility(View.VISIBLE);
		rb.setText("发布中");
		View view = getLayoutInflater().inflate(R.layout.layout_listview, null);
		ingListView = (PullToRefreshListView)view.findViewById(R.id.listview);
		ingListView.setEmptyView(view.findViewById(R.id.emptyView));
		ingLAdapter = new HistoryLAdapter(context);
		ingListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
				index = index - 1;
				// Type 1 opens the driver view and 0 the passenger view; any other type makes the
				// tap do nothing.
				if(ingLAdapter.list.get(index).getType() == 1){
					Intent intent = new Intent(context, DriverHistoryInfo.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}else if(ingLAdapter.list.get(index).getType() == 0){
					Intent intent = new Intent(context, PersonHistoryInfo.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}
					
			}
		});
		ingListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				ingLAdapter.pagenum = 1;
				ingLAdapter.list.clear();
				ingLAdapter.notifyDataSetChanged();
				ingListView.setMode(Mode.PULL_FROM_START);
				getIng();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getIng();
			}
		});
		ingListView.setAdapter(ingLAdapter);
		getIng();
		// Added after the other pages, so this list is always the last page.
		views.add(view);
	}

	private void getIng() {
		RequestParams params = new RequestParams();
		// userid falls back to -1 when no id is stored, and the request is sent anyway.
		params.put("userid", sp.getInt("id", -1));
		params.put("pagesize", ingLAdapter.pagesize);
		params.put("pagenum",ingLAdapter.pagenum);
		params.put("stat",0);//0代表进行中
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/news_history", params,new BaseJsonResponse(context, ingListView){
			@Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		            super.onSuccess(statusCode, headers, response);
		            Log.i(getRequestURI().toString(), response.toString());
		            // The refresh indicator is stopped here before the code is checked, so it also
		            // ends on error responses; the two order fetches stop it only on code 0.
		            ingListView.onRefreshComplete();
	            try {
		            if(response.getInt("code") == 0){
		            	// This endpoint reports its total as totalnum, while the order endpoints
		            	// use totalcount.
		            	ingLAdapter.totalnum = response.getInt("totalnum");
		            	JSONArray array = response.getJSONArray("list");
		            	for(int i = 0; i < array.length(); i++){
		            		ingLAdapter.list.add(new HistoryVo(array.getJSONObject(i)));
		            	}
		            	ingLAdapter.notifyDataSetChanged();
		            	// Example: with totalnum 25 and pages of 10, the list holds 10 and then 20
		            	// rows, pagenum moves to 2 and then 3, and pull-up stays enabled; the
		            	// third page brings 25 rows and only pull-down remains.
		            	if(ingLAdapter.totalnum > ingLAdapter.list.size()){
		            		ingLAdapter.pagenum ++;
		            		ingListView.setMode(Mode.BOTH);
		            	}else{
		            		ingListView.setMode(Mode.PULL_FROM_START);
		            	}
		            	
		            }else if(response.getInt("code") == 2){//token失效
		            	Toast.makeText(context, response.getString("message"), 2000).show();
		            	// Signs the user out on this code; no rows are added and the paging state
		            	// is left as it was.
		            	LoginActivity.loginout(context);
		            }else{
		            	// Any other code only shows the server's message.
		            	ToastUtils.showToast(context, response.getString("message"));
		            }
	            } catch (JSONException e) {
		            // A missing or mistyped field stops the rest of the page from loading, and any
		            // rows added before the failure stay in the list.
		            e.printStackTrace();
	            }
            }
			
		});
	}

	private void getTravelItems() {
		RequestParams params = new RequestParams();
		// Reads the same profile store by name instead of through the sp field.
		params.put("userid", getSharedPreferences("sundao_userinfo", MODE_PRIVATE).getInt("id", -1));
		// ordertype is already 1 here, because init sets it before the first fetch.
		params.put("type", ordertype);
		params.put("pagesize", travelAdapter.pagesize);
		params.put("pagenum", travelAdapter.pagenum);
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/travelrecord", params, new BaseJsonResponse(context, travelListView){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(getRequestURI().toString(), response.toString());
				try {
					if(response.getInt("code") == 0){
						travelAdapter.totalnum = response.getInt("totalcount");
						JSONArray array = response.getJSONArray("list");
						for(int i = 0; i < array.length(); i++){
							OrderVo order = new OrderVo(array.getJSONObject(i));
							travelAdapter.list.add(order);
						}
						travelAdapter.notifyDataSetChanged();
						// Completes the refresh only on code 0.
						travelListView.onRefreshComplete();
						// Same rule as the published list: pull-up stays enabled and pagenum
						// advances only while the server total exceeds the rows held.
						if(travelAdapter.totalnum > travelAdapter.list.size()){
							travelListView.setMode(Mode.BOTH);
							travelAdapter.pagenum ++;
						}else{
							travelListView.setMode(Mode.PULL_FROM_START);
						}
					}else if(response.getInt("code") == 2){//token失效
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

	private void getCarryItems() {
		RequestParams params = new RequestParams();
		params.put("userid", getSharedPreferences("sundao_userinfo", MODE_PRIVATE).getInt("id", -1));
		// The page size sent here is ConstantValue.PAGE_SIZE, not the adapter's pagesize.
		params.put("pagesize",ConstantValue.PAGE_SIZE);
		params.put("type", ordertype);
		// Uses carryAdapter's own pagenum, so the carry list pages independently of the travel
		// list.
		params.put("pagenum", carryAdapter.pagenum);
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/carryrecord", params, new BaseJsonResponse(context, carryListView){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(getRequestURI().toString(), response.toString());
				try {
					if(response.getInt("code") == 0){
						JSONArray array = response.getJSONArray("list");
						// Appends to carryAdapter.list using the same totalcount rule as the
						// travel list.
						carryAdapter.totalnum = response.getInt("totalcount");
						for(int i = 0; i < array.length(); i++){
							OrderVo order = new OrderVo(array.getJSONObject(i));
							carryAdapter.list.add(order);
						}
						carryAdapter.notifyDataSetChanged();
						carryListView.onRefreshComplete();
						if(carryAdapter.totalnum > carryAdapter.list.size()){
							carryAdapter.pagenum ++;
							carryListView.setMode(Mode.BOTH);
						}else{
							carryListView.setMode(Mode.PULL_FROM_START);
						}
					}else if(response.getInt("code") == 2){//token失效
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

	/**
	 * Takes a View so it can serve as a layout click handler, dispatching on the tapped button's
	 * id.
	 */
	public void do_click(View view){
		switch (view.getId()) {
		case R.id.btn_top_left:
			Intent intent = new Intent(context, MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity in the task by finishing the
			// activities above it, this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.btn_top_right:
			// The right button opens the closed-records screen.
			intent = new Intent(context, RecordClosedActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void change_pager(View view){
		// Each tab's tag must hold the page index as text, such as "1" for the second page; a
		// missing or non-numeric tag throws here.
		viewPager.setCurrentItem(Integer.valueOf(view.getTag().toString()));
	}
}
