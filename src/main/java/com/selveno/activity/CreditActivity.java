/*
 * Shows a user's credit account as three swipeable pages: a summary filled by one request, plus
 * two paged pull-to-refresh lists of credit records and bills loaded from the server. Each list
 * adapter carries pagenum, pagesize, totalnum and its list. The refresh listeners reset or reuse
 * those values, and each fetch callback appends the rows it gets, advances pagenum and picks the
 * pull mode. Every request sends the user id stored in shared preferences, or -1 when none is
 * stored. Selecting a page checks the radio button at the same index, and change_pager moves the
 * pager to the index held in a clicked view's tag.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selveno.adapter.CreditConsumeLAdapter;
import com.selveno.adapter.CreditRecordLAdapter;
import com.selveno.adapter.ViewPagerAdapter;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.domain.BillVo;
import com.selveno.domain.CreditRecordVo;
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

public class CreditActivity extends Activity
{
	ViewPager viewPager;
	RadioGroup radios;
	Context context;
	List<View> views = new ArrayList<View>();
	PullToRefreshListView creditrecordListView, creditconsumeListView;
	CreditRecordLAdapter recordLAdapter;
	CreditConsumeLAdapter consumeLAdapter;
	ViewPagerAdapter pagerAdapter;
	/**
	 * Holds the stored "id" that every request sends as userid.
	 */
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);
		context = this;
		// Opened before init because init starts requests that read the user id from it.
		sp = getSharedPreferences("sundao_userinfo",
				Context.MODE_PRIVATE);
		init();

	}

	private void init()
	{
		radios=(RadioGroup)findViewById(R.id.radios);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The order of views.add sets the pager positions: 0 is the summary, 1 is the records and
		// 2 is the bills. Radio button order and the tags read by change_pager must follow the
		// same order.
		View creditlineView = getLayoutInflater().inflate(
				R.layout.pager_credit_line, null);
		views.add(creditlineView);
		View creditrecordeView = getLayoutInflater().inflate(
				R.layout.layout_listview, null);
		creditrecordListView = (PullToRefreshListView) creditrecordeView
				.findViewById(R.id.listview);
		creditrecordListView.setEmptyView(creditrecordeView
				.findViewById(R.id.emptyView));
		recordLAdapter = new CreditRecordLAdapter(context);
		creditrecordListView.setAdapter(recordLAdapter);
		creditrecordListView.setOnRefreshListener(new OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView)
			{
				// Pull-down goes back to page 1 and empties the list, so the response replaces the
				// old rows instead of adding to them. PULL_FROM_START turns pull-up off until a
				// response shows more pages remain.
				recordLAdapter.pagenum=1;
				recordLAdapter.list.clear();
				recordLAdapter.notifyDataSetChanged();
				creditrecordListView.setMode(Mode.PULL_FROM_START);
				getRecords();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView)
			{
				// Pull-up sends recordLAdapter.pagenum, which the last successful response already
				// moved to the next page.
				getRecords();
			}});
		getRecords();
		views.add(creditrecordeView);
		
		View creditconsumeView = getLayoutInflater().inflate(
				R.layout.layout_listview, null);
		creditconsumeListView = (PullToRefreshListView) creditconsumeView
				.findViewById(R.id.listview);
		creditconsumeListView.setEmptyView(creditconsumeView
				.findViewById(R.id.emptyView));
		consumeLAdapter = new CreditConsumeLAdapter(context);
		creditconsumeListView.setAdapter(consumeLAdapter);
		creditconsumeListView.setOnRefreshListener(new OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView)
			{
				consumeLAdapter.pagenum=1;
				consumeLAdapter.list.clear();
				consumeLAdapter.notifyDataSetChanged();
				creditconsumeListView.setMode(Mode.PULL_FROM_START);
				getBills();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView)
			{
				getBills();
			}});
		getBills();
		views.add(creditconsumeView);
		
		// The summary numbers are set in the callback through the activity's findViewById, so
		// txt_use and txt_credit must be found there when the response arrives.
		getAccount();
		pagerAdapter = new ViewPagerAdapter(context, views);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				((RadioButton)radios.getChildAt(position)).setChecked(true);
			}});
	}
	private void getAccount()
	{
		RequestParams params = new RequestParams();
		// Without a stored id the server receives -1.
		params.put("userid", sp.getInt("id", -1));
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/getaccount",
				params, new BaseJsonResponse(context){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response)
					{
						super.onSuccess(statusCode, headers, response);
						Log.i(getRequestURI().toString(), response.toString());
						try
						{
							// Code 0 means success. Code 2 shows the server message and logs the
							// user out through LoginActivity.loginout. Any other code only shows
							// the message.
							if (response.getInt("code") == 0)
							{
								JSONObject data=response.getJSONObject("data");
								((TextView)findViewById(R.id.txt_use)).setText(Html.fromHtml("可用<font color='#f07e5a'>"+data.getString("shareddraft")+"</font>里程"));
								((TextView)findViewById(R.id.txt_credit)).setText(Html.fromHtml("靠谱指数<font  color='#f07e5a'>"+data.getString("overdraft")+"</font>"));
							}
							else if (response.getInt("code") == 2)
							{
								Toast.makeText(context,
										response.getString("message"), 2000)
										.show();
								LoginActivity.loginout(context);
							}
							else
							{
								ToastUtils.showToast(context,
										response.getString("message"));
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

		});
	}
	private void getBills()
	{
		RequestParams params = new RequestParams();
		params.put("userid", sp.getInt("id", -1));
		// The same pagenum stays until a response shows more rows remain, so a request that fails
		// leaves the next pull-up on the same page.
		params.put("pagesize", consumeLAdapter.pagesize);
		// isshare is sent as 0 for both lists.
		params.put("isshare", 0);
		params.put("pagenum", consumeLAdapter.pagenum);
		HttpUtils.post(context,
				HttpUtils.SERVERIP + "/shundao/payrecord", params,
				new BaseJsonResponse(context,creditconsumeListView){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response)
					{
						super.onSuccess(statusCode, headers, response);
						Log.i(getRequestURI().toString(), response.toString());
						// The refresh indicator stops before parsing, so it stops even when the
						// JSON throws.
						creditconsumeListView.onRefreshComplete();
						try
						{
							if (response.getInt("code") == 0)
							{
								JSONArray array = response.getJSONArray("list");
								// totalnum is the server's count of all rows. Comparing it with
								// the rows held so far decides whether another page exists.
								consumeLAdapter.totalnum=response.getInt("totalnum");
								for (int i = 0; i < array.length(); i++)
								{
									BillVo vo = new BillVo(array.getJSONObject(i));
									consumeLAdapter.list.add(vo);
								}
								consumeLAdapter.notifyDataSetChanged();
								// For example, with totalnum 25 and pagesize 10, the first page
								// leaves 10 rows: 25 > 10, so pagenum becomes 2 and pull-up is
								// turned on. After the third page there are 25 rows, so only
								// pull-down stays on.
								if(consumeLAdapter.totalnum>consumeLAdapter.list.size())
								{
									consumeLAdapter.pagenum++;
									creditconsumeListView.setMode(Mode.BOTH);
								}else
								{
									creditconsumeListView.setMode(Mode.PULL_FROM_START);
								}
							}
							else if (response.getInt("code") == 2)
							{
								Toast.makeText(context,
										response.getString("message"), 2000)
										.show();
								LoginActivity.loginout(context);
							}
							else
							{
								ToastUtils.showToast(context,
										response.getString("message"));
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

				});
		
	}
	private void getRecords()
	{
		RequestParams params = new RequestParams();
		params.put("userid", sp.getInt("id", -1));
		params.put("pagesize", recordLAdapter.pagesize);
		params.put("isshare", 0);
		params.put("pagenum", recordLAdapter.pagenum);
		HttpUtils.post(context,
				HttpUtils.SERVERIP + "/shundao/querycredit", params,
				new BaseJsonResponse(context,creditrecordListView){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response)
					{
						super.onSuccess(statusCode, headers, response);
						Log.i(getRequestURI().toString(), response.toString());
						// Follows the same paging and pull-mode rules as getBills, but for credit
						// records and with recordLAdapter's values.
						creditrecordListView.onRefreshComplete();
						try
						{
							if (response.getInt("code") == 0)
							{
								JSONArray array = response.getJSONArray("list");
								recordLAdapter.totalnum=response.getInt("totalnum");
								for (int i = 0; i < array.length(); i++)
								{
									CreditRecordVo vo = new CreditRecordVo(array.getJSONObject(i));
									recordLAdapter.list.add(vo);
								}
								recordLAdapter.notifyDataSetChanged();
								// When a page comes back empty and totalnum is still larger,
								// pagenum still grows and pull-up stays on.
								if(recordLAdapter.totalnum>recordLAdapter.list.size())
								{
									recordLAdapter.pagenum++;
									creditrecordListView.setMode(Mode.BOTH);
								}else
								{
									creditrecordListView.setMode(Mode.PULL_FROM_START);
								}
							}
							else if (response.getInt("code") == 2)
							{
								Toast.makeText(context,
										response.getString("message"), 2000)
										.show();
								LoginActivity.loginout(context);
							}
							else
							{
								ToastUtils.showToast(context,
										response.getString("message"));
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

				});
		
	}
	/**
	 * Only the top-left button is handled here. FLAG_ACTIVITY_CLEAR_TOP returns to a MainActivity
	 * instance already in the task and removes every activity above it.
	 */
	public void do_click(View view)
	{
		Intent intent;
		switch (view.getId())
		{
		case R.id.btn_top_left:
			intent=new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}
	public void change_pager(View view)
	{
		// The tag must hold an integer page index. A tag that is not a number throws
		// NumberFormatException, and a missing tag throws NullPointerException.
		viewPager.setCurrentItem(Integer.valueOf(view.getTag().toString()));
	}
}
