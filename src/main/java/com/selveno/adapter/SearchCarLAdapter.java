/*
 * Builds rows for car search results held in the public list field. getItem returns the
 * FindCarMessageVo at that position. Each row loads the car logo from the server prefix plus the
 * result's logo path, fills driver, route, date, seats, judge count and output text, and draws a
 * star strip whose filled count equals the star level.
 */
package com.selveno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.constants.ConstantValue;
import com.selveno.domain.CarVo;
import com.selveno.domain.FindCarMessageVo;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ImageUtils;
import com.selveno.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchCarLAdapter extends BaseAdapter{
	public List<FindCarMessageVo> list=new ArrayList<FindCarMessageVo>();
	Context context;
	/**
	 * Image options built from the default car head drawable, used for each car logo.
	 */
	private DisplayImageOptions options;
	/**
	 * Paging counters kept for callers; nothing in this class reads them.
	 */
	public int pagesize=ConstantValue.PAGE_SIZE,pagenum=1,totalnum=0;

	public SearchCarLAdapter(Context context) {
		this.context=context;
		options=ImageUtils.getOptions(R.drawable.img_default_car_head);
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
			// A recycled row is written over in full, so stale values from an earlier result
			// cannot remain.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_list_search_car, null);
		}
		ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP+list.get(position).getCarlogo(),
				(ImageView) convertView.findViewById(R.id.img_imgurl),options);//车标
		((TextView)convertView.findViewById(R.id.txt_dirvername)).setText(list.get(position).getDirvername());
		((TextView)convertView.findViewById(R.id.txt_startaddr)).setText(list.get(position).getStartaddr());
		((TextView)convertView.findViewById(R.id.txt_endaddr)).setText(list.get(position).getEndaddr());
		((TextView)convertView.findViewById(R.id.txt_date)).setText(StringUtil.secTostr(list.get(position).getDate()));
		((TextView)convertView.findViewById(R.id.txt_seatnum)).setText(list.get(position).getSeatnum()+"座");
		((TextView)convertView.findViewById(R.id.txt_judgenum)).setText(list.get(position).getJudgenum()+"搭");
		((TextView)convertView.findViewById(R.id.txt_isverify)).setText("V"+list.get(position).getStarlevel());
		((TextView) convertView.findViewById(R.id.txt_output)).setText(CarVo.getOutputStr(list.get(position).getOutput()));
		//设置标识等级的小黄星 
		LinearLayout linear_startnum=(LinearLayout)convertView.findViewById(R.id.linear_startnum);
		//V等级的图片（蓝V    or 橙V）
		int star_icon=list.get(position).getStarlevel()>5?R.drawable.icon_blue_star_comments_sel:R.drawable.icon_star_comments_sel;
		// For level 3 and a five-child strip, children 0 to 2 get the filled star and 3 to 4 the
		// empty one. The blue filled star is used only when the level is above 5.
		for (int i = 0; i < linear_startnum.getChildCount(); i++) {
			if (i<list.get(position).getStarlevel()) {
				((ImageView)linear_startnum.getChildAt(i)).setImageResource(star_icon);
			}else {
				((ImageView)linear_startnum.getChildAt(i)).setImageResource(R.drawable.icon_star_table_nor);
			}
		}
		return convertView;
	}

}
