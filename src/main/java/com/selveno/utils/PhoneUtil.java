/*
 * Starts a call to a number from any Context.
 */
package com.selveno.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtil {
	/**
	 * Calls the number; an empty number only shows a toast.
	 */
	public static void call_mobile(Context context, String mobile) {
		if (mobile == null || mobile.trim().length() == 0) {
			ToastUtils.showToast(context, "没有电话号码");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile.trim()));
		// NEW_TASK lets a non-Activity context, such as the application, start the call activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
