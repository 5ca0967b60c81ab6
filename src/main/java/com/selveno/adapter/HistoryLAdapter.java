/*
 * Builds rows for trip history entries held in the public list field, using one of two layouts
 * depending on the entry's type. Each row fills route, date and name, then a star strip and "V"
 * label from the star level. Type 1 entries show a car logo with seats, judge count and output
 * text. Type 0 entries show a person image and choose their badge backgrounds from the verify and
 * driver flags.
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
import com.selveno.domain.HistoryVo;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ImageUtils;
import com.selveno.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HistoryLAdapter extends BaseAdapter{
	public List<HistoryVo> list=new ArrayList<>();
	Context context;
	/**
	 * Two image option sets: the car one is built from the default car head drawable and used for
	 * type 1, the person one from the default head drawable and used for type 0.
	 */
	private DisplayImageOptions car_options,person_options;
	/**
	 * Paging counters kept for callers; this class only declares them.
	 */
	public int pagesize=ConstantValue.PAGE_SIZE,pagenum=1,totalnum=0;

	public HistoryLAdapter(Context context) {
		this.context=context;
		car_options=ImageUtils.getOptions(R.drawable.img_default_car_head);
		person_options=ImageUtils.getOptions(R.drawable.img_default_head);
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
			// Recycled rows keep their old content, so each view below is set again for every
			// position.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_history, null);
		}
		((TextView)convertView.findViewById(R.id.txt_startaddr)).setText(list.get(position).getStartaddr());
		((TextView)convertView.findViewById(R.id.txt_endaddr)).setText(list.get(position).getEndaddr());
		((TextView)convertView.findViewById(R.id.txt_date)).setText(StringUtil.secTostr(list.get(position).getStartdate()));
		((TextView)convertView.findViewById(R.id.txt_dirvername)).setText(list.get(position).getDrivername());
		LinearLayout linear_startnum=(LinearLayout)convertView.findViewById(R.id.linear_startnum);
		//V等级的图片（蓝V    or 橙V）
		int star_icon=list.get(position).getStarlevel()>5?R.drawable.icon_blue_star_comments_sel:R.drawable.icon_star_comments_sel;
		// Fills the first starlevel children with the chosen star and clears the rest. For
		// example, level 3 in a strip of five gives three filled stars and two empty ones; level 7
		// fills all five in blue.
		for (int i = 0; i < linear_startnum.getChildCount(); i++) {
			if (i<list.get(position).getStarlevel()) {
				((ImageView)linear_startnum.getChildAt(i)).setImageResource(star_icon);
			}else {
				((ImageView)linear_startnum.getChildAt(i)).setImageResource(R.drawable.icon_star_table_nor);
			}
		}
		((TextView)convertView.findViewById(R.id.txt_isverify)).setText("V"+list.get(position).getStarlevel());
		// Type 1 rows take the car logo and car figures: total seats and judge count.
		if (list.get(position).getType()==1) {//车主头像
			ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP+list.get(position).getCarlogo(),
					(ImageView) convertView.findViewById(R.id.img_imgurl),car_options);
			((TextView)convertView.findViewById(R.id.txt_seatnum)).setText(list.get(position).getTotalseats()+"座");
			((TextView)convertView.findViewById(R.id.txt_pingnum)).setText(list.get(position).getJudgenum()+"搭");
			
			// For type 1 both badge backgrounds are fixed, whatever the flags on the entry.
			convertView.findViewById(R.id.txt_isverify).setBackgroundResource(R.drawable.round_dark_orange);//都为橙色背景
			((TextView) convertView.findViewById(R.id.txt_output)).setText(CarVo.getOutputStr(list.get(position).getOutput()));
			convertView.findViewById(R.id.txt_output).setBackgroundResource(R.drawable.bg_type_blue);//都为蓝色背景右下角标签
		}else if (list.get(position).getType()==0) {//乘客和同行热用户头像
			ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP+list.get(position).getImgurl(),
					(ImageView) convertView.findViewById(R.id.img_imgurl),person_options);
			((TextView)convertView.findViewById(R.id.txt_seatnum)).setText(list.get(position).getSeatnum()+"人");
			((TextView)convertView.findViewById(R.id.txt_pingnum)).setText(list.get(position).getPingnum()+"搭");
			//isverify和isdriver作为背景参数，是要重新选择背景的
			convertView.findViewById(R.id.txt_isverify).setBackgroundResource(list.get(position).isIsverfiy()?
					R.drawable.round_dark_orange:R.drawable.round_grey);
			convertView.findViewById(R.id.txt_output).setBackgroundResource(list.get(position).isIsdriver()?
					R.drawable.bg_type_blue:R.drawable.bg_type_grey);
			((TextView) convertView.findViewById(R.id.txt_output)).setText(list.get(position).isIsdriver()?"有车":"无车");
		}
		return convertView;
	}
}
