/*
 * Base JSON response handler for the app's HTTP calls. The array and string failure overloads drop
 * their bodies and forward to the JSONObject overload with null. Subclasses therefore need to
 * override only that one, calling super to keep the error log entry.
 */
package com.minonix.iportal.http;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.minonix.iportal.util.SeuLogUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json响应处理：所有失败都记入错误日志，并都交给onFailure(int, Header[], Throwable, JSONObject)
 */
public class SudyJsonHttpResponseHandler extends JsonHttpResponseHandler {

	private static final String TAG = "SudyJsonHttpResponseHandler";

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		SeuLogUtil.error(TAG, errorResponse, throwable, headers, statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		// The cast selects the JSONObject overload; a bare null would be ambiguous between the two
		// onFailure variants.
		onFailure(statusCode, headers, throwable, (JSONObject) null);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		onFailure(statusCode, headers, throwable, (JSONObject) null);
	}
}
