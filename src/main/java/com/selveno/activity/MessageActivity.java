/*
 * Shows the user's messages in a two-page ViewPager, each page a pull-to-refresh list filled one
 * page at a time from the getnewslist endpoint. The views, listViews and adapters lists run in
 * parallel, indexed by pager position, and that position is also sent as the request's type, so
 * the two pages ask for different message kinds. One refresh listener serves both lists and acts
 * on the current page. Page 0 loads during init, and page 1 loads when it is first selected.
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.selveno.adapter.MessageLAdapter;
import com.selveno.adapter.ViewPagerAdapter;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.domain.MessageVo;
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

public class MessageActivity extends Activity {

	Context context;

	RadioGroup radios;

	ViewPager messagePager;
	ViewPagerAdapter viewAdapter;
	
	/**
	 * The pull-to-refresh lists, indexed by page position. They must be added in the same order as
	 * adapters and views, so that one index reaches a page's list, adapter and root view.
	 */
	List<PullToRefreshListView> listViews=new ArrayList<PullToRefreshListView>();

	List<MessageLAdapter> adapters = new ArrayList<MessageLAdapter>();

	PullToRefreshListView person_listView;
	MessageLAdapter person_adapter;

	PullToRefreshListView system_listview;
	MessageLAdapter system_adapter;

	List<View> views = new ArrayList<View>();
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		context = this;
		// The same preferences file the other screens use. Its "id" entry is the user id sent with
		// each request, and -1 when it is absent.
		sp=getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
		init();
	}

	public void init() {
		// This is assigned first because both setOnRefreshListener calls below pass the field's
		// current value; if it were created later they would receive null.
		refreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				int position=messagePager.getCurrentItem();
				adapters.get(position).pagenum = 1;
				adapters.get(position).list.clear();
				adapters.get(position).notifyDataSetChanged();
				// Pull-up stays off until a reply shows that more rows remain and switches the
				// mode back to BOTH.
				listViews.get(position).setMode(Mode.PULL_FROM_START);
				getNews(position);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				int position=messagePager.getCurrentItem();
				getNews(position);
			}
		};

		radios = (RadioGroup) findViewById(R.id.radios);

		messagePager = (ViewPager) findViewById(R.id.viewpager);

		
		viewAdapter = new ViewPagerAdapter(context,views);
		messagePager.setAdapter(viewAdapter);
		
		messagePager.setOnPageChangeListener(new OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			// Checks the radio button at the same child index, so the group's children must follow
			// page order. A totalnum of zero or less marks a page that has not loaded yet (or came
			// back empty), so a page is fetched on its first visit rather than on every swipe.
			@Override
			public void onPageSelected(int position) {
				((RadioButton) radios.getChildAt(position)).setChecked(true);
				if(adapters.get(position).totalnum<=0){
					getNews(position);
				}
			}});

		View view1 = getLayoutInflater().inflate(R.layout.layout_listview, null);
		person_listView = (PullToRefreshListView) view1.findViewById(R.id.listview);
		listViews.add(person_listView);
		person_listView.setEmptyView(view1.findViewById(R.id.emptyView));
		views.add(view1);
		person_adapter = new MessageLAdapter(context);
		adapters.add(person_adapter);
		person_listView.setOnRefreshListener(refreshListener2);
		// Only the first page is fetched eagerly; the second waits for onPageSelected.
		getNews(0);
		person_listView.setAdapter(person_adapter);

		

		View view2 = getLayoutInflater().inflate(R.layout.layout_listview, null);
		system_listview = (PullToRefreshListView) view2
				.findViewById(R.id.listview);
		listViews.add(system_listview);
		system_listview.setEmptyView(view2.findViewById(R.id.emptyView));
		views.add(view2);
		system_adapter = new MessageLAdapter(context);
		adapters.add(system_adapter);
		system_listview
				.setOnRefreshListener(refreshListener2);
		system_listview.setAdapter(system_adapter);
		
		viewAdapter.notifyDataSetChanged();
	}

	OnRefreshListener2<ListView> refreshListener2;

	

	/**
	 * Fetches the next page of messages for one pager page, using that adapter's pagenum and
	 * pagesize, and appends the rows. The callback captures position, so a reply always lands in
	 * the page that asked, even after the user swipes away.
	 */
	private void getNews(final int position) {
		

		RequestParams params=new RequestParams();
		params.put("type", position);
		params.put("userid", sp.getInt("id", -1));
		params.put("pagesize", adapters.get(position).pagesize);
		params.put("pagenum", adapters.get(position).pagenum);
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/getnewslist", params,
				new BaseJsonResponse(context, listViews.get(position)) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						listViews.get(position).onRefreshComplete();
						Log.i(getRequestURI().toString(), response.toString());
						try {
							if (response.getInt("code") == 0) {
								JSONArray ja = response.getJSONArray("list");
								adapters.get(position).totalnum=response.getInt("totalnum");
								for (int i = 0; i < ja.length(); i++) {
									adapters.get(position).list.add(new MessageVo(
											ja.getJSONObject(i)));
								}
								adapters.get(position).notifyDataSetChanged();
								// Example: with totalnum 25 and 20 rows loaded, pagenum advances
								// and pull-up stays on; at 25 of 25 only pull-down remains.
								if(adapters.get(position).totalnum>adapters.get(position).list.size()){
									adapters.get(position).pagenum++;
									listViews.get(position).setMode(Mode.BOTH);
								}else{
									listViews.get(position).setMode(Mode.PULL_FROM_START);
								}
							} else if (response.getInt("code") == 2) {
								// Code 2 shows the server message and hands off to
								// LoginActivity.loginout; any other non-zero code only shows the
								// message.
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

	public void do_click(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			Intent intent=new Intent(context, MainActivity.class);
			// With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
			// activities above it, this one included, are finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void change_pager(View v) {
		// Each tab view carries its page index as a tag, which is parsed as an integer; a missing
		// or non-numeric tag throws here.
		messagePager.setCurrentItem(Integer.valueOf(v.getTag().toString()));
	}
}
