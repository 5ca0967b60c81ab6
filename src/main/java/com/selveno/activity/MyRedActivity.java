/*
 * Lists the user's gift packets from the querygift endpoint in a paged pull-to-refresh list, and
 * opens unopened ones through opengift. A packet with status 0 counts as unopened. Tapping it, or
 * having it at the top of the list after any load, posts an open request. A successful reply sets
 * its status to 1 and shows the amount in the shared remind dialog. Pull-down clears the adapter
 * and starts again at page 1, while pull-up fetches the page held in adapter.pagenum.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.selveno.adapter.MyRedLAdapter;
import com.selveno.constants.ConstantValue;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.domain.MyRedVo;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ToastUtils;
import com.selveno.view.RemindDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRedActivity extends Activity {
	PullToRefreshListView pullToRefreshListView;
	MyRedLAdapter adapter;
	Context context;
	SharedPreferences sp;
	/**
	 * One dialog is reused for every opened packet. Its right button only dismisses it, and
	 * openRed refills its texts before each show.
	 */
	RemindDialog remindDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		sp=getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_myred);
		init();
	}

	private void init() {
		remindDialog=new RemindDialog(context, ConstantValue.SURE, null, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				remindDialog.dismiss();
			}});
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Both directions start enabled; after the first reply, the mode follows whether more rows
		// remain.
		pullToRefreshListView.setMode(Mode.BOTH);
		adapter = new MyRedLAdapter(context);
		pullToRefreshListView.setEmptyView(findViewById(R.id.emptyView));
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						// Reset before the request so the reply fills an empty list starting from
						// page 1.
						adapter.pagenum = 1;
						adapter.list.clear();
						adapter.notifyDataSetChanged();
						getMyReds();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						getMyReds();
					}
				});
		pullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list counts a header row before the data, so a tap on the
				// first packet arrives as position 1 and maps to index 0.
				position=position-1;
				if(adapter.list.get(position).getStatus()==0){
					openRed(position);
				}

			}
		});
		// The first page is fetched as soon as the screen is built.
		getMyReds();
	}
	
	/**
	 * Fetches the page in adapter.pagenum and appends its rows. The user id comes from
	 * preferences, and is -1 when absent.
	 */
	private void getMyReds(){
		RequestParams params=new RequestParams();
		params.put("userid", sp.getInt("id", -1));
		params.put("pagenum", adapter.pagenum);
		params.put("pagesize", adapter.pagesize);
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/querygift", params, new BaseJsonResponse(context,pullToRefreshListView){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(getRequestURI().toString(), response.toString());
				pullToRefreshListView.onRefreshComplete();
				try {
					if (response.getInt("code") == 0) {
						JSONArray ja = response.getJSONArray("list");
						adapter.totalnum=response.getInt("totalnum");
						for (int i = 0; i < ja.length(); i++) {
							adapter.list.add(new MyRedVo(ja.getJSONObject(i)));
						}
						adapter.notifyDataSetChanged();
						// Runs after every successful load, so an unopened packet at the top is
						// opened automatically; if that open fails, the next load tries it again.
						if(adapter.list.size()>0 && adapter.list.get(0).getStatus()==0){
							openRed(0);
						}
						// Example: with totalnum 12 and 10 rows loaded, pagenum moves on and
						// pull-up stays on; with 12 of 12, only pull-down is left.
						if(adapter.totalnum>adapter.list.size()){
							adapter.pagenum++;
							pullToRefreshListView.setMode(Mode.BOTH);
						}else{
							pullToRefreshListView.setMode(Mode.PULL_FROM_START);
						}
					} else if (response.getInt("code") == 2) {
						// Code 2 shows the server message and calls LoginActivity.loginout; other
						// non-zero codes only show the message.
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
	
	private void openRed(final int position){
		// The packet is held here, so a reload while the request is out cannot shift the reply
		// onto another row.
		final MyRedVo red = adapter.list.get(position);
		RequestParams params=new RequestParams();
		params.put("userid", sp.getInt("id", -1));
		params.put("gid", red.getId());
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/opengift", params, new BaseJsonResponse(context){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(getRequestURI().toString(), response.toString());
				try {
					if (response.getInt("code") == 0) {
						// Marking the packet opened locally stops the next tap or load from
						// opening it again, without needing a refetch.
						red.setStatus(1);
						adapter.notifyDataSetChanged();
						remindDialog.setRight("确定");
						remindDialog.setTitle("恭喜您!");
						// The message is built from the held packet's sender name and cost.
						remindDialog.setContent("领取到来自"+red.getFromname()+"的"+red.getCost()+"里程红包");
						remindDialog.show();
						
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

	public void do_click(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_dayred:
			Intent intent1 = new Intent(context, SignActivity.class);
			startActivity(intent1);
			break;
		case R.id.btn_sendred:
			Intent intent = new Intent(context, AwardActivity.class);
			startActivity(intent);
			break;
		}
	}
}
