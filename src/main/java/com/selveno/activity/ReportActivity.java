/*
 * Sends a complaint about another user. The text is checked for length and posted with the current
 * user's id from the sundao_userinfo preferences and the target id from the launching intent. The
 * top-right button sends it and the top-left button closes the screen.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selveno.customer.BaseJsonResponse;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ToastUtils;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends Activity {
    Context context;
    SharedPreferences sp;
    EditText txt_report;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Holds the id saved at login; if none was stored, -1 is sent as userid.
        sp = getSharedPreferences("sundao_userinfo",Context.MODE_PRIVATE);
        setContentView(R.layout.activity_report);

        txt_report = (EditText) findViewById(R.id.txt_report);
    }

    public void do_click (View v) {
        switch (v.getId()) {
            case R.id.btn_top_left:
                finish();
                break;
            case R.id.btn_top_right:
                do_report();
                break;
            default:
                break;
        }
    }

    /**投诉
     *
     */
    private void do_report() {
        // Length counts UTF-16 chars, so 1 to 200 passes, and 200 common Chinese characters count
        // as exactly 200.
        if (txt_report.getText().toString().length() <= 0) {
            ToastUtils.showToast(context,"请输入投诉内容");
        }else if (txt_report.getText().toString().length() > 200) {
            ToastUtils.showToast(context,"内容不能超过200个字");
        }else {
            RequestParams params = new RequestParams();
            params.put("userid",sp.getInt("id",-1));
            // complainedid comes from the intent that started this activity; without that extra,
            // -1 is sent.
            params.put("complainedid",getIntent().getIntExtra("complainedid",-1));
            params.put("content",txt_report.getText().toString());
            // Code 0 only shows a toast and the screen stays open. Code 2 shows the server message
            // and calls LoginActivity.loginout; other codes show the message.
            HttpUtils.post(context,HttpUtils.SERVERIP+"/shundao/report",params, new BaseJsonResponse(context) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(getRequestURI().toString(),response.toString());
                    try {
                        if (response.getInt("code") == 0) {
                            ToastUtils.showToast(context,"投诉成功");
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
}
