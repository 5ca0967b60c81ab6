/*
 * Backs a ListView from a public ChatVo list that its owner fills. The paging fields are public
 * for the caller and are not read here. Rows are inflated once and recycled, and all three texts
 * are rewritten on every call, so no old values carry over into a reused row.
 */
package com.selveno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selveno.constants.ConstantValue;
import com.selveno.domain.ChatVo;
import com.selveno.shundao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Deal board rows (item_myred without its button): post text, date and author. Nothing fills it, so
 * it shows no rows.
 */
public class DealLAdapter extends BaseAdapter{
	public List<ChatVo> list=new ArrayList<ChatVo>();
	Context context;
	public int pagesize=ConstantValue.PAGE_SIZE,pagenum=1,totalnum=0;

	public DealLAdapter(Context context) {
		this.context=context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns each post's own id rather than its position.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_myred, null);
			// Hidden only at inflation, since recycled rows keep it hidden.
			convertView.findViewById(R.id.btn_open).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.txt_desc)).setText(list.get(position).getContain());
		((TextView) convertView.findViewById(R.id.txt_date)).setText(list.get(position).getDate());
		((TextView) convertView.findViewById(R.id.txt_ralanum)).setText(list.get(position).getName());
		return convertView;
	}

}
