/*
 * Runs the app's start-up sequence: it shows guide pages on first launch, or a welcome image
 * otherwise, then chains a version check, a car-brand data refresh and an automatic login before
 * opening MainActivity. On first launch the chain waits for the enter button on the last guide
 * page; otherwise it starts right away from onCreate. Each step calls the next from its success
 * branch (getVersion, then checkCar, then auto_login, then the delayed handler message). Any step
 * can stop the chain by showing remindDialog, whose right button restarts it from getVersion. The
 * "sundao_userinfo" preferences hold the first-launch flag, the stored car-data timestamp and the
 * saved account.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.selveno.constants.ConstantValue;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.db.DBManager;
import com.selveno.domain.CarBrandVo;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ToastUtils;
import com.selveno.view.RemindDialog;
import com.selveno.view.UpdateDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends Activity {

    Context context;

    /**
     * Guide images for first launch; one pager page is built per entry, and then the inflated
     * enter page is added after them.
     */
    int[] imgids = {R.drawable.bg_guide_01, R.drawable.bg_guide_02};
    List<View> views = new ArrayList<>();
    ViewPager launcherPager;
    RadioGroup dots;

    SharedPreferences sp;
    UpdateDialog updateDialog;
    RemindDialog remindDialog;

    /**
     * Receives the single delayed message 0 that ends the start-up chain, so the launcher is
     * closed only after every network step has succeeded or been skipped.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent it = new Intent(context, MainActivity.class);
            startActivity(it);
            // The first-launch flag is cleared only here. If the user leaves before reaching
            // MainActivity, the guide pages show again on the next launch.
            getSharedPreferences("sundao_userinfo", MODE_PRIVATE).edit().putBoolean("firstin", false).commit();
            finish();
        }
    };
    /**
     * Start of the launcher screen, used to keep the screen up for at least 2000 ms before moving
     * on.
     */
    long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        sp = getSharedPreferences("sundao_userinfo", MODE_PRIVATE);
        launcherPager = (ViewPager) findViewById(R.id.laucher_pager);
        dots = (RadioGroup) findViewById(R.id.dots);
        // The left button closes the launcher and the right button retries the whole chain.
        // Network steps that fail show this dialog.
        remindDialog = new RemindDialog(context, ConstantValue.CANCEL_SURE, new OnClickListener() {
            @Override
            public void onClick(View v) {
                remindDialog.dismiss();
                finish();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                remindDialog.dismiss();
                getVersion();
            }
        });
        remindDialog.setContent("网络错误");
        remindDialog.setLeft("关闭");
        remindDialog.setRight("重试");
        // On first launch the pages are the guide images plus the enter page. Otherwise there is a
        // single welcome image.
        if (getSharedPreferences("sundao_userinfo", MODE_PRIVATE).getBoolean("firstin", true)) {
            for (int i = 0; i < imgids.length; i++) {
                ImageView img = new ImageView(context);
                img.setImageResource(imgids[i]);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                views.add(img);
            }
            views.add(getLayoutInflater().inflate(R.layout.layout_launcher, null));
        } else {
            ImageView img = new ImageView(context);
            img.setImageResource(R.drawable.bg_welcome);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            views.add(img);
        }
        // The dots are only useful when there is more than one page, so with the single welcome
        // image they stay in their layout state.
        if (views.size() > 1) {
            dots.setVisibility(View.VISIBLE);
        }
        launcherPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a pager with more pages than dot buttons. A page with no matching
                // dot leaves the selection unchanged.
                if (position < dots.getChildCount()) {
                    RadioButton rb = (RadioButton) dots.getChildAt(position);
                    rb.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // On first launch the version check waits for btn_enter on the last page (see do_click).
        // Otherwise it starts immediately.
        if (getSharedPreferences("sundao_userinfo", MODE_PRIVATE).getBoolean("firstin", true)) {
            views.get(views.size() - 1).findViewById(R.id.btn_enter).setVisibility(View.VISIBLE);
        } else {
            getVersion();
        }
        launcherPager.setAdapter(new PAdapter());
        // Set at the end of onCreate, so the 2000 ms minimum counts from when the pages are ready.
        startTime = System.currentTimeMillis();
    }

    /**
     * Posts to the version endpoint and picks one of three paths. A forced update blocks the app,
     * an optional update lets the user defer, and no update continues straight to checkCar with
     * the server's data timestamp.
     */
    private void getVersion() {
        HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/version", null, new BaseJsonResponse(context, remindDialog) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(getRequestURI().toString(), response.toString());
                try {
                    if (response.getInt("code") == 0) {
                        final JSONObject data = response.getJSONObject("data");
                        // Forced when the server's minimum Android version is greater than the
                        // running version. For example, limit "2.1" against VERSION "2.0.9"
                        // compares 1 > 0 at the second part and forces the update.
                        if (isBig(data.getString("androidlimitversion"), HttpUtils.VERSION)) {//强制升级
                            Log.i("---", "强制更新");
                            String path = data.getString("androidurl");
                            View.OnClickListener cl_cancel = new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateDialog.dismiss();
                                    finish();
                                }
                            };
                            updateDialog = new UpdateDialog(context, path, cl_cancel, data.getString("description"));
                            // The dialog cannot be dismissed with back, and its cancel listener
                            // finishes the activity, so a forced update never lets the chain
                            // continue.
                            updateDialog.setCancelable(false);
                            updateDialog.show();
                        } else if (isBig(data.getString("androidversion"), HttpUtils.VERSION)) {//更新
                            Log.i("---", "选择更新");
                            // Deferring an optional update resumes the chain at checkCar, so the
                            // app still starts. A bad timestamp falls back to the retry dialog.
                            View.OnClickListener cl_cancel = new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateDialog.dismiss();
                                    try {
                                        checkCar(data.getString("updatetime"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        remindDialog.show();
                                    }
                                }
                            };
                            String path = data.getString("androidurl");
                            updateDialog = new UpdateDialog(context, path, cl_cancel, data.getString("description"));
                            updateDialog.setLeft("稍后更新");
                            updateDialog.setCancelable(false);
                            updateDialog.show();
                        } else {
                            checkCar(data.getString("updatetime"));
                        }
                    } else if (response.getInt("code") == 2) {// 已经退出登录
                        Toast.makeText(context, response.getString("message"), 2000).show();
                        LoginActivity.loginout(context);
                    } else {
                        ToastUtils.showToast(context, response.getString("message"));
                        // Any code other than 0 or 2 shows the server message and offers a retry.
                        remindDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    remindDialog.show();
                }
            }
        });
    }

    /**
     * Compares dotted version strings part by part as integers and returns true only if one is
     * strictly greater than two. The first differing part decides. For example, ("1.10","1.9")
     * gives 10 > 9, so true, while equal strings give false. Extra parts of two beyond the length
     * of one are ignored, so ("1.0","1.0.1") is false. A non-numeric part makes Integer.valueOf
     * throw NumberFormatException.
     */
    public static boolean isBig(String one, String two) {
        boolean result = false;
        String[] ones = one.split("\\.");
        String[] twos = two.split("\\.");
        // A part that two lacks counts as 0, so "1.0.0.1" is bigger than "1.0.0".
        for (int i = 0; i < ones.length; i++) {
            int part = i < twos.length ? Integer.valueOf(twos[i]) : 0;
            if (Integer.valueOf(ones[i]) > part) {
                result = true;
                break;
            } else if (Integer.valueOf(ones[i]) < part) {
                break;
            }
        }
        return result;
    }

    /**
     * Reloads the car-brand list into the local database only when the server's timestamp differs
     * from the one stored. Either way it continues to auto_login.
     */
    private void checkCar(final String updatetime) {
        if (!sp.getString("updatetime", "").equals(updatetime)) {
            HttpUtils.post(getBaseContext(), HttpUtils.SERVERIP + "/shundao/query_car", null, new BaseJsonResponse(context, remindDialog) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(getRequestURI().toString(), response.toString());
                    try {
                        if (response.getInt("code") == 0) {
                            List<CarBrandVo> carbrands = new ArrayList<CarBrandVo>();
                            JSONArray array = response.getJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                carbrands.add(new CarBrandVo(array.getJSONObject(i)));
                            }
                            DBManager.initBrand(getBaseContext(), carbrands);
                            // The timestamp is saved only after the brands are written. If parsing
                            // fails, the next launch fetches the list again.
                            sp.edit().putString("updatetime", updatetime).commit();
                            auto_login();
                        } else if (response.getInt("code") == 2) {// 已经退出登录
                            Toast.makeText(context, response.getString("message"), 2000).show();
                            LoginActivity.loginout(context);
                        } else {
                            ToastUtils.showToast(context, response.getString("message"));
                            remindDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        remindDialog.show();
                    }
                }
            });
        } else {
            auto_login();
        }
    }

    /**
     * Logs in again with the phone and password saved by LoginActivity, refreshing the stored
     * profile. In each non-error case it then schedules the hand-off to MainActivity.
     */
    private void auto_login() {
        // An id of -1 means no account is signed in. LoginActivity.loginout and a wrong-password
        // reply both write -1.
        if (sp.getInt("id", -1) != -1) {
            RequestParams params = new RequestParams();
            params.put("phone", sp.getString("phone", ""));
            params.put("password", sp.getString("password", ""));
            HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/login", params, new BaseJsonResponse(context, remindDialog) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        Log.i(getRequestURI().toString(), "code=" + response.optInt("code"));
                        if (response.getInt("code") == 0) {
                            JSONObject data = response.getJSONObject("data");
                            // Only profile fields are rewritten, and the saved phone and password
                            // stay as they were.
                            getSharedPreferences("sundao_userinfo", MODE_PRIVATE).edit().putInt("id", data.getInt("id")).putInt("judgenum", data.getInt("judgenum")).putInt("startnum", data.getInt("startnum")).putBoolean("isuser", data.getBoolean("isuser")).putBoolean("isdriver", data.getBoolean("isdriver")).putString("name", data.isNull("name") ? "" : data.getString("name")).putString("surname", data.isNull("surname") ? "" : data.getString("surname")).putString("headurl", data.isNull("headurl") ? "" : data.getString("headurl")).putInt("starlevel", data.getInt("starlevel")).putString("sex", data.isNull("sex") ? "M" : data.getString("sex")).putString("token", data.getString("token")).putInt("carrytimes", data.getInt("carrytimes")).putInt("ridetimes", data.getInt("ridetimes")).putInt("returntimes", data.getInt("returntimes")).commit();
                            long endTime = System.currentTimeMillis();
                            long during = endTime - startTime;
                            // Pads the launcher to at least 2000 ms. For example, if 600 ms have
                            // passed the message waits 1400 ms; if 2500 ms have passed it is sent
                            // at once.
                            handler.sendEmptyMessageDelayed(0, during >= 2000 ? 0 : 2000 - during);
                        } else if (response.getInt("code") == 2) {// 已经退出登录
                            Toast.makeText(context, response.getString("message"), 2000).show();
                            LoginActivity.loginout(context);
                        } else if (response.getInt("code") == 1)//密码错误
                        {
                            ToastUtils.showToast(context, response.getString("message"));
                            // Clears the saved account so later launches skip auto-login. Start-up
                            // still continues to MainActivity as a guest.
                            sp.edit().putInt("id", -1).commit();
                            long endTime = System.currentTimeMillis();
                            long during = endTime - startTime;
                            handler.sendEmptyMessageDelayed(0, during >= 2000 ? 0 : 2000 - during);
                        } else {
                            ToastUtils.showToast(context, response.getString("message"));
                            remindDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        remindDialog.show();
                    }
                }
            });

        } else {
            // With no saved account there is nothing to log in, so only the minimum display time
            // is enforced.
            long endTime = System.currentTimeMillis();
            long during = endTime - startTime;
            handler.sendEmptyMessageDelayed(0, during >= 2000 ? 0 : 2000 - during);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels outstanding requests and the pending message 0, so a closed launcher does not
        // start MainActivity or run further chain steps.
        HttpUtils.getClient().cancelAllRequests(true);
        handler.removeMessages(0);
        super.onDestroy();
    }

    /**
     * The enter button only exists on the last first-launch page, and tapping it starts the chain
     * that was held back in onCreate.
     */
    public void do_click(View v) {
        switch (v.getId()) {
            case R.id.btn_enter:
                getVersion();
                break;
        }
    }

    /**
     * Serves the prebuilt views list as pages. Each page's key object is the view itself.
     */
    class PAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The key returned by instantiateItem is the view, so identity comparison is enough.
            return view == o;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }
    }

}
