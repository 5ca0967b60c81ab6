/*
 * Shows a three-page pager of driver posts, a fixed question-and-answer list and passenger posts,
 * kept in step with a radio group. Each post list loads pages from the chatlist endpoint into its
 * own ChatLAdapter. That adapter's pagenum and list are shared by the refresh listeners, the fetch
 * methods and onActivityResult: a reset sets pagenum to 1 and empties the list, then each
 * successful reply appends rows and advances pagenum while the server reports more. New posts and
 * replies open SendPostActivity for a result, and a RESULT_OK return reloads the visible list from
 * page one. The Q&A page is an accordion built from two parallel string arrays.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selveno.adapter.ChatLAdapter;
import com.selveno.adapter.ViewPagerAdapter;
import com.selveno.constants.ConstantValue;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.domain.ChatVo;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends Activity {

	Context context;
	RelativeLayout layout_mask;
	SharedPreferences sp;
	Button btn_new_post;
	RadioGroup radios;
	ViewPager viewPager;
	ViewPagerAdapter pagerAdapter;
	PullToRefreshListView driverListView, passengerListView;
	ChatLAdapter driverChatLAdapter, passengerChatLAdapter;
	/**
	 * Pages in insertion order: index 0 driver list, 1 Q&A, 2 passenger list; onActivityResult and
	 * do_click rely on these indexes.
	 */
	List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		context = this;
		// This file supplies the "isdriver" flag checked before posting.
		sp = getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not consulted, so the list reloaded is whichever page is showing on
		// return, and on the Q&A page nothing reloads.
		if (resultCode == RESULT_OK) {
			layout_mask.performClick();
			// 刷新列表
			if (viewPager.getCurrentItem() == 0) {
				// Resetting pagenum and clearing before the fetch makes the reply replace the rows
				// instead of being appended after the old ones.
				driverChatLAdapter.pagenum = 1;
				driverChatLAdapter.list.clear();
				driverChatLAdapter.notifyDataSetChanged();
				getDriverChats();
			} else if (viewPager.getCurrentItem() == 2) {
				passengerChatLAdapter.pagenum = 1;
				passengerChatLAdapter.list.clear();
				passengerChatLAdapter.notifyDataSetChanged();
				getPassengerChats();
			}
		}
	}

	private void init() {
		layout_mask = (RelativeLayout) findViewById(R.id.layout_mask);
		btn_new_post = (Button) findViewById(R.id.btn_new_post);
		radios = (RadioGroup) findViewById(R.id.radios);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		View driverView = getLayoutInflater().inflate(R.layout.layout_listview, null);
		driverListView = (PullToRefreshListView) driverView.findViewById(R.id.listview);
		driverChatLAdapter = new ChatLAdapter(context);
		driverListView.setAdapter(driverChatLAdapter);
		// Runs only after the adapter is set, since getDriverChats reads pagesize and pagenum from
		// it.
		getDriverChats();
		driverListView.setEmptyView(driverView.findViewById(R.id.emptyView));
		driverListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				driverChatLAdapter.pagenum = 1;
				driverChatLAdapter.list.clear();
				driverChatLAdapter.notifyDataSetChanged();
				// Disables pull-up during the reload so no next page is requested before the reply
				// sets the mode again.
				driverListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				getDriverChats();
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				// No change to pagenum here: the previous successful reply already advanced it to
				// the next page.
				getDriverChats();
			}
		});
		views.add(driverView);
		View viewqanda = getLayoutInflater().inflate(R.layout.layout_qanda, null);
		views.add(viewqanda);

		View passengerView = getLayoutInflater().inflate(R.layout.layout_listview, null);
		passengerListView = (PullToRefreshListView) passengerView.findViewById(R.id.listview);
		passengerListView.setEmptyView(passengerView.findViewById(R.id.emptyView));
		views.add(passengerView);
		passengerListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				passengerChatLAdapter.pagenum = 1;
				passengerChatLAdapter.list.clear();
				passengerChatLAdapter.notifyDataSetChanged();
				passengerListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				getPassengerChats();
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				getPassengerChats();
			}
		});
		// getPassengerChats must follow this assignment because it reads this adapter's pagesize
		// and pagenum.
		passengerChatLAdapter = new ChatLAdapter(context);
		passengerListView.setAdapter(passengerChatLAdapter);
		getPassengerChats();

		pagerAdapter = new ViewPagerAdapter(context, views);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Casts the group's child at the page index to RadioButton, so the group's children
			// must be RadioButtons in page order.
			@Override
			public void onPageSelected(int position) {
				((RadioButton) radios.getChildAt(position)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		LinearLayout linear_qanda = (LinearLayout) viewqanda.findViewById(R.id.linear_qanda);
		// Field initializers have already run, so questions and answers are filled here;
		// answers[i] needs at least as many answers as questions, and both hold 15.
		for (int i = 0; i < questions.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.item_qanda, null);
			// Tags the title with its whole row so show_hide_child can reach that row's child view
			// from the tapped title.
			view.findViewById(R.id.title).setTag(view);
			((TextView) view.findViewById(R.id.txt_question)).setText(questions[i]);
			((TextView) view.findViewById(R.id.txt_answer)).setText(answers[i]);
			linear_qanda.addView(view);
			// items keeps every row so hide_all can collapse them all.
			items.add(view);
		}
	}

	private void getDriverChats() {
		RequestParams params = new RequestParams();
		params.put("type", ConstantValue.DRIVERCHAT);
		params.put("pagesize", driverChatLAdapter.pagesize);
		params.put("pagenum", driverChatLAdapter.pagenum);
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/chatlist", params,
				new BaseJsonResponse(context, driverListView) {
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i(getRequestURI().toString(), response.toString());
						// Stops the pull spinner before parsing, so it ends whatever code the
						// server returns.
						driverListView.onRefreshComplete();
						try {
							if (response.getInt("code") == 0) {
								// 成功
								JSONArray array = response.getJSONArray("list");
								for (int j = 0; j < array.length(); j++) {
									ChatVo vo = new ChatVo(array.getJSONObject(j));
									driverChatLAdapter.list.add(vo);
								}
								driverChatLAdapter.notifyDataSetChanged();
								// Pull-up stays on while rows are missing, as on the other list screens.
								if (response.getInt("totalnum") > driverChatLAdapter.list.size()) {
									// Example with 10 rows per page and totalnum 25: after the
									// first reply the list holds 10, 25 > 10, pagenum goes from 1
									// to 2 and the mode becomes BOTH. After the third reply the
									// list holds 25, the test fails, and only pull-down remains.
									driverChatLAdapter.pagenum++;
									driverListView.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									driverListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							} else if (response.getInt("code") == 2) {
								// 未登录/登录状态失效，退出登录
								Toast.makeText(context, response.getString("message"), 2000).show();
								// Code 2 shows the server message and then signs out; the rows
								// already shown are left in place.
								LoginActivity.loginout(context);
							} else {
								// 失败
								ToastUtils.showToast(context, response.getString("message"));
							}
						} catch (JSONException e) {
							// A malformed reply is only printed; the refresh has already completed
							// and the mode keeps its last value.
							e.printStackTrace();
						}
					}
				});
	}

	private void getPassengerChats() {
		RequestParams params = new RequestParams();
		params.put("type", ConstantValue.PASSENGERCHAT);
		params.put("pagesize", passengerChatLAdapter.pagesize);
		params.put("pagenum", passengerChatLAdapter.pagenum);
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/chatlist", params,
				new BaseJsonResponse(context, passengerListView) {
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// Same handling as the driver reply, applied to the passenger adapter,
						// list and view.
						super.onSuccess(statusCode, headers, response);
						Log.i(getRequestURI().toString(), response.toString());
						passengerListView.onRefreshComplete();
						try {
							if (response.getInt("code") == 0) {
								// 成功
								JSONArray array = response.getJSONArray("list");
								for (int j = 0; j < array.length(); j++) {
									ChatVo vo = new ChatVo(array.getJSONObject(j));
									passengerChatLAdapter.list.add(vo);
								}
								passengerChatLAdapter.notifyDataSetChanged();
								// Pull-up stays on while rows are missing, as on the other list screens.
								if (response.getInt("totalnum") > passengerChatLAdapter.list.size()) {
									passengerChatLAdapter.pagenum++;
									passengerListView.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									passengerListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							} else if (response.getInt("code") == 2) {
								// 未登录/登录状态失效，退出登录
								Toast.makeText(context, response.getString("message"), 2000).show();
								LoginActivity.loginout(context);
							} else {
								// 失败
								ToastUtils.showToast(context, response.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Dispatches by view id for the top bar, the title, the mask, the new-post button and the
	 * per-row reply buttons.
	 */
	public void do_click(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			Intent intent = new Intent(context, MainActivity.class);
			// With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
			// finished instead of a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.btn_top_right:
			Intent deal_intent = new Intent(context, DealActivity.class);
			startActivity(deal_intent);
			break;
		case R.id.title:
			// The mask is not shown while the Q&A page is in front.
			if (viewPager.getCurrentItem() != 1)
				layout_mask.setVisibility(View.VISIBLE);
			break;
		case R.id.layout_mask:
			layout_mask.setVisibility(View.GONE);
			break;
		case R.id.btn_new_post:// 新建贴子
			Intent new_post = new Intent(context, SendPostActivity.class);
			// Page 0 maps to the driver type and any other page to the passenger type; the type is
			// also passed as the request code.
			int type = viewPager.getCurrentItem() == 0 ? ConstantValue.DRIVERCHAT : ConstantValue.PASSENGERCHAT;
			new_post.putExtra("type", type);
			// Driver posts require the stored isdriver flag; a missing flag counts as false and
			// only a toast is shown.
			if (type == ConstantValue.DRIVERCHAT && !sp.getBoolean("isdriver", false)) {
				ToastUtils.showToast(context, "您尚未认证司机，请尽快认证");
			} else {
				startActivityForResult(new_post, type);
			}
			break;
		case R.id.btn_reply:// 回复贴子
			Intent reply_post = new Intent(context, SendPostActivity.class);
			int type2 = viewPager.getCurrentItem() == 0 ? ConstantValue.DRIVERCHAT : ConstantValue.PASSENGERCHAT;
			reply_post.putExtra("type", type2);
			if (type2 == ConstantValue.DRIVERCHAT && !sp.getBoolean("isdriver", false)) {
				ToastUtils.showToast(context, "您尚未认证司机，请尽快认证");
			} else {
				// The clicked button's tag must hold a ChatVo; it is read only after the driver
				// check passes.
				ChatVo vo = (ChatVo) v.getTag();
				reply_post.putExtra("replyContent", vo.getContain());
				reply_post.putExtra("name", vo.getName());
				reply_post.putExtra("title", "回复");
				startActivityForResult(reply_post, type2);
			}
			break;
		default:
			break;
		}
	}

	public void change_pager(View v) {
		// The tag must be a decimal page index; a non-numeric tag makes Integer.valueOf throw.
		viewPager.setCurrentItem(Integer.valueOf(v.getTag().toString()));
	}

	/**
	 * Paired with answers by index: answers[i] is the text shown under questions[i].
	 */
	private String[] questions = { "顺到搭车合法吗？", "顺到搭车真的免费？", "搭车怎么结算？", "搭车安全吗？", "如何认证？", "信息可否更改？", "信息发布时效？", "可否多人合乘？", "如何识别信用等级？", "如何提高信用？", "里程能发红包吗？", "里程不足怎么办？",
			"取消订单有损失吗？", "对方爽约怎么办？", "发生纠纷怎么处理？" };
	private String[] answers = {
			"免费搭车不花钱，非营运，合法。",
			"全程免费，全年免费。免费不是无偿，虚拟交换信用里程",
			"乘客信用按计程标准自动支付给车主，参见（计程标准）。",
			"注册用户均完成手机认证；\n完成身份认证，开通抢单权限；\n升级车主，需驾照满一年并认证车牌号、发动机号；\n相对安全不等于绝对安全，用户要有自我保护意识。",
			"进入我的账户，完善个人信息、车辆信息，提交系统审核。",
			"姓名、性别、身份信息不可更改；手机号、车牌号可增改；密码、头像可修改。", "可发布3天内出行计划；行程有变，需及早取消。", "一个车主一次行程可发布3个座位;\n一个订单最多3位乘客，并按人计程。",
			"信用里程大于 30  钻\n信用里程大于120  钻钻\n信用里程大于270  钻钻钻\n信用里程大于480  钻钻钻钻\n信用里程大于750  钻钻钻钻钻\n信用里程大于1080 蓝钻钻钻钻钻",
			"1.手机验证+30;\n2.身份认证+70;\n3.完善车辆信息+100;\n4.推荐好友奖+20*N;\n5.推荐车主奖+50*N;\n6.车主前10单*奖20;\n7. 每日红包都有奖",
			"1.赚取部分，可发红包给亲友;\n2.信用部分，只能支付不能发红包。",
			"1.撒娇，向亲友索要;\n2.卖萌，让好友认证你;\n3.自立自强，开车赚里程;\n4.帮助顺到做宣传，赚里程",
			"车主单方面取消，赔10里程;\n乘客单方面取消，赔10里程。",
			"乘客爽约，赔20里程;\n车主爽约，赔20里程;\n系统惩罚，降低爽约方信用10", "搭乘双方友好协商。详见《合乘协议》" };

	List<View> items = new ArrayList<View>();

	/**
	 * v is the title, whose tag is its row. Every row is collapsed first, so at most one answer is
	 * open: tapping an open row leaves all closed, and tapping a closed row opens only that one
	 * with the up icon.
	 */
	public void show_hide_child(View v) {
		View current_child = (View) v.getTag();
		View child = current_child.findViewById(R.id.child);
		if (child.getVisibility() == View.VISIBLE) {
			hide_all();
			child.setVisibility(View.GONE);
			((ImageView) v.findViewById(R.id.img_icon)).setImageResource(R.drawable.btn_down_nor);
		} else {
			hide_all();
			child.setVisibility(View.VISIBLE);
			((ImageView) v.findViewById(R.id.img_icon)).setImageResource(R.drawable.btn_up_nor);
		}
	}

	/**
	 * Collapses every row built in init and resets each icon to the down image.
	 */
	private void hide_all() {
		for (View item : items) {
			item.findViewById(R.id.child).setVisibility(View.GONE);
			((ImageView) item.findViewById(R.id.img_icon)).setImageResource(R.drawable.btn_down_nor);
		}
	}

}
