/*
 * Signs the user in against the server and keeps the resulting state. On success it saves the user
 * JSON, login name and password to system preferences and stores the user row through DBHelper. It
 * also sets MainActivity.isLogin, calls regApns and starts the XMPP connection. checkAuth replays
 * the saved name and password through login to rebuild the server session; clearAuth and
 * clearCookie drop that session by clearing cookies. Callers get the result as one string that is
 * null on success.
 */
package com.minonix.iportal.service;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.common.CallBack;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import android.content.Context;

import java.sql.SQLException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录与认证。认证即服务器会话的cookie。
 */
public class LoginService {

	private static final String TAG = "LoginService";
	private static final LoginService INSTANCE = new LoginService();

	public static LoginService getInstance() {
		return INSTANCE;
	}

	/**
	 * 登录。callback收到null表示成功，否则为失败原因；callback可以为null。
	 */
	public void login(final String loginName, final String password, final CallBack.ValueResultCallBack<String> callback) {
		final Context ctx = SeuMobileUtil.getContext();
		RequestParams params = new RequestParams();
		params.put("loginName", loginName);
		params.put("password", password);
		SeuHttpClient.getClient().post(Urls.Login_URL, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Starts as the generic failure text, so any path that does not explicitly clear
				// it reports failure.
				String reason = "登录失败";
				try {
					// Success requires result to read "1"; a numeric 1 also passes, because
					// optString converts it to text.
					if (response != null && "1".equals(response.optString("result"))) {
						JSONObject userJson = response.getJSONObject("user");
						User user = User.fromJson(userJson);
						PreferenceUtil pu = PreferenceUtil.getInstance(ctx);
						// login_user is the value MainActivity checks to decide whether someone is
						// signed in; login_name and login_password are what checkAuth replays.
						pu.savePersistSys("login_user", userJson.toString());
						pu.savePersistSys("login_name", loginName);
						pu.savePersistSys("login_password", password);
						DBHelper.getInstance(ctx).getUserDao().createOrUpdate(user);
						MainActivity.isLogin = true;
						SeuMobileUtil.regApns();
						XMPPManager.getInstance().start();
						// reason becomes null only after every step above has completed; an
						// exception skips this line, and the generic failure text is reported.
						reason = null;
					} else if (response != null) {
						// The server's reason text is passed on when present; otherwise the
						// generic failure text stays.
						reason = response.optString("reason", reason);
					}
				} catch (JSONException e) {
					SeuLogUtil.error(TAG, "解析登录结果失败", e);
				} catch (SQLException e) {
					SeuLogUtil.error(TAG, "保存用户失败", e);
				}
				if (callback != null) {
					callback.onResult(reason);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// super runs first, so the failure is logged before the caller is told the network
				// request failed.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (callback != null) {
					callback.onResult("网络连接失败");
				}
			}
		});
	}

	/**
	 * 用保存的帐号重新登录，建立认证
	 */
	public void checkAuth(CallBack.ValueResultCallBack<String> callback) {
		PreferenceUtil pu = PreferenceUtil.getInstance(SeuMobileUtil.getContext());
		String loginName = pu.queryPersistSysString("login_name");
		// An empty saved name means there was no earlier successful login, so the callback gets a
		// not-logged-in reason and no request is sent.
		if (loginName.length() == 0) {
			if (callback != null) {
				callback.onResult("未登录");
			}
			return;
		}
		login(loginName, pu.queryPersistSysString("login_password"), callback);
	}

	/**
	 * 清除认证：丢弃会话cookie
	 */
	public void clearAuth() {
		// Only the HTTP client's cookie store is cleared here; WebView cookies are cleared
		// separately by clearCookie.
		SeuHttpClient.getCookieStore().clear();
	}

	/**
	 * 清除http客户端与WebView的全部cookie
	 */
	public void clearCookie() {
		clearAuth();
		SeuMobileUtil.getCookieManager().removeAllCookie();
	}
}
