/*
 * Shows a passenger's booked ride, keeps its status in step with the server, and runs the cancel
 * exchange between passenger and driver. init loads the order once by the intent's orderid and
 * fills the views. On success it starts a handler loop that fetches the status every three
 * seconds. Each fetch, and each status change the passenger sends through modify_status, ends in
 * monit_user, which maps the current status onto the two buttons and the driver-cancel dialog.
 * orderVo is null until that first load, and once the status reaches the settlement range the
 * activity opens the settlement screen and finishes.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selveno.constants.ConstantValue.OrderStatus;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.domain.CarVo;
import com.selveno.domain.OrderVo;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.PhoneUtil;
import com.selveno.utils.StringUtil;
import com.selveno.utils.ToastUtils;
import com.selveno.view.GrantDialog;
import com.selveno.view.RemindDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCarActivity extends Activity{

	/**
	 * Built only when the loaded order has a non-empty phone number, so it stays null otherwise
	 * and do_click checks it before showing.
	 */
	GrantDialog grantDialog;
	Context context;
	/**
	 * remindDialog answers a driver's cancel request; cancelDialog confirms the passenger's own
	 * request and is built without listeners, and do_click's btn_left and btn_right cases dismiss
	 * it.
	 */
	RemindDialog remindDialog,cancelDialog;
	SharedPreferences sp;
	/**
	 * Read from preferences in init; -1 when no id is stored.
	 */
	private int userid = -1; 
	Button btn_pre_up,btn_cancel;
	/**
	 * The loaded order: null until the car_orderinfo reply arrives, then updated in place by each
	 * poll and each status change.
	 */
	OrderVo orderVo;
	/**
	 * Keeps the driver-cancel dialog from reopening on every 3-second poll; modify_status clears
	 * it so a later driver request shows the dialog again.
	 */
	boolean have_show = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordercar);
        context = this;
        
        sp = getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
        
        // Left button of the driver-cancel dialog: when the driver has asked to cancel, the
        // passenger's refusal is sent as the new status. The other branches do nothing, but the
        // dialog is dismissed in every case.
        View.OnClickListener leftlistener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(orderVo.getStatus()== OrderStatus.DRIVER_REQUEST_CANCEL.ordinal()){//乘客不同意
					modify_status(OrderStatus.PASSENGER_DISAGREE_CANCEL.ordinal());
				}else if(orderVo.getStatus()== OrderStatus.DRIVER_AGREE_CANCEL.ordinal()){
					
				}else if(orderVo.getStatus()== OrderStatus.DRIVER_DISAGREE_CANCEL.ordinal()){

				}
				remindDialog.dismiss();
			}
		};
		// Right button: same status check, but sends the passenger's agreement instead.
		View.OnClickListener rightlistener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(orderVo.getStatus()== OrderStatus.DRIVER_REQUEST_CANCEL.ordinal()){//乘客同意
					modify_status(OrderStatus.PASSENGER_AGREE_CANCEL.ordinal());
				}else if(orderVo.getStatus()== OrderStatus.DRIVER_AGREE_CANCEL.ordinal()){
					
				}else if(orderVo.getStatus()== OrderStatus.DRIVER_DISAGREE_CANCEL.ordinal()){

				}
				remindDialog.dismiss();
			}
		};
		remindDialog=new RemindDialog(context, leftlistener, rightlistener);
		cancelDialog=new RemindDialog(context, null,null);
		// Runs after both dialogs exist because its async reply reaches monit_user, which uses
		// remindDialog.
		init();
	}
    @Override
    protected void onDestroy() {
    	// Drops the pending what=0 message so the self-rescheduling poll ends with the activity, and
    	// the replies still on their way, so a late order reply starts no new poll.
    	handler.removeMessages(0);
    	HttpUtils.getClient().cancelRequests(context, false);
    	super.onDestroy();
    }
	/**
	 * Fetches the order once by the intent's orderid (-1 when absent). Code 0 fills every view and
	 * starts the poll, code 2 logs the user out, and any other code shows the server message. A
	 * malformed reply is only printed; if it fails before the poll is scheduled, no poll runs.
	 */
	private void init(){
    	SharedPreferences sp = getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
	    this.userid = sp.getInt("id", -1);
		btn_pre_up = (Button) findViewById(R.id.btn_pre_up);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		
    	RequestParams rp = new RequestParams();
    	rp.put("userid", sp.getInt("id", -1));
    	rp.put("orderid", getIntent().getLongExtra("orderid", -1));
    	HttpUtils.post(context,HttpUtils.SERVERIP + "/shundao/car_orderinfo", rp,new BaseJsonResponse(context){

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {	
				super.onSuccess(statusCode, headers, response);
				
                try
                {
                	if (response.getInt("code") == 0)
					{
					    Log.i(this.getRequestURI().toString(), response.toString());
						JSONObject jo = response.getJSONObject("data");
						orderVo=  new OrderVo(jo);
						
						((TextView)findViewById(R.id.txt_username)).setText(orderVo.getDirvername());
						ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP +orderVo.getCarlogo(), ((ImageView) findViewById(R.id.img_carlogo)));
						if (orderVo.getJudgement() > 0)
						{
							((TextView) findViewById(R.id.txt_pingnum)).setText((orderVo.getJudgement()) + "搭");
						}
						else
						{
							((TextView) findViewById(R.id.txt_pingnum)).setText("");
						}
						((TextView)findViewById(R.id.txt_startaddr)).setText(orderVo.getStartaddr());
						((TextView)findViewById(R.id.txt_endaddr)).setText(orderVo.getEndaddr());
						((TextView)findViewById(R.id.txt_output)).setText(CarVo.getOutputStr(orderVo.getOutput()));
						((TextView)findViewById(R.id.txt_startdate)).setText(StringUtil.secTostr(orderVo.getDate()));
						((TextView)findViewById(R.id.txt_driverage)).setText("驾龄" + orderVo.getDriverage() + "年");
						((TextView)findViewById(R.id.txt_carnum)).setText(StringUtil.getShortCarno(orderVo.getCarnum()));
						((TextView)findViewById(R.id.txt_isverify)).setText("V" + orderVo.getStarlevel());
						
					    LinearLayout linear_startnum = (LinearLayout) findViewById(R.id.linear_starnum);
					    // Levels above 5 switch to the blue star. The first starlevel children get
					    // the selected icon and the rest the empty one, so over five stars level 3
					    // gives three filled and two empty, and level 7 gives five blue.
					    int star_icon = orderVo.getStarlevel()>5?R.drawable.icon_blue_star_comments_sel : R.drawable.icon_star_comments_sel;
				            for (int i1 = 0; i1 < linear_startnum.getChildCount(); i1++)
				            {
				                if (i1 < orderVo.getStarlevel())
				                {
				                	((ImageView)linear_startnum.getChildAt(i1)).setImageResource(star_icon);
				                }
				                else
				                {
				                	((ImageView)linear_startnum.getChildAt(i1)).setImageResource(R.drawable.icon_star_table_nor);
				                }
				            }
						
						LinearLayout linear_seatnum = (LinearLayout) findViewById(R.id.linear_seatnum);
						// Walks exactly three children of the seat row: seatnum 2 shows and checks
						// the first two and hides the third, and any seatnum of 3 or more shows
						// all three.
						for(int i =0; i<3;i++){
							if(i<orderVo.getSeatnum()){
								((CheckBox)linear_seatnum.getChildAt(i)).setChecked(true);
								linear_seatnum.getChildAt(i).setVisibility(View.VISIBLE);
							}else{
								((CheckBox)linear_seatnum.getChildAt(i)).setChecked(false);
								linear_seatnum.getChildAt(i).setVisibility(View.GONE);
							}
						}
						
						((TextView)findViewById(R.id.txt_totalnum)).setText(Html.fromHtml("共<font color='#ff9a3f'>" + orderVo.getSeatnum() + "</font>人"));
						((TextView)findViewById(R.id.txt_cost)).setText(Html.fromHtml("预计<font color='#ff9a3f'>" + orderVo.getKilometer() + "</font>公里，共<font color='#ff9a3f'>" 
								+orderVo.getRalacost() + "</font>里程/打车约<font color='#ff9a3f'>" + orderVo.getMoney() + "</font>元"));
						
						// Sets the waiting label up front; monit_user below sets the same label
						// again for this status.
						if(orderVo.getStatus()== OrderStatus.PASSENGER_REQUEST_CANCEL.ordinal()){
							btn_cancel.setText("等待对方确认取消中");
							btn_cancel.setBackgroundResource(R.color.text_grey);
			                btn_cancel.setClickable(false);
						}
						btn_cancel.setVisibility(View.VISIBLE);
						monit_user();
						
						// This is the only place the poll starts, so it runs only after a
						// successful load and orderVo is always set inside getStatus's reply.
						handler.sendEmptyMessageDelayed(0, 3000);
						
						// With no phone number no grant dialog exists, and btn_top_right does
						// nothing.
						if(orderVo.getUmobile().length()>0){
							grantDialog= new GrantDialog(context, orderVo.getUmobile());
						}
					}else if (response.getInt("code") == 2)
					{
						Toast.makeText(context, response.getString("message"), 2000).show();
						LoginActivity.loginout(context);
					}
					else
					{
						ToastUtils.showToast(context, response.getString("message"));
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			
			}

			
	});
		
	}
	// Polls the order status every 3 seconds
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each tick reschedules itself whether or not its request succeeds, so requests go out
            // every 3 seconds regardless of replies, until onDestroy removes the message.
            switch (msg.what) {
            case 0:
            	getStatus();
            	handler.sendEmptyMessageDelayed(0, 3000);
                break;
            default:
                break;
            }
        }

    };
	/**
	 * Fetches only status and updateuserid and writes them into the shared orderVo before
	 * monit_user redraws.
	 */
	private void getStatus(){
    	RequestParams rp = new RequestParams();
    	rp.put("orderid", getIntent().getLongExtra("orderid", -1));
    	HttpUtils.post(context,HttpUtils.SERVERIP + "/shundao/pollingorderstatus", rp,new BaseJsonResponse(context,false){

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {	
				super.onSuccess(statusCode, headers, response);
				
                try
                {
                	if (response.getInt("code") == 0)
					{
					    Log.i(this.getRequestURI().toString(), response.toString());
						JSONObject jo = response.getJSONObject("data");
						orderVo.setStatus(jo.getInt("status"));
						orderVo.setUpdateuserid(jo.getInt("updateuserid"));
						monit_user();
					}else if (response.getInt("code") == 2)
					{
						Toast.makeText(context, response.getString("message"), 2000).show();
						LoginActivity.loginout(context);
					}
					else
					{
						ToastUtils.showToast(context, response.getString("message"));
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			
			}

			
	});
	}
	/**
	 * Sends the passenger's chosen status with the stored user id and the loaded order's id. The
	 * status shown afterwards is whatever the server returns in data.status, not the value sent.
	 */
	private void modify_status(int status){
		RequestParams rp = new RequestParams();
    	rp.put("userid", getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE).getInt("id", -1));
    	rp.put("orderid", orderVo.getId());
    	rp.put("status", status);
		HttpUtils.post(context,HttpUtils.SERVERIP + "/shundao/modify_orderstatus", rp,new BaseJsonResponse(context){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {	
				super.onSuccess(statusCode, headers, response);
				
                try
                {
                	if (response.getInt("code") == 0)
					{
						JSONObject jo = response.getJSONObject("data");
						orderVo.setStatus(jo.getInt("status"));
						have_show = false;
						monit_user();
					}else if (response.getInt("code") == 2)
					{
						Toast.makeText(context, response.getString("message"), 2000).show();
						LoginActivity.loginout(context);
					}
					else
					{
						ToastUtils.showToast(context, response.getString("message"));
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			
			}
			
	});
		}
	/**
	 * Statuses are compared by enum ordinal, so the server's numbers must follow OrderStatus's
	 * declaration order. A status matching no branch leaves the views unchanged.
	 */
	private void monit_user(){
		if(orderVo.getStatus() == OrderStatus.IN_PROGRESS.ordinal()){
			btn_pre_up.setVisibility(View.VISIBLE);
			// date is compared with currentTimeMillis, so it is handled as epoch milliseconds;
			// 30*60*1000 is 1,800,000 ms.
			long date = Long.valueOf(orderVo.getDate());
			// Example: 45 minutes ahead gives 2,700,000 > 1,800,000, so boarding is disabled and
			// cancelling allowed. 20 minutes ahead, or exactly 30, flips both, so only one of the
			// two buttons is clickable at a time.
			if(date - System.currentTimeMillis() > 30*60*1000){
				btn_pre_up.setBackgroundResource(R.color.text_grey);
				btn_pre_up.setText("出发前30分钟可上车");
				btn_pre_up.setClickable(false);
			}else{
				btn_pre_up.setBackgroundResource(R.drawable.selector_blue_btn);
				btn_pre_up.setText("准备上车");
				btn_pre_up.setClickable(true);
			}
			
			if(date - System.currentTimeMillis() > 30*60*1000){
				btn_cancel.setBackgroundResource(R.drawable.selector_blue_btn);
				btn_cancel.setText("取消订单");
				btn_cancel.setClickable(true);
			}else{
				btn_cancel.setBackgroundResource(R.color.text_grey);
				btn_cancel.setText("取消订单");
				btn_cancel.setClickable(false);
			}
		}else if(orderVo.getStatus() == OrderStatus.PASSENGER_REQUEST_CANCEL.ordinal()){
			btn_pre_up.setVisibility(View.GONE);
			btn_cancel.setText("等待对方确认取消中");
			btn_cancel.setBackgroundResource(R.color.text_grey);
            btn_cancel.setClickable(false);
		}else if(orderVo.getStatus() == OrderStatus.DRIVER_REQUEST_CANCEL.ordinal()){
			btn_pre_up.setVisibility(View.GONE);
			// show() runs once per request, but the dialog texts are rewritten on every call.
			if(!have_show){
				remindDialog.show();
				have_show = true;
			}
			remindDialog.setContent("车主申请取消，是否同意？");
			remindDialog.setLeft("索赔(10L)");
			remindDialog.setRight("同意(退支付)");
			remindDialog.hideTitle();
			btn_cancel.setText("车主请求取消");
			btn_cancel.setBackgroundResource(R.color.text_grey);
            btn_cancel.setClickable(false);
		}
		else if(orderVo.getStatus() == OrderStatus.PASSENGER_AGREE_CANCEL.ordinal()){
			btn_pre_up.setVisibility(View.GONE);
			btn_cancel.setText("您已同意车主取消，支付已退还");
			btn_cancel.setBackgroundResource(R.color.text_grey);
            btn_cancel.setClickable(false);
		}else if(orderVo.getStatus() == OrderStatus.DRIVER_AGREE_CANCEL.ordinal()){
			btn_pre_up.setVisibility(View.GONE);
			btn_cancel.setText("车主已同意您取消，支付已退还");
			btn_cancel.setBackgroundResource(R.color.text_grey);
            btn_cancel.setClickable(false);
		}
		else if(orderVo.getStatus() == OrderStatus.PASSENGER_DISAGREE_CANCEL.ordinal()){
			btn_pre_up.setVisibility(View.GONE);
			btn_cancel.setText("您不同意车主取消，支付已退还，获赠10里程");
			btn_cancel.setBackgroundResource(R.color.text_grey);
            btn_cancel.setClickable(false);
		}else if(orderVo.getStatus() == OrderStatus.DRIVER_DISAGREE_CANCEL.ordinal()){
			btn_pre_up.setVisibility(View.GONE);
			btn_cancel.setText("车主不同意您取消，支付已退还，赔付10里程");
			btn_cancel.setBackgroundResource(R.color.text_grey);
            btn_cancel.setClickable(false);
		}else if(orderVo.getStatus() >= OrderStatus.DRIVER_FAULT.ordinal() && orderVo.getStatus() <= OrderStatus.AUTO_BALANCE.ordinal()){
        	Intent intent = new Intent(context, PersonSettlementActivity.class);
        	intent.putExtra("orderid", (long)orderVo.getId());
			startActivity(intent);
        	finish();
		}
}
    /**
     * Dispatches clicks by view id.
     */
    public void do_click(View v) {
        switch (v.getId()) {
            case R.id.btn_top_left:
                Intent intent = new Intent(context, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity in the task and
                // closes the activities above it, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
			case R.id.btn_top_right:
				if(grantDialog != null){
					grantDialog.show();
				}
				break;
			case R.id.btn_cancel:
				cancelDialog.show();
				cancelDialog.setContent("您确定取消订单？\n须经对方确认");
				cancelDialog.setRight("确定");
				cancelDialog.hideTitle();
				break;
			case R.id.btn_call_phone:
				// orderVo is null until the order loads.
				if (orderVo != null)
					PhoneUtil.call_mobile(context, orderVo.getUmobile());
				break;
			case R.id.btn_pre_up:
				// Hands the order's messageid to the map screen and closes this one.
				intent = new Intent(context, PersonJiChengMapActivity.class);
				intent.putExtra("messageid", orderVo.getMessageid());
				startActivity(intent);
				finish();
				break;
			case R.id.btn_left:
				cancelDialog.dismiss();
				break;
			case R.id.btn_right:
				cancelDialog.dismiss();
				// Asks the server for the passenger-cancel status; the poll then shows the waiting
				// label until the driver answers.
				modify_status(OrderStatus.PASSENGER_REQUEST_CANCEL.ordinal());
				break;
        }
    }
}
