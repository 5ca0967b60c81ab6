/*
 * Runs sign-up for a phone number as a chain of server calls: a verification code is requested
 * while a countdown runs on the button, the code is checked, then the account is registered and
 * logged in at once. do_click dispatches the layout's clicks, and each step's success callback
 * starts the next one. So do_regist runs only after testvcode answers with code 0, and do_login
 * only after regist does. The countdown shares the seconde field and the handler between getVcode,
 * the handler itself and onDestroy. Login results are written to the sundao_userinfo preferences,
 * which ReportActivity also reads.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.selveno.customer.BaseJsonResponse;
import com.selveno.shundao.R;
import com.selveno.utils.AddAliasTask;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ToastUtils;
import com.selveno.view.RegistDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends Activity {

    CheckBox checkbox_readme;
    Context context;
    RegistDialog remindDialog;
    Button btn_get_vcode;
    EditText txt_phonenum,txt_vcode,txt_password;
    /**
     * Seconds left before a new code can be requested; getVcode sets it to 60, each handler tick
     * decrements it, and a tick that finds 0 restores the button.
     */
    int seconde = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        context = this;
        init();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick, so the handler stops touching the button once the
        // activity is destroyed.
        handler.removeMessages(0);
        super.onDestroy();
    }

    public void init () {
        //获取控件
        btn_get_vcode = (Button) findViewById(R.id.btn_get_vcode);
        checkbox_readme = (CheckBox) findViewById(R.id.checkbox_readme);
        txt_phonenum = (EditText) findViewById(R.id.txt_phonenum);
        txt_vcode = (EditText) findViewById(R.id.txt_vcode);
        txt_password = (EditText) findViewById(R.id.txt_password);
        // The dialog is built once here and shown by do_regist after a successful registration.
        // Its first listener returns to MainActivity and its second opens IdentifyTabActivity.
        remindDialog = new RegistDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindDialog.dismiss();
                Intent intent = new Intent(context,MainActivity.class);
                // If MainActivity is already in the task, the activities above it, this one
                // included, are finished instead of a new copy being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindDialog.dismiss();
                Intent intent = new Intent(context,IdentifyTabActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Click handler dispatched by view id; an id not listed falls to default and does nothing.
     */
    public void do_click (View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_top_left:
                finish();
                break;
            case R.id.btn_get_vcode:
                // Spaces are stripped only for this length test, so a number typed with spaces
                // still counts as 11 characters; getVcode receives the raw text, spaces included.
                if (txt_phonenum.getText().toString().replaceAll(" ", "").length() != 11) {
                    ToastUtils.showToast(context,"请正确填写手机号");
                    return;
                }
                getVcode(txt_phonenum.getText().toString());
                break;
            case R.id.btn_verify:
                if (txt_phonenum.getText().toString().replaceAll(" ", "").length() != 11) {
                    ToastUtils.showToast(context,"请正确填写手机号");
                    return;
                }
                // Only non-emptiness is checked after removing spaces; the value sent is the
                // untrimmed text.
                if (txt_vcode.getText().toString().replaceAll(" ","").length() <= 0) {
                    ToastUtils.showToast(context,"请输入验证码");
                    return;
                }
                // The terms checkbox must be ticked before anything is sent.
                if (!checkbox_readme.isChecked()) {
                    ToastUtils.showToast(context,"请先阅读条款");
                    return;
                }
                RequestParams params = new RequestParams();
                params.put("vcode",txt_vcode.getText().toString());
                params.put("phone",txt_phonenum.getText().toString());
                // The server checks the code against this phone. Only code 0 continues into
                // do_regist; any other code shows the server's message and stops.
                HttpUtils.post(context,HttpUtils.SERVERIP+"/shundao/testvcode",params,new BaseJsonResponse(context){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i(getRequestURI().toString(),response.toString());
                        try {
                            if (response.getInt("code") == 0) {
                                do_regist();
                            }else {
                                ToastUtils.showToast(context,response.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A response lacking code or message ends here with a stack trace and
                            // no toast.
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.checkbox_readme:
                if (checkbox_readme.isChecked()) {

                }
                break;
            case R.id.btn_contract_two:
                // Both contract buttons reuse WebViewActivity, passing a title and a local asset
                // page as extras.
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title","顺到《搭车条款》");
                intent.putExtra("url","file:///android_asset/contract_two.htm");
                startActivity(intent);
                break;
            case R.id.btn_contract_one:
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "顺到《合乘协议》");
                intent.putExtra("url", "file:///android_asset/contract_one.htm");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**获取验证码
     *
     * @param phone
     */
    private void getVcode(String phone) {

        //发送验证码倒计时
        handler.sendEmptyMessage(0);
        // The tick queued above runs only after this method returns on the main thread, so it
        // already sees 60. It schedules the next tick and shows 59, and the ticks continue once
        // per second until one finds 0.
        seconde = 60;
        btn_get_vcode.setText("重新发送("+seconde+"S)");
        btn_get_vcode.setBackgroundResource(R.color.text_grey);
        // The countdown greys the button and makes it unclickable. Every path that ends the
        // countdown restores the text, clickability and blue selector background together.
        btn_get_vcode.setClickable(false);

        RequestParams params = new RequestParams();
        params.put("phone",phone);
        params.put("type",0);
        // A plain JsonHttpResponseHandler is used, so failures are handled here to cancel the
        // countdown and re-enable the button.
        HttpUtils.post(context,HttpUtils.SERVERIP+"/shundao/getvcode",params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getInt("code") == 0) {
                        ToastUtils.showToast(context,"发送验证码成功");
                    }else {
                        ToastUtils.showToast(context,response.getString("message"));
                        // A rejected request cancels the pending tick so the button is usable at
                        // once; seconde is left as is and is reset to 60 by the next getVcode.
                        handler.removeMessages(0);
                        btn_get_vcode.setText("发送验证码");
                        btn_get_vcode.setClickable(true);
                        btn_get_vcode.setBackgroundResource(R.drawable.selector_blue_btn);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This JSON-body failure overload and the string-body one below do the same reset, so
            // the button comes back whichever body the failed response carries.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtils.showToast(context, HttpUtils.net_error);
                handler.removeMessages(0);
                btn_get_vcode.setText("发送验证码");
                btn_get_vcode.setClickable(true);
                btn_get_vcode.setBackgroundResource(R.drawable.selector_blue_btn);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtils.showToast(context, HttpUtils.net_error);
                handler.removeMessages(0);
                btn_get_vcode.setText("发送验证码");
                btn_get_vcode.setClickable(true);
                btn_get_vcode.setBackgroundResource(R.drawable.selector_blue_btn);
            }
        });
    }

    /**
     * Drives the countdown for message 0: each tick reposts itself one second later and shows the
     * decremented value, until seconde reaches 0 or the button is null.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Returning without reposting ends the loop; the button is reset only when it
                    // exists.
                    if (seconde <= 0 || btn_get_vcode == null) {
                        if (btn_get_vcode != null) {
                            btn_get_vcode.setText("发送验证码");
                            btn_get_vcode.setClickable(true);
                            btn_get_vcode.setBackgroundResource(R.drawable.selector_blue_btn);
                        }
                        return ;
                    }
                    handler.sendEmptyMessageDelayed(0,1000);
                    // Pre-decrement: at seconde 1 the text reads 0S, and the following tick finds
                    // 0 and restores the button, so a run started at 60 shows 59 down to 0.
                    btn_get_vcode.setText("重新发送("+(--seconde)+"S)");
                    break;
            }
        }
    };

    private void do_regist() {
        // Only the lower bound of 6 characters is checked; longer passwords are sent as entered.
        if (txt_password.getText().toString().length() < 6) {
            ToastUtils.showToast(context,"请输入6-20位密码");
        }else {
            RequestParams params = new RequestParams();
            params.put("umobile",txt_phonenum.getText().toString());
            params.put("password",txt_password.getText().toString());
            // On code 0 the dialog is shown with the returned usernum, and do_login runs with the
            // same phone and password. Code 2 shows the message and calls LoginActivity.loginout;
            // other codes only show the message.
            HttpUtils.post(context,HttpUtils.SERVERIP+"/shundao/regist",params,new BaseJsonResponse(context){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        Log.i(getRequestURI().toString(),response.toString());
                        if (response.getInt("code") == 0) {
                            remindDialog.show();
                            remindDialog.setUserNum(response.getJSONObject("data").getString("usernum"));
                            do_login();
                        }else if(response.getInt("code")==2){
                            Toast.makeText(context,response.getString("message"),2000).show();
                            LoginActivity.loginout(context);
                        }else {
                            ToastUtils.showToast(context,response.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //登录操作
    private void do_login() {
        // The login endpoint takes the number under the key phone, whereas regist used umobile.
        RequestParams params = new RequestParams();
        params.put("phone",txt_phonenum.getText().toString());
        params.put("password",txt_password.getText().toString());
        HttpUtils.post(context,HttpUtils.SERVERIP+"/shundao/login",params,new BaseJsonResponse(context){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 0) {
                        // Every key read here is required except name, surname, headurl and sex,
                        // which become empty strings when null. A missing key throws JSONException
                        // before commit is reached, so nothing is saved.
                        JSONObject data = response.getJSONObject("data");
                        //保存注册信息到shared中
                        getSharedPreferences("sundao_userinfo",Context.MODE_PRIVATE).edit()
                                .putInt("id",data.getInt("id"))
                                .putString("phone",txt_phonenum.getText().toString())
                                .putString("password",txt_password.getText().toString())
                                .putInt("judgenum", data.getInt("judgenum"))
                                .putInt("startnum", data.getInt("startnum"))
                                .putBoolean("isuser",data.getBoolean("isuser"))
                                .putBoolean("isdriver",data.getBoolean("isdriver"))
                                .putString("name", data.isNull("name")?"":data.getString("name"))
                                .putString("surname", data.isNull("surname")?"":data.getString("surname"))
                                .putString("headurl", data.isNull("headurl")?"":data.getString("headurl"))
                                .putInt("starlevel", data.getInt("starlevel"))
                                .putString("sex", data.isNull("sex")?"":data.getString("sex"))
                                .putString("token",data.getString("token"))
                                .putInt("carrytimes",data.getInt("carrytimes"))
                                .putInt("ridetimes",data.getInt("ridetimes"))
                                .putInt("returntimes",data.getInt("returntimes"))
                                .commit();
                        // Push setup happens only when MainActivity's static push agent exists;
                        // the phone number is then added as an alias of type phone.
                        if (MainActivity.mPushAgent != null) {
                            MainActivity.mPushAgent.enable();
                            new AddAliasTask(MainActivity.mPushAgent, txt_phonenum.getText().toString(), "phone").execute();
                        }
                    }else if(response.getInt("code")==2){
                        Toast.makeText(context,response.getString("message"),2000).show();
                        LoginActivity.loginout(context);
                    }else {
                        ToastUtils.showToast(context,response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
