/*
 * Shows the user's history as two paged, pull-to-refresh lists in a `ViewPager`, both loaded from
 * the `news_history` endpoint and told apart only by the `stat` parameter (0 for the first page, 1
 * for the second). Each `HistoryLAdapter` holds its list's paging state (`pagenum`, `pagesize`,
 * `totalnum`, `list`). Pull-down resets the adapter to page 1 and pull-up fetches the next page,
 * and each successful reply appends rows and decides whether pull-up stays enabled. Tapping a row
 * opens `DriverHistoryInfo` or `PersonHistoryInfo` by the row's type. The radio group follows the
 * pager, and `change_pager` moves the pager from a button's tag.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.selveno.adapter.HistoryLAdapter;
import com.selveno.adapter.ViewPagerAdapter;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.domain.HistoryVo;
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

public class HistoryActivity extends Activity {
    Context context;
    /**
     * Pager pages in the order added: the stat-0 list at index 0 and the stat-1 list at index 1,
     * matching the radio buttons' child order.
     */
    List<View> views = new ArrayList<View>();
    PullToRefreshListView ingListView, closedListView;
    HistoryLAdapter ingLAdapter,closedLAdapter;
    RadioGroup radios;
    ViewPager viewPager;
    ViewPagerAdapter pagerAdapter;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        context = this;
        // Supplies the logged-in user's "id" for every history request.
        sp = getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
        init();
    }

    private void init() {
        radios = (RadioGroup) findViewById(R.id.radios);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The same layout is inflated twice, so each page gets its own list view and empty view.
        View ingView = getLayoutInflater().inflate(R.layout.layout_listview,null);
        ingListView = (PullToRefreshListView)ingView.findViewById(R.id.listview);
        ingListView.setEmptyView(ingView.findViewById(R.id.emptyView));
        ingLAdapter = new HistoryLAdapter(context);
        ingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its header row as position 0, so row n of the
                // adapter arrives as position n+1. Type 1 opens the driver detail and type 0 the
                // person detail; any other type does nothing.
                if (ingLAdapter.list.get(position-1).getType()==1){

                    Intent intent = new Intent(context, DriverHistoryInfo.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }else if(ingLAdapter.list.get(position-1).getType()==0){
                    Intent intent = new Intent(context, PersonHistoryInfo.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            }
        });
        ingListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down clears the rows and goes back to page 1. Pull-up stays disabled until
                // the reply shows there are more pages.
                ingLAdapter.pagenum = 1;
                ingLAdapter.list.clear();
                ingLAdapter.notifyDataSetChanged();
                ingListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                getIng();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up uses the `pagenum` that the last successful reply already advanced.
                getIng();
            }
        });
        ingListView.setAdapter(ingLAdapter);
        // Initial load uses the adapter's starting page.
        getIng();
        views.add(ingView);

        View closedView = getLayoutInflater().inflate(R.layout.layout_listview,null);
        closedListView = (PullToRefreshListView)closedView.findViewById(R.id.listview);
        closedListView.setEmptyView(closedView.findViewById(R.id.emptyView));
        closedLAdapter = new HistoryLAdapter(context);
        closedListView.setAdapter(closedLAdapter);
        closedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (closedLAdapter.list.get(position-1).getType()==1){

                    Intent intent = new Intent(context, DriverHistoryInfo.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }else if(closedLAdapter.list.get(position-1).getType()==0){
                    Intent intent = new Intent(context, PersonHistoryInfo.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            }
        });
        closedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                closedLAdapter.pagenum = 1;
                closedLAdapter.list.clear();
                closedLAdapter.notifyDataSetChanged();
                closedListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                getClosed();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getClosed();
            }
        });
        getClosed();
        views.add(closedView);
        pagerAdapter = new ViewPagerAdapter(context, views);
        viewPager.setAdapter(pagerAdapter);
        // Swiping selects the radio button at the same index; it assumes the radio group has one
        // child per page in pager order.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) radios.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void getIng() {
        RequestParams params = new RequestParams();
        // If no user id is stored, -1 is sent.
        params.put("userid", sp.getInt("id", -1));
        params.put("pagesize", ingLAdapter.pagesize);
        params.put("pagenum", ingLAdapter.pagenum);
        params.put("stat", 0);
        HttpUtils.post(context, HttpUtils.SERVERIP+"/shundao/news_history", params, new BaseJsonResponse(context,ingListView) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(getRequestURI().toString(),response.toString());
                // The refresh indicator is stopped before the reply is parsed, so it also stops
                // when `code` reports an error or parsing throws.
                ingListView.onRefreshComplete();
                try {
                    if (response.getInt("code")==0){
                        // New rows are appended to the rows already loaded. With `totalnum` 25 and
                        // pages of 10, the list size after page 1 is 10 < 25, so `pagenum` becomes
                        // 2 and pulling both ways is allowed. After page 3 the size 25 is not
                        // below 25, so only pull-down remains and `pagenum` stays 3.
                        ingLAdapter.totalnum = response.getInt("totalnum");
                        JSONArray array = response.getJSONArray("list");
                        for(int i = 0; i < array.length(); i++){
                            ingLAdapter.list.add(new HistoryVo(array.getJSONObject(i)));
                        }
                        ingLAdapter.notifyDataSetChanged();
                        if (ingLAdapter.totalnum > ingLAdapter.list.size()){
                            ingLAdapter.pagenum++;
                            ingListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }else{
                            ingListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }else if (response.getInt("code")==2) {
                        Toast.makeText(context, response.getString("message"), 2000).show();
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

    /**
     * Same flow as `getIng`, but for the second page's adapter and list with `stat` 1.
     */
    private void getClosed() {
        RequestParams params = new RequestParams();
        params.put("userid", sp.getInt("id", -1));
        params.put("pagesize", closedLAdapter.pagesize);
        params.put("pagenum", closedLAdapter.pagenum);
        params.put("stat", 1);
        HttpUtils.post(context, HttpUtils.SERVERIP+"/shundao/news_history", params, new BaseJsonResponse(context,closedListView) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(getRequestURI().toString(),response.toString());
                closedListView.onRefreshComplete();
                try {
                    if (response.getInt("code")==0){
                        closedLAdapter.totalnum = response.getInt("totalnum");
                        JSONArray array = response.getJSONArray("list");
                        for(int i = 0; i < array.length(); i++){
                            closedLAdapter.list.add(new HistoryVo(array.getJSONObject(i)));
                        }
                        closedLAdapter.notifyDataSetChanged();
                        // Same paging rule as the first list: pull-up stays enabled only while
                        // fewer rows are loaded than `totalnum`.
                        if (closedLAdapter.totalnum > closedLAdapter.list.size()){
                            closedLAdapter.pagenum++;
                            closedListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }else{
                            closedListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }else if (response.getInt("code")==2) {
                        Toast.makeText(context, response.getString("message"), 2000).show();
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

    public void do_click(View v) {
        switch (v.getId()) {
            case R.id.btn_top_left:
                // Back goes to `MainActivity` with `FLAG_ACTIVITY_CLEAR_TOP`, which closes
                // activities above an existing `MainActivity` in the task instead of just
                // finishing this one.
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void change_pager(View v) {
        // The tag must be a numeric page index: "0" shows the first list and "1" the second. A
        // non-numeric tag throws `NumberFormatException`.
        viewPager.setCurrentItem(Integer.valueOf(v.getTag().toString()));
    }
}
