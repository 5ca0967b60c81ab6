/*
 * Supplies list rows for chat entries kept in the public list field, which the list view reads
 * through getCount and getView. Each row shows name, date, text and a head image loaded by the
 * shared ImageLoader from the server prefix plus the item's image path.
 */
package com.selveno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveno.constants.ConstantValue;
import com.selveno.domain.ChatVo;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatLAdapter extends BaseAdapter {
	public List<ChatVo> list=new ArrayList<>();
	Context context;
	/**
	 * Paging values kept for callers; nothing in this class reads them.
	 */
	public int pagesize=ConstantValue.PAGE_SIZE;
	public int pagenum=1;
	private DisplayImageOptions options;
	
	public ChatLAdapter(Context context) {
		this.context=context;
		options=ImageUtils.getOptions(R.drawable.img_default_head);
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
		// The row id is the entry's own id, not its position.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			// A recycled view is reused as it is, so every field below is rewritten on each call.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_chat, null);
		}
		((TextView)convertView.findViewById(R.id.txt_name)).setText(list.get(position).getName());
		((TextView)convertView.findViewById(R.id.txt_date)).setText(list.get(position).getDate());
		((TextView)convertView.findViewById(R.id.txt_contain)).setText(list.get(position).getContain());
		// The reply button carries this row's ChatVo as its tag, so a click handler can get the
		// item back with getTag.
		convertView.findViewById(R.id.btn_reply).setTag(list.get(position));
		ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP+list.get(position).getImgurl(),
				(ImageView) convertView.findViewById(R.id.img_head),options);
		return convertView;
	}

}
