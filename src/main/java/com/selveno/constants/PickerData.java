/*
 * Builds lists of PickerValue entries for pickers, each entry holding display text in value and an
 * index in position. Every method makes a new list on each call. The user, day, hour, minute and
 * sex builders also store that list in their public static field, replacing the previous one,
 * while the others return only a local list. getDay expects strings shaped like those from getYear
 * and getMonthNum, since it strips their 年 and 月 suffixes before parsing.
 */
package com.selveno.constants;

import android.util.Log;

import com.selveno.view.PickerValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Picker部分数据的来源
 *
 */
public class PickerData {
	/** 字母 */
	public static String[] heads = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };
	/** 打车人数 */
	public static List<PickerValue> userNum;
	/** 选择日 */
	public static List<PickerValue> dayNum;
	/** 选择时 */
	public static List<PickerValue> hourNum;
	/** 选择分 */
	public static List<PickerValue> minuteNum;
	/** 性别 */
	public static List<PickerValue> sexNum;

	public static List<PickerValue> getUserNum() {
		userNum = new ArrayList<PickerValue>();
		// Offers 1 to 3 riders: value is i + 1 while position stays 0-based.
		for (int i = 0; i < 3; i++) {
			PickerValue data = new PickerValue();
			data.value = String.valueOf(i + 1);
			data.position = i;
			userNum.add(data);
		}
		return userNum;
	}

	public static List<PickerValue> getDayNum() {
		dayNum = new ArrayList<PickerValue>();
		String[] day = { "今天", "明天", "后天" };
		for (int i = 0; i < 3; i++) {
			PickerValue data = new PickerValue();
			data.value = day[i];
			data.position = i;
			dayNum.add(data);
		}
		return dayNum;
	}

	public static List<PickerValue> getHourNum() {
		hourNum = new ArrayList<PickerValue>();
		for (int i = 0; i < 24; i++) {
			PickerValue data = new PickerValue();
			// Pads single digits, so 7 becomes "07时" and 15 becomes "15时"; the ternary yields
			// either a String or an int, and appending 时 turns both into text.
			data.value = (i < 10 ? "0" + i : i) + "时";
			data.position = i;
			hourNum.add(data);
		}
		return hourNum;
	}

	public static List<PickerValue> getMinuteNum() {
		minuteNum = new ArrayList<PickerValue>();

		// Runs i = 0, 5, ... 55 for 12 entries but shows i + 5, so the first entry reads "05分" and
		// the last, where j reaches 60, wraps to "00分".
		for (int i = 0; i <= 55; i += 5) {

			int j = i + 5;
			PickerValue data = new PickerValue();
			if (j == 60) {
				j = 0;
			}

			data.value = (j < 10 ? ("0" + j) : j) + "分";
			// position is the loop value, not the list index: the entry showing "10分" has position
			// 5.
			data.position = i;
			minuteNum.add(data);
		}
		return minuteNum;
	}

	public static List<PickerValue> getSexNum() {

		sexNum = new ArrayList<PickerValue>();
		String[] sexs = { "不限", "男", "女" };
		for (int i = 0; i < 3; i++) {
			PickerValue data = new PickerValue();
			data.value = sexs[i];
			data.position = i;
			sexNum.add(data);
		}
		return sexNum;
	}

	/**
	 * 取得月分
	 */
	public static List<PickerValue> getMonthNum() {
		List<PickerValue> monthNum = new ArrayList<PickerValue>();
		for (int i = 0; i < 12; i++) {
			PickerValue vo = new PickerValue();
			vo.value = (i + 1) < 10 ? "0" + (i + 1) + "月" : ("" + (i + 1))
					+ "月";
			vo.position = i;
			monthNum.add(vo);
		}
		return monthNum;
	}

	/**
	 * 年代调整
	 */
	public static List<PickerValue> getYear() {
		List<PickerValue> yearNum = new ArrayList<PickerValue>();
		Date date = new Date();
		// Date.getYear() counts from 1900, so the list runs up to and including the current year.
		int curYear = date.getYear() + 1900;
		// position is the offset from 1982, so 1982年 is 0 and each later year adds one.
		int startYear = 1982;
		for (int i = startYear; i <= curYear; i++) {
			PickerValue vo = new PickerValue();
			vo.value = String.valueOf(i) + "年";
			vo.position = i - startYear;
			yearNum.add(vo);
		}
		return yearNum;
	}

	/**
	 * 日期调整
	 */
	public static List<PickerValue> getDay(String year, String month) {
		List<PickerValue> dayNum = new ArrayList<PickerValue>();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// A month from getMonthNum such as "02月" gives a string ending in "-02-01";
			// getActualMaximum then returns that month's length, 28 or 29 for February depending
			// on the year.
			Date date = sdf.parse(year.replaceAll("年", "") + "-"
					+ month.replaceAll("月", "") + "-01");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			Log.i("---", dayCount + "--");
			for (int i = 0; i < dayCount; i++) {
				PickerValue vo = new PickerValue();
				vo.value = (i + 1) < 10 ? "0" + (i + 1) + "日"
						: ("" + (i + 1)) + "日";
				vo.position = i;
				dayNum.add(vo);
			}
		} catch (ParseException e) {
			// A year or month that fails to parse leaves the list empty, and the empty list is
			// returned.
			e.printStackTrace();
		}
		return dayNum;
	}

	/**
	 * 取得产地
	 */
	public static List<PickerValue> getHeadNum() {
		List<PickerValue> headNum = new ArrayList<PickerValue>();
		// Reads the public, mutable heads array at call time, so any change to that array changes
		// this list.
		for (int i = 0; i < heads.length; i++) {
			PickerValue vo = new PickerValue();
			vo.value = heads[i];
			vo.position = i;
			headNum.add(vo);
		}
		return headNum;
	}

	/**
	 * 省份数组
	 */
	public static List<PickerValue> getProvince() {
		List<PickerValue> provinceList = new ArrayList<PickerValue>();
		String provincestr = "京沪津渝冀晋蒙辽吉黑苏浙皖闽赣鲁豫鄂湘粤桂琼川贵滇藏陕甘宁青新港澳台";
		for (int i = 0; i < provincestr.length(); i++) {
			PickerValue vo = new PickerValue();
			// Each character of the string becomes one entry, in string order, with position as
			// its index.
			vo.value = provincestr.substring(i, i + 1);
			vo.position = i;
			provinceList.add(vo);
		}
		return provinceList;
	}

	/**
	 * 取得字母
	 */
	public static List<PickerValue> getLetters() {
		List<PickerValue> letterList = new ArrayList<PickerValue>();
		String letterstr = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		for (int i = 0; i < letterstr.length(); i++) {
			PickerValue vo = new PickerValue();
			vo.value = letterstr.substring(i, i + 1);
			vo.position = i;
			letterList.add(vo);
		}
		return letterList;
	}
}
