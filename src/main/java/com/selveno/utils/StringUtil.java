package com.selveno.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text formatting and input checks.
 */
public class StringUtil {

	/**
	 * Epoch milliseconds as "yyyy-MM-dd HH:mm"; null, "" and "0" give "", other non-numbers come back as they are.
	 */
	public static String secTostr(String ms) {
		if (ms == null) {
			return "";
		}
		try {
			long t = Long.parseLong(ms.trim());
			return t == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
		} catch (NumberFormatException e) {
			return ms;
		}
	}

	/**
	 * Hides the middle of the text, keeping the first and last keep characters.
	 */
	private static String mask(String s, int keep) {
		if (s == null) {
			return "";
		}
		if (s.length() <= keep * 2) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.substring(0, keep));
		for (int i = keep * 2; i < s.length(); i++) {
			sb.append('*');
		}
		return sb.append(s.substring(s.length() - keep)).toString();
	}

	public static String getShortPhone(String phone) {
		return phone != null && phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : mask(phone, 2);
	}

	public static String getShortCarno(String carno) {
		return mask(carno, 2);
	}

	public static boolean isPhoneNumber(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	public static boolean isCarNo(String s) {
		return s != null && s.matches("[京沪津渝冀晋蒙辽吉黑苏浙皖闽赣鲁豫鄂湘粤桂琼川贵云滇藏陕甘宁青新港澳台][A-Z][A-Z0-9]{5,6}");
	}

	public static boolean isSfz(String s) {
		return s != null && s.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	public static String outputStr(float output) {
		if (output == 1.0f) {
			return "经济型";
		} else if (output == 1.5f) {
			return "舒适型";
		} else if (output == 2.0f) {
			return "商务型";
		} else if (output == 2.5f) {
			return "豪华型";
		}
		return "";
	}
}
