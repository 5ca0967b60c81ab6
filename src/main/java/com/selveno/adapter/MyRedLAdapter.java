/*
 * Builds rows for received reward entries stored in the public list field. Each row shows the
 * sender, the creation time and the cost, and shows the open button only while the entry's status
 * is 0.
 */
package com.selveno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selveno.constants.ConstantValue;
import com.selveno.domain.MyRedVo;
import com.selveno.shundao.R;

import java.util.ArrayList;
import java.util.List;

public class MyRedLAdapter extends BaseAdapter{
	public List<MyRedVo> list=new ArrayList<MyRedVo>();
	Context context;
	/**
	 * Paging counters kept for callers; this class never reads them.
	 */
	public int pagesize=ConstantValue.PAGE_SIZE,pagenum=1,totalnum=0;
	
	public MyRedLAdapter(Context context) {
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			// A recycled view keeps its last state, so both text and button visibility are set on
			// every call.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_myred, null);
		}
		((TextView) convertView.findViewById(R.id.txt_desc)).setText("来自"+list.get(position).getFromname());
		((TextView) convertView.findViewById(R.id.txt_date)).setText(list.get(position).getCreateTime().substring(0, 16));
		((TextView) convertView.findViewById(R.id.txt_ralanum)).setText(list.get(position).getCost()+"里程");
		//status为0时显示‘拆开’按钮，否则隐藏
		if (list.get(position).getStatus()==0) {
			convertView.findViewById(R.id.btn_open).setVisibility(View.VISIBLE);
		}else {
			// GONE, not just hidden, so a recycled row from an opened entry shows no button and
			// takes up no space for it.
			convertView.findViewById(R.id.btn_open).setVisibility(View.GONE);
		}
		return convertView;
	}

}
