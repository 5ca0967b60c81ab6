/*
 * Shows the signed-in user's history as swipeable pages of pull-to-refresh lists. A travel list
 * always appears; a carry list appears only when the stored "isdriver" flag is true; a list of
 * past posts always comes last. init builds each page, attaches its adapter and its click and
 * refresh listeners, requests the first page, and appends the page to views before the pager
 * adapter is created, so page indexes match the radio-button indexes. Each fetch method posts that
 * adapter's paging state and appends the returned items to the adapter's list. The response then
 * advances pagenum and allows pull-up only while the server's total exceeds the loaded count.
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

public class RecordClosedActivity extends Activity {

	/**
	 * Pages in pager order; the order of add calls fixes each page's index, which onPageSelected
	 * maps to the RadioGroup child at the same index.
	 */
	List<View> views = new ArrayList<View>();
	Context context;
	ViewPager viewPager;
	PullToRefreshListView travelListView;
	PullToRefreshListView carryListView;
	PullToRefreshListView closedListView;
	RecordTravelLAdapter travelAdapter;
	RecordCarryLAdapter carryAdapter;
	HistoryLAdapter closedLAdapter;
	ViewPagerAdapter pagerAdapter;
	RadioGroup radios;
	SharedPreferences sp;
	/**
	 * Sent as "type" by the travel and carry requests; init resets it to 0, so those requests
	 * always send 0 from this screen.
	 */
	int ordertype = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		context = this;
		// Supplies the user id for getClosed and the "isdriver" flag that decides whether the
		// carry page exists.
		sp = getSharedPreferences("sundao_userinfo", MODE_PRIVATE);
		init();
	}

	public void init() {
		// Because ordertype is set to 0 just before the check, the title branch below always runs.
		ordertype = 0;
		findViewById(R.id.btn_top_right).setVisibility(View.INVISIBLE);
		radios = (RadioGroup) findViewById(R.id.radios);
		if (ordertype == 0) {
			((TextView) findViewById(R.id.title)).setText("历史记录");
		}
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		View travelView = getLayoutInflater().inflate(R.layout.layout_listview,
				null);
		travelListView = (PullToRefreshListView) travelView
				.findViewById(R.id.listview);
		travelListView.setEmptyView(travelView.findViewById(R.id.emptyView));
		views.add(travelView);
		travelAdapter = new RecordTravelLAdapter(context);
		travelListView.setAdapter(travelAdapter);
		travelListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Shifts the clicked position down by one to index travelAdapter.list, so
						// the first row arrives as position 1 and reads list index 0.
						position -= 1;
						// Routes by status ordinal, so it depends on the declaration order of
						// ConstantValue.OrderStatus. A status from IN_PROGRESS to
						// DRIVER_DISAGREE_CANCEL, other than IN_THE_CAR, opens the order screen. A
						// status from DRIVER_FAULT to AUTO_BALANCE opens settlement. Any other
						// status opens the map with the item's messageid. The first matching test
						// wins.
						if (travelAdapter.list.get(position).getStatus() >= ConstantValue.OrderStatus.IN_PROGRESS
								.ordinal()
								&& travelAdapter.list.get(position).getStatus() <= ConstantValue.OrderStatus.DRIVER_DISAGREE_CANCEL
										.ordinal()
								&& travelAdapter.list.get(position).getStatus() != ConstantValue.OrderStatus.IN_THE_CAR
										.ordinal()) {
							Intent intent = new Intent(context,
									OrderCarActivity.class);
							// The row id from the adapter is passed as a long extra named
							// "orderid".
							intent.putExtra("orderid", id);
							startActivity(intent);
						} else {

							if (travelAdapter.list.get(position).getStatus() >= ConstantValue.OrderStatus.DRIVER_FAULT
									.ordinal()
									&& travelAdapter.list.get(position)
											.getStatus() <= ConstantValue.OrderStatus.AUTO_BALANCE
											.ordinal()) {
								Intent intent = new Intent(context,
										PersonSettlementActivity.class);
								intent.putExtra("orderid", id);
								startActivity(intent);
							} else {
								Intent intent = new Intent(context,
										PersonJiChengMapActivity.class);
								intent.putExtra("messageid",travelAdapter.list.get(position).getMessageid());
								startActivity(intent);
							}
						}
					}
				});
		travelListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts paging. pagenum returns to 1 and the list is emptied
						// so the response does not append duplicates. Pull-up is disabled until
						// the response decides whether more pages remain.
						travelAdapter.pagenum = 1;
						travelAdapter.list.clear();
						travelListView.setMode(Mode.PULL_FROM_START);
						getTravelItems();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up reuses the pagenum that the previous response already advanced,
						// so it fetches the next page.
						getTravelItems();
					}
				});

		// Loads the first travel page as soon as its listeners are attached.
		getTravelItems();
		// Only drivers get the carry page. For them, radio_two labels the carry page and
		// radio_three labels the post history. Otherwise radio_two labels the post history,
		// keeping radio indexes aligned with the views list.
		if (sp.getBoolean("isdriver", false)) {
			findViewById(R.id.radio_two).setVisibility(View.VISIBLE);
			View carryView = getLayoutInflater().inflate(
					R.layout.layout_listview, null);
			carryListView = (PullToRefreshListView) carryView
					.findViewById(R.id.listview);
			carryListView.setEmptyView(carryView.findViewById(R.id.emptyView));
			views.add(carryView);
			carryAdapter = new RecordCarryLAdapter(context);
			carryListView.setAdapter(carryAdapter);
			carryListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Same one-row shift as the travel list, applied to carryAdapter.list.
							position -= 1;
							// Uses the same status ranges as the travel list but opens the
							// driver-side screens.
							if (carryAdapter.list.get(position).getStatus() >= ConstantValue.OrderStatus.IN_PROGRESS
									.ordinal()
									&& carryAdapter.list.get(position)
											.getStatus() <= ConstantValue.OrderStatus.DRIVER_DISAGREE_CANCEL
											.ordinal()
									&& carryAdapter.list.get(position)
											.getStatus() != ConstantValue.OrderStatus.IN_THE_CAR
											.ordinal()) {
								Intent intent = new Intent(context,
										OrderPersonActivity.class);
								intent.putExtra("orderid", id);
								startActivity(intent);
							} else {
								if (carryAdapter.list.get(position).getStatus() >= ConstantValue.OrderStatus.DRIVER_FAULT
										.ordinal()
										&& carryAdapter.list.get(position)
												.getStatus() <= ConstantValue.OrderStatus.AUTO_BALANCE
												.ordinal()) {
									Intent intent = new Intent(context,
											DriverSettlementActivity.class);
									intent.putExtra("orderid", id);
									startActivity(intent);
								} else {
									Intent intent = new Intent(context,
											DriverJiChengMapActivity.class);
									// Unlike the travel map case, the driver map receives the
									// item's own id as "orderid" as well as its messageid.
									intent.putExtra("orderid", carryAdapter.list
											.get(position).getId());
									intent.putExtra("messageid",carryAdapter.list.get(position).getMessageid());
									startActivity(intent);
								}
							}
						}
					});
			carryListView
					.setOnRefreshListener(new OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							carryAdapter.pagenum = 1;
							carryAdapter.list.clear();
							carryListView.setMode(Mode.PULL_FROM_START);
							getCarryItems();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							getCarryItems();
						}
					});
			// Fetches the first carry page before the post-history page is built and appended, so
			// the carry view keeps index 1.
			getCarryItems();
			initClosedMessage((RadioButton) findViewById(R.id.radio_three));
		} else {
			initClosedMessage((RadioButton) findViewById(R.id.radio_two));
		}

		// Created only after every page has been appended to views, so the pager is built with the
		// complete page list.
		pagerAdapter = new ViewPagerAdapter(context, views);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				((RadioButton) radios.getChildAt(position)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Reuses the given radio button for the post-history page: shows it, relabels it, builds its
	 * list and loads the first page. It appends the page to views last, after any travel and carry
	 * pages.
	 */
	private void initClosedMessage(RadioButton btn) {
		btn.setVisibility(View.VISIBLE);
		btn.setText("历史发布");
		View closedView = getLayoutInflater().inflate(R.layout.layout_listview,
				null);
		closedListView = (PullToRefreshListView) closedView
				.findViewById(R.id.listview);
		closedListView
				.setEmptyView(closedView.findViewById(R.id.emptyView));
		closedLAdapter = new HistoryLAdapter(context);
		closedListView.setAdapter(closedLAdapter);

		closedListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				position = position - 1;
				// Type 1 opens the driver history detail and type 0 opens the passenger history
				// detail; any other type makes the click do nothing.
				if (closedLAdapter.list.get(position).getType() == 1) {
					// 进入司机已经完成界面
					Intent intent = new Intent(context,
							DriverHistoryInfo.class);
					intent.putExtra("id", id);
					startActivity(intent);
				} else if (closedLAdapter.list.get(position).getType() == 0) {
					// 进入乘客历史订单详情
					Intent intent = new Intent(context,
							PersonHistoryInfo.class);
					intent.putExtra("id", id);
					startActivity(intent);

				}
			}
		});

		closedListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				closedLAdapter.pagenum = 1;
				closedLAdapter.list.clear();
				closedListView.setMode(Mode.PULL_FROM_START);
				getClosed();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getClosed();
			}
		});
		getClosed();
		// Appended after the request starts. The request is asynchronous, so only the position in
		// views matters, and it must come before init creates the pager adapter.
		views.add(closedView);
	}

	private void getClosed() {
		final RequestParams params = new RequestParams();
		// Sends -1 as the user id when no "id" is stored in the preferences.
		params.put("userid", sp.getInt("id", -1));
		params.put("pagesize", closedLAdapter.pagesize);
		params.put("pagenum", closedLAdapter.pagenum);
		// The "stat" value is fixed at 1 for this endpoint.
		params.put("stat", 1);
		String url = HttpUtils.SERVERIP + "/shundao/news_history";
		HttpUtils.post(context, url, params, new BaseJsonResponse(context,
				closedListView) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(getRequestURI().toString(), response.toString());
				// Here the refresh indicator stops before parsing, so it stops even for error
				// codes or malformed JSON. The travel and carry handlers stop it only on code 0.
				closedListView.onRefreshComplete();
				try {
					if (response.getInt("code") == 0) {
						// This endpoint reports its total under "totalnum", while the travel and
						// carry endpoints use "totalcount".
						closedLAdapter.totalnum = response.getInt("totalnum");
						JSONArray array = response.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							closedLAdapter.list.add(new HistoryVo(object));
						}
						closedLAdapter.notifyDataSetChanged();
						// Example with pagesize 10 and totalnum 25. After page 1 the list holds 10
						// items, so pagenum becomes 2 and both pull directions are allowed. After
						// page 3 it holds 25, which is not less than 25, so only pull-down remains
						// and pagenum stays 3.
						if (closedLAdapter.totalnum > closedLAdapter.list
								.size()) {
							closedLAdapter.pagenum = closedLAdapter.pagenum + 1;
							closedListView.setMode(Mode.BOTH);
						} else {
							closedListView.setMode(Mode.PULL_FROM_START);
						}
					} else if (response.getInt("code") == 2) {
						Toast.makeText(context, response.getString("message"),
								2000).show();
						LoginActivity.loginout(context);
					} else {
						ToastUtils.showToast(context,
								response.getString("message"));
					}
				} catch (JSONException e) {
					// A parse failure is only printed. Items added before the failure stay in the
					// list, but pagenum and the mode are left unchanged.
					e.printStackTrace();
				}
			}

		});

	}

	private void getTravelItems() {
		RequestParams params = new RequestParams();
		// Re-reads the same "sundao_userinfo" file rather than using sp, so it yields the same id,
		// or -1 when none is stored.
		params.put("userid", getSharedPreferences("sundao_userinfo",
				MODE_PRIVATE).getInt("id", -1));
		// The server receives ordertype as "type", which is always 0 after init.
		params.put("type", ordertype);
		params.put("pagesize", travelAdapter.pagesize);
		params.put("pagenum", travelAdapter.pagenum);
		String url = HttpUtils.SERVERIP + "/shundao/travelrecord";
		HttpUtils.post(context, url, params, new BaseJsonResponse(context,
				travelListView) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(getRequestURI().toString(), response.toString());
				try {
					if (response.getInt("code") == 0) {
						travelAdapter.totalnum = response.getInt("totalcount");
						JSONArray array = response.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							travelAdapter.list.add(new OrderVo(object));
						}
						travelAdapter.notifyDataSetChanged();
						// Runs only on code 0, so after an error code or a parse failure the
						// refresh indicator is not stopped here.
						travelListView.onRefreshComplete();
						if (travelAdapter.totalnum > travelAdapter.list.size()) {
							travelListView.setMode(Mode.BOTH);
							// pagenum advances only while more items remain, so a pull-down after
							// the last page still restarts from 1.
							travelAdapter.pagenum = travelAdapter.pagenum + 1;
						} else {
							travelListView.setMode(Mode.PULL_FROM_START);
						}
					} else if (response.getInt("code") == 2) {
						Toast.makeText(context, response.getString("message"),
								2000).show();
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

	private void getCarryItems() {
		RequestParams params = new RequestParams();
		params.put("userid", getSharedPreferences("sundao_userinfo",
				MODE_PRIVATE).getInt("id", -1));
		// The page size is ConstantValue.PAGE_SIZE here rather than carryAdapter.pagesize.
		params.put("pagesize", ConstantValue.PAGE_SIZE);
		params.put("type", ordertype);
		params.put("pagenum", carryAdapter.pagenum);
		String url = HttpUtils.SERVERIP + "/shundao/carryrecord";
		HttpUtils.post(context, url, params, new BaseJsonResponse(context,
				carryListView) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(getRequestURI().toString(), response.toString());
				try {
					if (response.getInt("code") == 0) {
						JSONArray array = response.getJSONArray("list");
						// The total is read after the list array, so a missing "list" key throws
						// before totalnum changes.
						carryAdapter.totalnum = response.getInt("totalcount");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							carryAdapter.list.add(new OrderVo(object));
						}
						carryAdapter.notifyDataSetChanged();
						carryListView.onRefreshComplete();
						// The same paging rule as the other lists: more remaining allows both
						// directions and advances pagenum.
						if (carryAdapter.totalnum > carryAdapter.list.size()) {
							carryAdapter.pagenum = carryAdapter.pagenum + 1;
							carryListView.setMode(Mode.BOTH);
						} else {
							carryListView.setMode(Mode.PULL_FROM_START);
						}
					} else if (response.getInt("code") == 2) {
						Toast.makeText(context, response.getString("message"),
								2000).show();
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

	public void do_click(View v) {
		// Only btn_top_left is handled: it closes this screen. Other ids fall through and do
		// nothing.
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		default:
			break;
		}
	}

	public void change_pager(View v) {
		// Reads the clicked view's tag as the page index, so each tag must be the decimal page
		// number as text. A null tag throws NullPointerException and non-numeric text throws
		// NumberFormatException.
		viewPager.setCurrentItem(Integer.valueOf(v.getTag().toString()));
	}

}
