/*
 * Builds an unshown ProgressDialog with a fixed loading message; callers add listeners and show it
 * themselves.
 */
package com.selveno.customer;

import android.app.ProgressDialog;
import android.content.Context;

public class ConstantsDialog {
	public static  ProgressDialog loadDialog(Context context){
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("数据加载中...");
		return progressDialog;
	}
}
