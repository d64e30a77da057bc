/*
 * Static helpers around the app-wide context: device identity, the logged-in user stored as JSON
 * in persist-sys, device registration, screen and activity queries, and signed parameters for
 * micro-app requests. Many methods use the static context rather than an argument, so setContext
 * must run before getProcessName, getCurrentUser, getLoginUserId, clearCurrentUser, regApns or
 * getCurrentActivityClassPath. Logged-in state is the login_user entry: an empty value means no
 * user, and getLoginUserId maps that to 0.
 */
package com.minonix.iportal.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.CookieManager;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.LoginActivity;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.xmpp.ParameterMap;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SeuMobileUtil {

	/** 网页字体大小的偏好键，值为字体滑块的位置 */
	public static final String TEXT_SIZE_CHOOSE = "TEXT_SIZE_CHOOSE";

	/**
	 * Set through setContext; null until then.
	 */
	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * 当前进程名，读不到时返回null
	 */
	public static String getProcessName() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Matching on the current pid picks this process out of the app's running
				// processes.
				if (info.pid == android.os.Process.myPid()) {
					return info.processName;
				}
			}
		}
		return null;
	}

	/**
	 * 设备序列号：ANDROID_ID，取不到时生成一次UUID并保存
	 */
	public static String getUserSerialNo(Context ctx) {
		// ANDROID_ID is preferred; it may be null or empty on some devices.
		String serialNo = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (serialNo != null && serialNo.length() > 0) {
			return serialNo;
		}
		PreferenceUtil pu = PreferenceUtil.getInstance(ctx);
		serialNo = pu.queryPersistSysString("user_serial_no");
		// queryPersistSysString returns an empty string for a missing key, so a fallback number is
		// generated once and reused afterwards.
		if (serialNo.length() == 0) {
			serialNo = UUID.randomUUID().toString();
			pu.savePersistSys("user_serial_no", serialNo);
		}
		return serialNo;
	}

	public static void setUserSerialNoMd5(Context ctx, String md5) {
		PreferenceUtil.getInstance(ctx).savePersistSys("user_serial_no_md5", md5);
	}

	public static String getUserSerialNoMd5(Context ctx) {
		return PreferenceUtil.getInstance(ctx).queryPersistSysString("user_serial_no_md5");
	}

	public static CookieManager getCookieManager() {
		return CookieManager.getInstance();
	}

	/**
	 * 当前登录用户，由persist-sys中的login_user解析，未登录时为null
	 */
	public static User getCurrentUser() {
		String json = PreferenceUtil.getInstance(context).queryPersistSysString("login_user");
		// An empty value is how clearCurrentUser marks that nobody is logged in.
		if (json.length() == 0) {
			return null;
		}
		try {
			return User.fromJson(new JSONObject(json));
		} catch (JSONException e) {
			// 不记入错误日志：保存错误日志本身要读当前用户
			Log.e("SeuMobileUtil", "解析login_user失败", e);
			return null;
		}
	}

	public static void clearCurrentUser() {
		PreferenceUtil.getInstance(context).savePersistSys("login_user", "");
	}

	public static long getLoginUserId(Context ctx) {
		// The ctx argument is not used; the user is read through the static context.
		User user = getCurrentUser();
		return user == null ? 0 : user.getId();
	}

	/**
	 * 向服务器注册本设备（序列号MD5、用户、JPush id）
	 */
	public static void regApns() {
		RequestParams params = new RequestParams();
		// The MD5 of the serial number is sent, as stored by setUserSerialNoMd5; it is empty until
		// that has been set.
		params.put("serialNo", getUserSerialNoMd5(context));
		// userId is 0 when nobody is logged in, and jpushId is empty until JPushIdReceiver has
		// stored one.
		params.put("userId", getLoginUserId(context));
		params.put("jpushId", PreferenceUtil.getInstance(context).queryPersistSysString("jpushId"));
		params.put("deviceName", getPhoneModel());
		// The post is asynchronous; this method returns before the server replies.
		SeuHttpClient.getClient().post(Urls.DeviceRegister_URL, params, new SudyJsonHttpResponseHandler());
	}

	/**
	 * 接收MessageReceiver转发的JPush注册id
	 */
	public static class JPushIdReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			PreferenceUtil.getInstance(ctx).savePersistSys("jpushId", intent.getStringExtra("jpushId"));
		}
	}

	public static String getScreenSize(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// Width comes first, for example 1080*1920.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static void startLoginActivityForResult(Activity activity) {
		// Callers check this request code in onActivityResult.
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), 3002);
	}

	public static int getIndexAppRows(Context ctx) {
		// Two rows are used until a value has been saved.
		return PreferenceUtil.getInstance(ctx).queryPersistSysInt("index_app_rows", 2);
	}

	public static void setIndexAppRows(Context ctx, int rows) {
		PreferenceUtil.getInstance(ctx).savePersistSys("index_app_rows", rows);
	}

	/**
	 * 微应用请求的签名参数：sign为userId、appId、timestamp连接后的MD5
	 */
	public static ParameterMap buildSignUrlParam(Context ctx, MicroApp app) {
		// The values are concatenated with no separator before hashing: userId 12, appId 5 and
		// timestamp 1000 sign the text 1251000.
		String userId = getLoginUserId(ctx) + "";
		String appId = app.getId() + "";
		String timestamp = System.currentTimeMillis() + "";
		// ParameterMap keeps insertion order, so its query string lists userId, appId, timestamp,
		// sign.
		ParameterMap p = new ParameterMap();
		p.put("userId", userId);
		p.put("appId", appId);
		p.put("timestamp", timestamp);
		p.put("sign", MdUtil.MD5_key(userId + appId + timestamp));
		return p;
	}

	/**
	 * 栈顶activity的类名，未知时为""
	 */
	@SuppressWarnings("deprecation")
	public static String getCurrentActivityClassPath() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is asked for; its top activity is the one in front.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// No task, or a task without a top activity, gives an empty string.
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getClassName();
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}
}
