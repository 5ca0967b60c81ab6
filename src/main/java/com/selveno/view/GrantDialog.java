/*
 * Dialog for sending a gift of mileage to another user, identified by phone number. Each time it
 * is shown, it posts the user id stored in shared preferences to the account endpoint and displays
 * the current balance. The right button checks the typed amount and posts it, with the phone
 * number, to the gift endpoint. Both replies carry a code where 0 means success; any other code
 * has its message shown as a toast. The preferences are loaded in onCreate, so both requests rely
 * on onCreate having run first.
 */
package com.selveno.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selveno.customer.BaseJsonResponse;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ToastUtils;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GrantDialog extends Dialog implements android.view.View.OnClickListener {
    Context context;
    SharedPreferences sp;
    EditText txt_rala;
    TextView txt_totalrala;
    /**
     * Must be non-null, because do_grant calls replaceAll on it; a blank value stops the gift with
     * a toast.
     */
    String phone = "";

    public GrantDialog(Context context, String phone) {
        super(context, R.style.mydialog);
        this.context = context;
        this.phone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_grant);
        sp = context.getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
        txt_rala = (EditText) this.findViewById(R.id.txt_rala);
        txt_totalrala = (TextView) this.findViewById(R.id.txt_totalrala);
        this.findViewById(R.id.btn_left).setOnClickListener(this);
        this.findViewById(R.id.btn_right).setOnClickListener(this);
        // The balance is fetched again on every show, so reopening the dialog refreshes it.
        this.setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                getAccount();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            this.dismiss();
        } else if (v.getId() == R.id.btn_right) {
            do_grant();
        }
    }

    /**
     * Lets one instance be reused for another recipient; the next confirm sends the new number.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    private void do_grant() {
        // Spaces are stripped before each check, so "  " counts as empty and " 5 " is read as 5.
        if (phone.replaceAll(" ", "").length() <= 0) {
            ToastUtils.showToast(context, "无法获取对方手机号");
        } else if (txt_rala.getText().toString().replaceAll(" ", "").length() <= 0) {
            ToastUtils.showToast(context, "请输入里程数");
        } else if (Integer.valueOf(txt_rala.getText().toString().replaceAll(" ", "")) < 1) {
            ToastUtils.showToast(context, "最低1里程");
        } else {
            RequestParams params = new RequestParams();
            // The stored user id goes out as sid; -1 is sent when no id has been saved.
            params.put("sid", sp.getInt("id", -1));
            params.put("phone", phone);// 手机号
            params.put("cost", txt_rala.getText().toString().replaceAll(" ", ""));// 费用
            params.put("type", 0);
            HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/sendgift", params,
                    new BaseJsonResponse(context, false) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.i(getRequestURI().toString(), response.toString());
                            try {
                                // On success the amount field is cleared before dismissing, so the
                                // next opening starts empty.
                                if (response.getInt("code") == 0) {
                                    ToastUtils.showToast(GrantDialog.this.context, "打赏成功");
                                    txt_rala.setText("");
                                    GrantDialog.this.dismiss();
                                } else {
                                    ToastUtils.showToast(GrantDialog.this.context, response.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    private void getAccount() {
        RequestParams params = new RequestParams();
        // Uses the same stored id that do_grant sends as sid.
        params.put("userid", sp.getInt("id", -1));
        HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/getaccount", params,
                new BaseJsonResponse(context, false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i(getRequestURI().toString(), response.toString());
                        try {
                            if (response.getInt("code") == 0) {
                                JSONObject data = response.getJSONObject("data");
                                // The balance is read from data.shareddraft and wrapped in fixed
                                // text; for example, 12 becomes 现有12里程.
                                txt_totalrala.setText("现有" + data.getString("shareddraft")
                                        + "里程");
                            } else {
                                ToastUtils.showToast(GrantDialog.this.context, response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }
}
