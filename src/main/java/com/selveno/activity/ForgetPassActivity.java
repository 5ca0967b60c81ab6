/*
 * Resets a forgotten password in two steps: the user requests a verification code for a phone
 * number, then submits the phone, code, new password and confirmation to the server. Requesting a
 * code starts a countdown that `handler` drives one message per second, reading and decrementing
 * the shared `seconde` field and re-enabling the send button when it reaches zero. Server replies
 * carry a `code` field: 0 means success, 2 forces a logout through `LoginActivity.loginout`, and
 * any other value shows the server's message. Both request callbacks and `onDestroy` cancel
 * pending countdown messages so the button is not left disabled or updated late.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selveno.customer.BaseJsonResponse;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassActivity extends Activity {
    Context context;
    EditText forget_phone, forget_vcode, forget_new_pass, forget_sure_pass;
    Button btn_get_vcode;
    /**
     * Remaining countdown seconds: `getVcode` sets it to 60, each handler tick decrements it, and
     * at 0 the button is restored.
     */
    int seconde = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpass);
        context = this;
        init();
    }

    @Override
    protected void onDestroy() {
        // Drops the queued countdown tick; otherwise the self-reposting message would keep firing
        // and updating the button after the screen is gone.
        handler.removeMessages(0);
        super.onDestroy();
    }

    private void init() {
        forget_phone = (EditText) findViewById(R.id.forget_phone);
        forget_vcode = (EditText) findViewById(R.id.forget_vcode);
        forget_new_pass = (EditText) findViewById(R.id.forget_new_pass);
        forget_sure_pass = (EditText) findViewById(R.id.forget_sure_pass);
        btn_get_vcode = (Button) findViewById(R.id.btn_get_vcode);

        // A caller may pass the phone number as the "phone" extra to prefill the field.
        if (getIntent().getStringExtra("phone") != null) {
            forget_phone.setText(getIntent().getStringExtra("phone"));
        }
    }

    public void do_click(View v) {
        switch (v.getId()) {
            case R.id.btn_top_left:
                finish();
                break;
            case R.id.btn_get_vcode:
                // Spaces are stripped only for the length check, so "138 0013 8000" counts as 11
                // characters.
                if (forget_phone.getText().toString().replaceAll(" ", "").length() == 11) {
                    getVcode(forget_phone.getText().toString());
                } else {
                    ToastUtils.showToast(context, "请正确填写手机号");
                }
                break;
            case R.id.btn_verify:
                do_forget();
                break;
            default:
                break;
        }
    }

    private void do_forget() {
        // Checks run in order and only the first failure is shown: phone must be 11 characters,
        // code 6, new password 6–20, confirmation 1–20 and equal to the new password, which in
        // effect also holds it to 6–20.
        if (forget_phone.getText().toString().length() != 11) {
            ToastUtils.showToast(context, "请正确输入手机号");
        } else if (forget_vcode.getText().toString().length() != 6) {
            ToastUtils.showToast(context, "请正确输入验证码");
        } else if (forget_new_pass.getText().toString().length() < 6 || forget_new_pass.getText().toString().length() > 20) {
            ToastUtils.showToast(context, "请输入6-20位新密码");
        } else if (forget_sure_pass.getText().toString().length() <= 0 || forget_sure_pass.getText().toString().length() > 20) {
            ToastUtils.showToast(context, "请输入6-20位确认密码");
        } else if (forget_sure_pass.getText().toString().equals(forget_new_pass.getText().toString())) {
            RequestParams params = new RequestParams();
            params.put("phone", forget_phone.getText().toString());
            params.put("vcode", forget_vcode.getText().toString());
            params.put("newpassword", forget_new_pass.getText().toString());
            params.put("surepassword", forget_sure_pass.getText().toString());
            HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/forgetpassword", params,  new BaseJsonResponse(context) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // On code 0 the screen closes; the user returns to whatever started it.
                        if (response.getInt("code") == 0) {
                            Log.i("response", response.toString());
                            Toast.makeText(context, "已重置密码", 2000).show();
                            finish();
                        }else if (response.getInt("code")==2){
                            Toast.makeText(context, response.getString("message"), 2000).show();
                            LoginActivity.loginout(context);
                        } else {
                            Toast.makeText(context, response.getString("message"), 2000).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ToastUtils.showToast(context, "两次密码不同");
        }
    }

    /**
     * Each message 0 is one tick. While `seconde` > 0 it reposts itself one second later and shows
     * the decremented value; from 60, the first tick runs at once and shows 59, and the tick that
     * reaches 0 shows "0S". The next tick resets the label, clickability and blue background.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (seconde > 0 && btn_get_vcode != null) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                        seconde--;
                        btn_get_vcode.setText("重新发送(" + seconde + "S)");
                    } else {
                        if (btn_get_vcode != null) {
                            btn_get_vcode.setText("发送验证码");
                            btn_get_vcode.setClickable(true);
                            btn_get_vcode.setBackgroundResource(R.drawable.selector_blue_btn);
                        }
                    }
                    break;
            }
        }

        ;
    };

    private void getVcode(String phone) {
        // The message is only queued here and is handled after this method returns, so the first
        // tick already sees `seconde` = 60.
        handler.sendEmptyMessage(0);
        seconde = 60;
        btn_get_vcode.setText("重新发送(" + seconde + "S)");
        // The grey background and non-clickable state last until the countdown ends or the request
        // fails.
        btn_get_vcode.setBackgroundResource(R.color.text_grey);
        btn_get_vcode.setClickable(false);

        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("type", 1);
        HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/getvcode", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Code 0 lets the countdown run on. Code 2 logs out without stopping it, and
                    // any other code cancels the countdown and re-enables the button at once.
                    if (response.getInt("code") != 0) {
						if (response.getInt("code") == 2) {
							Toast.makeText(context, response.getString("message"), 2000).show();
							LoginActivity.loginout(context);
						} else {
							ToastUtils.showToast(context, response.getString("message"));
							handler.removeMessages(0);
							btn_get_vcode.setText("发送验证码");
							btn_get_vcode.setClickable(true);
							btn_get_vcode.setBackgroundResource(R.drawable.selector_blue_btn);
						}
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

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
}
