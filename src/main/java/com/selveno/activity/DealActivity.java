/*
 * Shows a list backed by DealLAdapter and routes clicks on the header and buttons. The title shows
 * or hides the new-deal button, left closes the screen, right opens DealHistoryActivity, and the
 * new-deal button opens SendDealActivity.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.selveno.adapter.DealLAdapter;
import com.selveno.shundao.R;

public class DealActivity extends Activity
{
	Button btn_new_deal;
	ListView listView;
    Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal);
		context=this;
		init();
	}

	private void init()
	{
		btn_new_deal=(Button)findViewById(R.id.btn_new_deal);
		listView=(ListView)findViewById(R.id.listview);
		// The adapter is built from the context alone, and no data is passed in here.
		listView.setAdapter(new DealLAdapter(context));
	}

	/**
	 * Views are matched by id, and any id not listed falls to default and does nothing.
	 */
	public void do_click(View view)
	{
		Intent intent;
		switch (view.getId())
		{
		case R.id.title:
			toggleNewDealButton();
			break;
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_top_right:
			intent=new Intent(context, DealHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_new_deal:
			intent=new Intent(context, SendDealActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private void toggleNewDealButton(){
		// Only VISIBLE counts as shown, so a button that is INVISIBLE becomes VISIBLE on the next
		// toggle.
		if(btn_new_deal.getVisibility()==View.VISIBLE){
			btn_new_deal.setVisibility(View.GONE);
		}
		else{
			btn_new_deal.setVisibility(View.VISIBLE);
		}
	}
}
