/*
 * Displays one order for the driver and keeps its buttons in step with the order's status on the
 * server. init loads the order once by the intent's orderid and fills the views. It then starts a
 * handler loop that calls getStatus every 3 seconds until onDestroy. Each status from a poll
 * reply, or from a reply to a change sent by modify_status, is stored in orderVo and passed to
 * monit_user, which maps it to button text, clickability and the cancel dialog, or hands over to
 * the settlement screen. orderVo stays null until the first load succeeds, so every status path
 * depends on init finishing first.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selveno.constants.ConstantValue;
import com.selveno.customer.BaseJsonResponse;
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

public class OrderPersonActivity extends Activity {
    /**
     * Asks the driver to answer a passenger's cancel request; only monit_user shows it, and that
     * runs after orderVo is set, so its listeners can read orderVo.
     */
    RemindDialog remindDialog;
    /**
     * Confirms the driver's own cancel request; it is built with null listeners, and do_click
     * dismisses it for btn_left and btn_right, with btn_right also sending the request.
     */
    RemindDialog cancelDialog;
    Button btn_cancel, btn_pre_up;
    OrderVo orderVo;
    /**
     * Set once remindDialog has been shown for the current passenger-cancel status, so the
     * 3-second poll does not reopen it on every reply; modify_status clears it.
     */
    boolean have_show = false;
    /**
     * Created only when the loaded order has a non-empty umobile, so btn_top_right does nothing
     * until then.
     */
    GrantDialog grantDialog;
    Context context;
    SharedPreferences sp;
    /**
     * Read from the same preference file and key as sp in init; it stays -1 when no id is stored,
     * and modify_status sends it unchecked.
     */
    private int userid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderperson);
        context = this;
        sp = getSharedPreferences("sundao_userinfo",
                Context.MODE_PRIVATE);
        // Left button of remindDialog: only while the passenger has asked to cancel does it send
        // DRIVER_DISAGREE_CANCEL; the dialog is dismissed in every status.
        View.OnClickListener leftlistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderVo.getStatus() == ConstantValue.OrderStatus.PASSENGER_REQUEST_CANCEL.ordinal()) {
                    modify_status(ConstantValue.OrderStatus.DRIVER_DISAGREE_CANCEL.ordinal());
                } else if (orderVo.getStatus() == ConstantValue.OrderStatus.PASSENGER_AGREE_CANCEL.ordinal()) {
                } else if (orderVo.getStatus() == ConstantValue.OrderStatus.PASSENGER_DISAGREE_CANCEL.ordinal()) {
                }
                remindDialog.dismiss();
            }
        };
        // Right button: in the same status it sends DRIVER_AGREE_CANCEL instead.
        View.OnClickListener rightlistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderVo.getStatus() == ConstantValue.OrderStatus.PASSENGER_REQUEST_CANCEL.ordinal()) {
                    modify_status(ConstantValue.OrderStatus.DRIVER_AGREE_CANCEL
                            .ordinal());
                } else if (orderVo.getStatus() == ConstantValue.OrderStatus.PASSENGER_AGREE_CANCEL
                        .ordinal()) {

                } else if (orderVo.getStatus() == ConstantValue.OrderStatus.PASSENGER_DISAGREE_CANCEL
                        .ordinal()) {

                }
                remindDialog.dismiss();
            }
        };
        remindDialog = new RemindDialog(context, leftlistener, rightlistener);
        cancelDialog = new RemindDialog(context, null,
                null);
        // init runs after both dialogs exist, because its reply calls monit_user, which may show
        // remindDialog.
        init();
    }

    @Override
    protected void onDestroy() {
        // This stops the 3-second status poll. Any path that calls finish(), including settlement
        // and pickup, ends the loop here. Replies still on their way are dropped, so a late order
        // reply starts no new poll.
        handler.removeMessages(0);
        HttpUtils.getClient().cancelRequests(context, false);
        super.onDestroy();
    }

    /**
     * Message 0 drives the poll: each one fetches the status and queues the next after 3000 ms, so
     * the loop keeps itself going. init queues the first message only after the order has loaded.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getStatus();
                    handler.sendEmptyMessageDelayed(0, 3000);
                    break;
            }
        }
    };

    private void init() {
        userid = getSharedPreferences("sundao_userinfo",
                Context.MODE_PRIVATE).getInt("id", -1);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        btn_pre_up = (Button) findViewById(R.id.btn_pre_up);
        RequestParams params = new RequestParams();
        // Missing values are not rejected here: the user id and the orderid extra both default to
        // -1 and are sent as they are.
        params.put("userid", sp.getInt("id", -1));
        params.put("orderid", getIntent().getLongExtra("orderid", -1));
        HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/person_orderinfo",
                params, new BaseJsonResponse(context) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // Code 0 carries the order under data. Code 2 shows the server message
                            // and calls LoginActivity.loginout. Any other code only shows the
                            // message, so the poll never starts. getStatus and modify_status
                            // branch on the code the same way.
                            if (response.getInt("code") == 0) {
                                Log.i(getRequestURI().toString(), response.toString());
                                JSONObject data = response.getJSONObject("data");
                                // From here on orderVo is non-null, which getStatus,
                                // modify_status, monit_user and most cases of do_click depend on.
                                orderVo = new OrderVo(data);
                                ((TextView) findViewById(R.id.txt_username))
                                        .setText(orderVo.getDirvername());
                                ((TextView) findViewById(R.id.txt_isdriver))
                                        .setText(orderVo.isIsdriver() ? "有车" : "无车");
                                findViewById(R.id.txt_isdriver)
                                        .setBackgroundResource(
                                                orderVo.isIsdriver() ? R.drawable.bg_type_blue
                                                        : R.drawable.bg_type_grey);
                                ImageLoader.getInstance().displayImage(
                                        HttpUtils.SERVERIP + orderVo.getImgurl(),
                                        (ImageView) findViewById(R.id.img_imgurl)
                                );
                                ((TextView) findViewById(R.id.txt_pingnum))
                                        .setText(orderVo.getPingnum() + "搭");

                                /**
                                 * 出发点
                                 */
                                ((TextView) findViewById(R.id.txt_startaddr))
                                        .setText(orderVo.getStartaddr());
                                /**
                                 * 终点
                                 */
                                ((TextView) findViewById(R.id.txt_endaddr)).setText(orderVo.getEndaddr());

                                /**
                                 * 时间
                                 */
                                ((TextView) findViewById(R.id.txt_startdate)).setText(StringUtil
                                        .secTostr(orderVo.getDate()));

                                /**
                                 * V
                                 */
                                findViewById(R.id.txt_isverify)
                                        .setBackgroundResource(
                                                orderVo.isVerify() ? R.drawable.round_dark_orange : R.drawable.round_grey);
                                ((TextView) findViewById(R.id.txt_isverify))
                                        .setText("V" + orderVo.getStarlevel());

                                /**
                                 * 乘车人
                                 */
                                ((TextView) findViewById(R.id.txt_seatnum)).setText(Html.fromHtml("共<font color='#ff9a3f'>"
                                        + orderVo.getSeatnum() + "</font>人乘车"));
                                /**
                                 * 拼车人数
                                 */
                                ((TextView) findViewById(R.id.txt_totalnum))
                                        .setText(Html.fromHtml("共<font color='#ff9a3f'>"
                                                + orderVo.getSeatnum() + "</font>人"));
                                /**
                                 * 花费
                                 */
                                ((TextView) findViewById(R.id.txt_cost)).setText(Html
                                        .fromHtml("共<font color='#ff9a3f'>"
                                                + orderVo.getKilometer()
                                                + "</font>公里，预计收入<font color='#ff9a3f'>"
                                                + orderVo.getRalacost()
                                                + "</font>里程"));
                                // Star row: a level above 5 switches to the blue icon, and each
                                // child whose index is below the level is filled. With five
                                // children, level 3 fills indices 0 to 2 and leaves 3 and 4 empty,
                                // while level 7 fills all five in blue.
                                LinearLayout linear_startnum = (LinearLayout) findViewById(R.id.linear_starnum);
                                int star_icon;
                                if(orderVo.getStarlevel()>5){
                                    star_icon = R.drawable.icon_blue_star_comments_sel;
                                }else {
                                    star_icon = R.drawable.icon_star_comments_sel;
                                }
                                for (int i = 0; i < linear_startnum.getChildCount(); i++) {
                                    if(i<orderVo.getStarlevel()){
                                        ((ImageView) linear_startnum.getChildAt(i)).setImageResource(star_icon);
                                    }else{
                                        ((ImageView) linear_startnum.getChildAt(i)).setImageResource(R.drawable.icon_star_table_nor);
                                    }
                                }

                                // The cancel button becomes visible only after the load.
                                // monit_user sets its text and clickability from the status before
                                // the first poll is queued.
                                btn_cancel.setVisibility(View.VISIBLE);
                                monit_user();
                                handler.sendEmptyMessageDelayed(0, 3000);

                                // An empty umobile leaves grantDialog null, which do_click checks.
                                if (orderVo.getUmobile().length() > 0) {
                                    grantDialog = new GrantDialog(context, orderVo.getUmobile());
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

                }
        );
    }

    private void getStatus() {
        RequestParams params = new RequestParams();
        // Only the order id is sent, unlike the initial load, which also sends the user id.
        params.put("orderid", getIntent().getLongExtra("orderid", -1));
        HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/pollingorderstatus",
                params, new BaseJsonResponse(context, false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (response.getInt("code") == 0) {
                                Log.i(getRequestURI().toString(), response.toString());
                                JSONObject data = response.getJSONObject("data");
                                // Only the status is refreshed; all other order fields keep the
                                // values loaded in init.
                                orderVo.setStatus(data.getInt("status"));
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

                }
        );
    }

    private void modify_status(final int status) {
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("orderid", orderVo.getId());
        params.put("status", status);
        Log.i("params", params.toString());
        HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/modify_orderstatus",
                params, new BaseJsonResponse(context) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (response.getInt("code") == 0) {
                                JSONObject data = response.getJSONObject("data");
                                // The screen follows the status returned by the server, not the
                                // requested one; on a non-zero code the stored status is left
                                // unchanged.
                                orderVo.setStatus(data.getInt("status"));
                                // Clearing the flag lets remindDialog open again if the status
                                // later comes back to a passenger cancel request.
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

                }
        );
    }

    private void monit_user() {
        // Statuses that match no branch leave both buttons as they were. Because the poll calls
        // this every 3 seconds, each branch must be safe to repeat.
        if (orderVo.getStatus() == ConstantValue.OrderStatus.IN_PROGRESS
                .ordinal()) {
            btn_pre_up.setVisibility(View.VISIBLE);
            // The threshold 1000*60*30 = 1,800,000 is compared with System.currentTimeMillis, so
            // the date is treated as epoch milliseconds. With the start 40 minutes away the gap is
            // 2,400,000, so pickup is disabled and cancel is enabled. At 20 minutes the gap is
            // 1,200,000, and the two swap. A start already past gives a negative gap and behaves
            // like the 20-minute case.
            long date = Long.valueOf(orderVo.getDate());
            if (date - System.currentTimeMillis() > 1000 * 60 * 30) {
                btn_pre_up.setBackgroundResource(R.color.text_grey);
                btn_pre_up.setText("出发前30分钟可接驾");
                btn_pre_up.setClickable(false);
            } else {
                btn_pre_up.setBackgroundResource(R.drawable.selector_blue_btn);
                btn_pre_up.setText("准备接驾");
                btn_pre_up.setClickable(true);
            }

            if (date - System.currentTimeMillis() > 1000 * 60 * 30) {
                btn_cancel.setBackgroundResource(R.drawable.selector_blue_btn);
                btn_cancel.setText("取消订单");
                btn_cancel.setClickable(true);
            } else {
                btn_cancel.setBackgroundResource(R.color.text_grey);
                btn_cancel.setText("取消订单");
                btn_cancel.setClickable(false);
            }
        } else if (orderVo.getStatus() == ConstantValue.OrderStatus.DRIVER_REQUEST_CANCEL
                .ordinal()) {
            btn_pre_up.setVisibility(View.GONE);
            btn_cancel.setText("等待对方确认取消中");
            btn_cancel.setBackgroundResource(R.color.text_grey);
            btn_cancel.setClickable(false);
        } else if (orderVo.getStatus() == ConstantValue.OrderStatus.PASSENGER_REQUEST_CANCEL
                .ordinal()) {
            btn_pre_up.setVisibility(View.GONE);
            // The flag stops the dialog from being shown again on every poll while the status
            // stays the same, but the texts are set again each time.
            if (!have_show) {
                remindDialog.show();
                have_show = true;
            }
            remindDialog.setContent("乘客申请取消，是否同意？");
            remindDialog.setLeft("索赔(10L)");
            remindDialog.setRight("同意");
            remindDialog.hideTitle();
            btn_cancel.setText("乘客申请取消");
            btn_cancel.setBackgroundResource(R.color.text_grey);
            btn_cancel.setClickable(false);
        } else if (orderVo.getStatus() == ConstantValue.OrderStatus.DRIVER_AGREE_CANCEL
                .ordinal()) {
            btn_pre_up.setVisibility(View.GONE);
            btn_cancel.setText("您已同意乘客取消");
            btn_cancel.setBackgroundResource(R.color.text_grey);
            btn_cancel.setClickable(false);
        } else if (orderVo.getStatus() == ConstantValue.OrderStatus.PASSENGER_AGREE_CANCEL
                .ordinal()) {
            btn_pre_up.setVisibility(View.GONE);
            btn_cancel.setText("乘客同意您取消");
            btn_cancel.setBackgroundResource(R.color.text_grey);
            btn_cancel.setClickable(false);
        } else if (orderVo.getStatus() == ConstantValue.OrderStatus.DRIVER_DISAGREE_CANCEL
                .ordinal()) {
            btn_pre_up.setVisibility(View.GONE);
            btn_cancel.setText("您不同意乘客取消，获赔10里程");
            btn_cancel.setBackgroundResource(R.color.text_grey);
            btn_cancel.setClickable(false);
        } else if (orderVo.getStatus() == ConstantValue.OrderStatus.PASSENGER_DISAGREE_CANCEL
                .ordinal()) {
            btn_pre_up.setVisibility(View.GONE);
            btn_cancel.setText("乘客不同意您取消，已赔付10里程");
            btn_cancel.setBackgroundResource(R.color.text_grey);
            btn_cancel.setClickable(false);
        } else if (orderVo.getStatus() >= ConstantValue.OrderStatus.DRIVER_FAULT
                .ordinal()
                && orderVo.getStatus() <= ConstantValue.OrderStatus.AUTO_BALANCE
                .ordinal()) {
            Intent passenger_settlement = new Intent(context,
                    DriverSettlementActivity.class);
            passenger_settlement.putExtra("orderid", (long) orderVo.getId());
            startActivity(passenger_settlement);
            finish();
        }
    }

    /**
     * Dispatches clicks by view id; ids not listed here are ignored.
     */
    public void do_click(View v) {
        switch (v.getId()) {
            case R.id.btn_top_left:
                finish();
                break;
            case R.id.btn_top_right:
                if (grantDialog != null) {
                    grantDialog.show();
                }
                break;
            case R.id.btn_cancel:
                // The dialog is shown first and then filled, the same order monit_user uses for
                // remindDialog; only the right button's text is changed.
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
            // monit_user makes this button clickable only while the order is IN_PROGRESS and the
            // start is within 30 minutes. This case reads orderVo without a null check and depends
            // on that.
            case R.id.btn_pre_up:
                Intent linepay = new Intent(context,
                        DriverJiChengMapActivity.class);
                linepay.putExtra("orderid", orderVo.getId());
                linepay.putExtra("messageid", orderVo.getMessageid());
                startActivity(linepay);
                // Leaving here also stops the status poll through onDestroy.
                finish();
                break;
            case R.id.btn_left:
                cancelDialog.dismiss();
                break;
            case R.id.btn_right:
                cancelDialog.dismiss();
                // The result is applied from the server's response.
                modify_status(ConstantValue.OrderStatus.DRIVER_REQUEST_CANCEL.ordinal());
                break;
        }
    }

}
