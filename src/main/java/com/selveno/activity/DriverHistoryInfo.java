/*
 * Shows one trip a driver posted, loaded by the id intent extra, together with the orders placed
 * on it, and lets the driver cancel or re-post it. onCreate sets the layout and calls init, which
 * wires the pager to its adapter and starts getNews. The getNews success handler fills the header
 * views, calls getOrders, and caches route and price fields. getOrders inflates one pager page per
 * order into the views list the adapter shares and reveals matching dots. The cancel button's text
 * records the trip state, and do_click reads it to choose between posting a cancel and handing the
 * cached fields to MainActivity through its static fields.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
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

import com.selveno.adapter.DriverOrderPAdapter;
import com.selveno.constants.ConstantValue;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.domain.CarVo;
import com.selveno.domain.FindCarMessageVo;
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

public class DriverHistoryInfo extends Activity{
	Context context;
	SharedPreferences sp;
	
	//相关订单
	WrapContentViewPager orders_pager;
	DriverOrderPAdapter adapter;
	RadioGroup dots;
	/**
	 * The same list instance is handed to DriverOrderPAdapter, so pages appended here by getOrders
	 * show up once notifyDataSetChanged runs; nothing in this class removes from it.
	 */
	List<View> views = new ArrayList<View>();
	List<OrderVo> orderVo_list = new ArrayList<OrderVo>();
	
	/**
	 * Cached from the searchcarinfo reply in getNews and copied into MainActivity on re-post;
	 * until that reply is parsed they keep these defaults, e.g. one seat and zero distance.
	 */
	float peo_output = 0;
	int peo_num = 1;
	float peo_kilo = 0;
	int peo_rala = 0;
	float peo_money = 0;
	double startlatitude = 0;
	double startlongitude = 0;
	String startaddr = "";
	
	double endlatitude = 0;
	double endlongitude = 0;
	String endaddr = "";
	
	/**
	 * Area id of the trip; while it is empty, do_click refuses to re-post.
	 */
	String areaid = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		sp = getSharedPreferences("sundao_userinfo", MODE_PRIVATE);
		setContentView(R.layout.activity_driverhistoryinfo);
		
		init();
	}
	private void init(){
		orders_pager = (WrapContentViewPager) findViewById(R.id.orders_pager);
		orders_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Orders beyond the dots have none to check.
				if (position < dots.getChildCount())
					((RadioButton) dots.getChildAt(position)).setChecked(true);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// The adapter is set before any data arrives; views is still empty, so the pager starts
		// with no pages.
		adapter = new DriverOrderPAdapter(context, views);
		orders_pager.setAdapter(adapter);
		getNews();
	}
	
	View.OnClickListener orderListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the OrderVo that getOrders set on each page.
			OrderVo orderVo = (OrderVo) v.getTag();
			// These ranges compare ordinal positions of ConstantValue.OrderStatus, so they depend
			// on the enum's declaration order. Statuses from IN_PROGRESS through
			// DRIVER_DISAGREE_CANCEL, except IN_THE_CAR, open the passenger list. DRIVER_FAULT
			// through AUTO_BALANCE open settlement. Every other status opens the map.
			if(orderVo.getStatus()>=ConstantValue.OrderStatus.IN_PROGRESS.ordinal()&&orderVo.getStatus()<=ConstantValue.OrderStatus.DRIVER_DISAGREE_CANCEL.ordinal()
					&&orderVo.getStatus()!=ConstantValue.OrderStatus.IN_THE_CAR.ordinal()){
				//进行中的订单，查看上车乘客的列表
				Intent intent = new Intent(context, OrderPersonActivity.class);
				intent.putExtra("orderid", (long)orderVo.getId());
				startActivity(intent);
			}else if(orderVo.getStatus()>=ConstantValue.OrderStatus.DRIVER_FAULT.ordinal()&&orderVo.getStatus()<=ConstantValue.OrderStatus.AUTO_BALANCE.ordinal()){
				//跳去结算界面
				Intent intent = new Intent(context, DriverSettlementActivity.class);
				intent.putExtra("orderid", (long) orderVo.getId());
				startActivity(intent);
			}else{
				//其余订单点击跳去查看地图
				Intent intent = new Intent(context, DriverJiChengMapActivity.class);
				// Unlike the two branches above, the id is passed without a long cast, so the
				// extra's type follows what getId() returns; the map screen also gets the message
				// id.
				intent.putExtra("orderid", orderVo.getId());
				intent.putExtra("messageid", orderVo.getMessageid());
				startActivity(intent);
			}
		}
	};
	private void getNews(){
		RequestParams params = new RequestParams();
		// A missing id extra sends -1.
		params.put("id", getIntent().getLongExtra("id", -1));
		HttpUtils.post(context, HttpUtils.SERVERIP+"/shundao/searchcarinfo", params, new BaseJsonResponse(context){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i(getRequestURI().toString(), response.toString());
				try {
					// Code 0 carries the trip under data; code 2 shows the server message and
					// calls LoginActivity.loginout; any other code only shows the message.
					// getOrders and cancel_release use the same three-way split.
					if(response.getInt("code")==0){
						JSONObject obj = response.getJSONObject("data");
						FindCarMessageVo vo = new FindCarMessageVo(obj);
						((TextView)findViewById(R.id.txt_username)).setText(vo.getDirvername());
						
						areaid = vo.getAreaid();
						
						((TextView)findViewById(R.id.txt_judgenum)).setText(vo.getJudgenum()+"搭");
						
						((TextView)findViewById(R.id.txt_startaddr)).setText(vo.getStartaddr());
						((TextView)findViewById(R.id.txt_endaddr)).setText(vo.getEndaddr());
						((TextView)findViewById(R.id.txt_startdate)).setText(StringUtil.secTostr(vo.getDate()));
						
						((TextView)findViewById(R.id.txt_driverage)).setText("驾龄"+vo.getDriverage()+"年");
						((TextView)findViewById(R.id.txt_carnum)).setText(StringUtil.getShortCarno(vo.getCarnum()));
						((TextView)findViewById(R.id.txt_isverify)).setText("V"+obj.getString("starlevel"));
						((TextView)findViewById(R.id.txt_output)).setText(CarVo.getOutputStr(vo.getOutput()));
						ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP+vo.getCarlogo(), (ImageView)findViewById(R.id.img_carlogo));
						
						((TextView)findViewById(R.id.txt_totalnum)).setText(Html.fromHtml("共<font color='#ff9a3f'>"+vo.getTotalseats()+"</font>人"));
						// Assumes the seat row has at least three children; the first totalseats
						// of them stay visible, e.g. totalseats 2 shows children 0 and 1 and hides
						// child 2.
						LinearLayout num_layout = (LinearLayout) findViewById(R.id.linear_seatnum);
						for (int i = 0; i < 3;i ++){
							if (i<obj.getInt("totalseats")){
								num_layout.getChildAt(i).setVisibility(View.VISIBLE);
							}else{
								num_layout.getChildAt(i).setVisibility(View.GONE);
							}
						}
						
						((TextView)findViewById(R.id.txt_cost)).setText(Html.fromHtml("共<font color='#ff9a3f'>"
						+vo.getKilometer()+"</font>公里，预计收入<font color='#ff9a3f'>"+vo.getRalacost()+"</font>里程"));
						
						
						// A star level above 5 switches to the blue icon, and children whose index
						// is below the level get it, e.g. level 3 fills children 0 to 2. The rest
						// keep whatever the layout set, unlike getOrders, which resets them.
						int starResId;
						if (vo.getStarlevel() > 5){
							starResId = R.drawable.icon_blue_star_comments_sel;
						}else{
							starResId = R.drawable.icon_star_comments_sel;
						}
						LinearLayout startnumLayout = (LinearLayout) findViewById(R.id.linear_starnum);
						//如果星级大于这个位置就显示星星图片
						for(int i=0;i<startnumLayout.getChildCount();i++){
							if(i<vo.getStarlevel()){
								((ImageView)startnumLayout.getChildAt(i)).setImageResource(starResId);
							}
						}
						// Status 0 labels the button for cancelling and any other status for
						// re-posting; do_click branches on this text, so it is the only on-screen
						// record of the trip state.
						if(obj.getInt("status")==0){
							((Button)findViewById(R.id.btn_cancel_release)).setText("取消发布");
						}else{
							((Button)findViewById(R.id.btn_cancel_release)).setText("重新发布");
						}
						
						// Orders are requested before the cached fields below are assigned; if any
						// lookup below throws a JSONException, the catch leaves the remaining
						// fields at their earlier values.
						getOrders();
						
						
						peo_rala = obj.getInt("ralacost");
						peo_output = (float) obj.getDouble("output");
						peo_kilo = (float) obj.getDouble("kilometer");
						peo_num = obj.getInt("totalseats");
						peo_money = (float) obj.getDouble("money");
						startlatitude = obj.getDouble("startlatitude");
						startlongitude = obj.getDouble("startlongitude");
						startaddr = obj.getString("startaddr");
						
						endlatitude = obj.getDouble("endlatitude");
						endlongitude = obj.getDouble("endlongitude");
						endaddr = obj.getString("endaddr");
					}else if(response.getInt("code")==2){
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
	private void getOrders(){
		RequestParams params = new RequestParams();
		// The post id is sent as messageid; userid falls back to -1 when the preferences hold no
		// id.
		params.put("messageid", getIntent().getLongExtra("id", -1));
		params.put("userid", sp.getInt("id", -1));
		params.put("isdriver", 1);//1是司机发布的帖子
		HttpUtils.post(context, HttpUtils.SERVERIP+"/shundao/news_orders", params, new BaseJsonResponse(context,false){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i(getRequestURI().toString(), response.toString());
				try {
					if(response.getInt("code")==0){
						JSONArray list = response.getJSONArray("list");
						// Each order becomes one inflated page, tagged with its OrderVo and given
						// orderListener, then appended to views, which the adapter displays.
						for(int i=0;i<list.length();i++){
							View view = LayoutInflater.from(context).inflate(R.layout.item_history_order, null);
							OrderVo orderVo = new OrderVo(list.getJSONObject(i));
							view.setTag(orderVo);
							view.setOnClickListener(orderListener);
							views.add(view);
							orderVo_list.add(orderVo);
							
							// The dots group is looked up again for every order, and only as many
							// dots are revealed as it has children, e.g. with 3 dots a fourth
							// order gets a page but no dot.
							findViewById(R.id.dots).setVisibility(View.VISIBLE);
							dots = (RadioGroup) findViewById(R.id.dots);
							if(i<dots.getChildCount()){
								dots.getChildAt(i).setVisibility(View.VISIBLE);
							}
							
							ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP+orderVo.getImgurl(),
									(ImageView) view.findViewById(R.id.img_imgurl));
							((TextView)view.findViewById(R.id.txt_dirvername)).setText(orderVo.getDirvername());
							((TextView)view.findViewById(R.id.txt_startaddr)).setText(orderVo.getStartaddr());
							((TextView)view.findViewById(R.id.txt_endaddr)).setText(orderVo.getEndaddr());
							((TextView)view.findViewById(R.id.txt_date)).setText(StringUtil.secTostr(orderVo.getDate()));
							
							((TextView)view.findViewById(R.id.txt_seatnum)).setText(orderVo.getSeatnum()+"位");
							((TextView)view.findViewById(R.id.txt_pingnum)).setText(orderVo.getPingnum()+"搭");
							
							LinearLayout startnumLayout = (LinearLayout) view.findViewById(R.id.linear_startnum);
							
							((TextView)view.findViewById(R.id.txt_isdriver)).setText(orderVo.isIsdriver()?"有车":"无车");
							view.findViewById(R.id.txt_isdriver).setBackgroundResource(orderVo.isIsdriver()?R.drawable.bg_type_blue:R.drawable.bg_type_grey);
							view.findViewById(R.id.txt_isverify).setBackgroundResource(orderVo.isVerify()?R.drawable.round_dark_orange:R.drawable.round_grey);
							((TextView)view.findViewById(R.id.txt_isverify)).setText("V"+orderVo.getStarlevel());
							
							int starResId;
							// Same icon choice as in getNews, but here children at or above the
							// level are set to the empty star icon.
							if (orderVo.getStarlevel() > 5){
								starResId = R.drawable.icon_blue_star_comments_sel;
							}else{
								starResId = R.drawable.icon_star_comments_sel;
							}
							for(int j=0;j<startnumLayout.getChildCount();j++){
								if(j<orderVo.getStarlevel()){
									((ImageView)startnumLayout.getChildAt(j)).setImageResource(starResId);
								}else{
									((ImageView)startnumLayout.getChildAt(j)).setImageResource(R.drawable.icon_star_table_nor);
								}
							}
						}
						// The adapter is notified once, after all pages are added.
						adapter.notifyDataSetChanged();
					}else if(response.getInt("code")==2){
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
	public void do_click(View v){
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		// The button text set by getNews or cancel_release picks the action.
		case R.id.btn_cancel_release://重新发布 / 取消发布
			if(((Button)v).getText().toString().equals("重新发布")){
			
				// Without an area id nothing is handed over and this screen stays open.
				if(areaid.length()<=0){
					ToastUtils.showToast(context, "无法获取城市");
					break;
				}
				Intent intent = new Intent(context, MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity in the task forward and finishes the
				// activities above it, including this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// MainActivity receives the trip through static fields rather than intent extras,
				// so they must be set before startActivity; the values are whatever getNews
				// cached.
				MainActivity.re_Releasetype = 1;//重新发布
				
				MainActivity.peo_output = peo_output;
				MainActivity.peo_num = peo_num;
				MainActivity.peo_kilo = peo_kilo;
				MainActivity.peo_rala = peo_rala;
				MainActivity.peo_money = peo_money;
				MainActivity.startlatitude = startlatitude;
				MainActivity.startlongitude = startlongitude;
				MainActivity.startaddr = startaddr;
				
				MainActivity.endlatitude = endlatitude;
				MainActivity.endlongitude = endlongitude;
				MainActivity.endaddr = endaddr;
				
				// Requires MainActivity's static release_person_area view to exist; its tag
				// carries the area id and its text the name PositionActivity.getSurportName
				// returns for it.
				MainActivity.release_person_area.setTag(areaid);
				MainActivity.release_person_area.setText(PositionActivity.getSurportName(context, areaid));
				startActivity(intent);
				
			}else{
				cancel_release();
			}
			break;
		default:
			break;
		}
	}
	private void cancel_release(){
		RequestParams params = new RequestParams();
		// Same messageid and userid as getOrders.
		params.put("messageid", getIntent().getLongExtra("id", -1));
		params.put("userid", sp.getInt("id", -1));
		HttpUtils.post(context, HttpUtils.SERVERIP+"/shundao/modify_news_status", params, new BaseJsonResponse(context){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Of the three handlers in this class, only this one calls the base onSuccess
				// before its own handling.
				super.onSuccess(statusCode, headers, response);
				Log.i(getRequestURI().toString(), response.toString());
				try {
					if(response.getInt("code")==0){
						// After a successful cancel the button switches to re-post, so the next
						// tap takes the MainActivity branch.
						ToastUtils.showToast(context, "取消成功");
						((Button)findViewById(R.id.btn_cancel_release)).setText("重新发布");
					}else if(response.getInt("code")==2){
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
}
