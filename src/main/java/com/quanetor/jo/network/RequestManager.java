/*
 * Static holder for one shared Volley request queue and one non-cancelable loading dialog. init
 * must run before addRequest, otherwise the queue is null.
 */
package com.quanetor.jo.network;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

	private static RequestQueue mRequestQueue;
	private static ProgressDialog mProgressDlg;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static void addRequest(Request<?> request, Object tag) {
		request.setTag(tag);
		mRequestQueue.add(request);
	}

	public static void showProgressDlg(Context context) {
		// Dismissing any earlier dialog first keeps a single reference; otherwise the old one
		// would stay on screen untracked.
		dismissProgressDlg();
		mProgressDlg = ProgressDialog.show(context, null, "Loading...", true, false);
	}

	public static void dismissProgressDlg() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}

}
