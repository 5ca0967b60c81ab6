/*
 * Backs a ListView from a public MessageVo list that its owner fills, with public paging fields
 * this class does not read. Rows use the red-packet item layout with its button hidden and are
 * recycled, with the description and date rewritten on each call.
 */
package com.selveno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selveno.constants.ConstantValue;
import com.selveno.domain.MessageVo;
import com.selveno.shundao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Message rows (item_myred without its button): title over content, and the date.
 */
public class MessageLAdapter extends BaseAdapter{
	public List<MessageVo> list=new ArrayList<MessageVo>();
	Context context;
	public int pagesize=ConstantValue.PAGE_SIZE,pagenum=1,totalnum=0;

	public MessageLAdapter(Context context) {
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
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_myred, null);
			convertView.findViewById(R.id.btn_open).setVisibility(View.GONE);
		}
		// A non-empty title goes on its own line above the content, so title "通知" with content
		// "abc" shows "通知\nabc"; an empty title shows the content alone. The amount text is never
		// set, so each row keeps the layout's default there.
		MessageVo vo=list.get(position);
		((TextView) convertView.findViewById(R.id.txt_desc)).setText(vo.getTitle().length()>0?vo.getTitle()+"\n"+vo.getContent():vo.getContent());
		((TextView) convertView.findViewById(R.id.txt_date)).setText(vo.getDate());
		return convertView;
	}

}
