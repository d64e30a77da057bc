/*
 * Looks up how many pending transactions a micro app reports. It prefers a per-user cached value
 * and otherwise fetches the number from the app's signed count URL. getNoticeCount checks the
 * cache first and falls back to an HTTP GET. On success it stores the number through
 * saveNoticeCount, so the next call is served from cache. Every failure path reports 0 through the
 * callback, but no callback fires at all when no user is logged in.
 */
package com.minonix.iportal.service.ui;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.common.CallBack;
import com.minonix.iportal.service.xmpp.ParameterMap;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuMobileUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionCount {

	/**
	 * Cache key prefix; the app id is appended so each app keeps its own entry.
	 */
	private static final String KEY_PREFER = "TransactionCount";
	private Context context = null;

	private TransactionCount(Context context) {
		this.context = context;
	}

	public static TransactionCount getInstance(Context context) {
		return new TransactionCount(context);
	}

	public void saveNoticeCount(MicroApp app, int noticeCount) {
		final PreferenceCache pc = PreferenceCache.getInstance(context);
		// The count is stored as text, so 7 becomes "7", which getNoticeCount later parses back
		// with Integer.valueOf.
		pc.saveUserCache(KEY_PREFER+app.getId(), noticeCount + "",1000);
	}

	public void getNoticeCount(final MicroApp app, final CallBack.ValueResultCallBack<Integer> result) {

		final User currentUser = SeuMobileUtil.getCurrentUser();
		// Returns without invoking the callback, so the caller receives no value in this case.
		if (currentUser == null)
			return;

		// return the cached count if present
		final PreferenceCache pc = PreferenceCache.getInstance(context);
		{
			final String v = pc.getUserCache(KEY_PREFER+app.getId());
			if (null != v) {
				result.onResult(Integer.valueOf(v));
				return;
			}
		}

		String url = null;
		{
			url = app.getTransactionCountUrl();
			// A null URL means the app exposes no count, so 0 is reported without any network
			// request.
			if (url == null) {
				result.onResult(0);
				return;
			}
		}

		// request remote
		final ParameterMap p = SeuMobileUtil.buildSignUrlParam(context,app);
		// All parameters travel in the URL: the ParameterMap's text form follows the '?', and the
		// RequestParams object is empty.
		SeuHttpClient
				.getClient()
				.get(String.format("%s?%s", url, p), new RequestParams(),
						new SudyJsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								if (response != null) {
									try {
										// A missing or non-integer "transactionCount" throws
										// JSONException, which falls through to reporting 0.
										int noticeCount = response.getInt("transactionCount");
										saveNoticeCount(app, noticeCount);
										result.onResult(noticeCount);
										return;
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// Reached for a null response body or a failed parse; the cache is
								// left untouched.
								result.onResult(0);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								result.onResult(0);
							}
						});

	}
}
