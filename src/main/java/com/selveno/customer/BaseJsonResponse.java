/*
 * Handles JSON HTTP responses with shared loading and error feedback. When a request starts, it
 * shows a cancellable loading dialog unless the caller passed a list view, a remind dialog, or
 * false for isShow. Cancelling that dialog cancels the requests tied to the context, and onFinish
 * dismisses and clears it. A failure with a JSON body shows either the remind dialog or a
 * network-error toast, while a non-JSON failure is only logged; both end the list's
 * pull-to-refresh.
 */
package com.selveno.customer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.selveno.utils.HttpUtils;
import com.selveno.utils.ToastUtils;
import com.selveno.view.RemindDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class BaseJsonResponse extends JsonHttpResponseHandler {

	Context context;
	PullToRefreshListView listView;
	private ProgressDialog progressDialog;
	private boolean isShow = true;
	private RemindDialog remindDialog;

	public BaseJsonResponse(Context context) {
		this.context = context;
	}
	public BaseJsonResponse(Context context, RemindDialog remindDialog) {
		this.context = context;
		this.remindDialog = remindDialog;
	}

	public BaseJsonResponse(Context context, PullToRefreshListView listView) {
		this.context = context;
		this.listView = listView;
	}

	public BaseJsonResponse(Context context, boolean isShow) {
		this.context = context;
		this.isShow = isShow;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Any of a list view, a remind dialog or isShow false suppresses the dialog; the null
		// check keeps a second onStart from stacking another one.
		if (progressDialog == null && isShow && listView == null
				&& remindDialog == null) {
			progressDialog = ConstantsDialog.loadDialog(context);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					progressDialog = null;
					HttpUtils.getClient().cancelRequests(context, true);
				}
			});
			progressDialog.show();
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		if (progressDialog != null)
			progressDialog.dismiss();
		// Cleared so that a reused handler builds a fresh dialog on its next start.
		progressDialog = null;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		if (remindDialog == null) {
			ToastUtils.showToast(context, HttpUtils.net_error);
		} else {
			remindDialog.show();
		}
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		Log.i("http错误", getRequestURI() + "返回不是json" + responseString
				+ throwable.toString());
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}

}
