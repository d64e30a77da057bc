/*
 * Logs the current user out of the app. exitClear shows a progress dialog and posts the device
 * serial hash to the server. On success it resets the launcher badge and runs ExitTask, which
 * clears the user's preferences, avatar caches, XMPP connection, local tables and cookies.
 * offlineRelogExitClear runs the same cleanup without the dialog or server call. The
 * ExitDoneListener is read only when these callbacks fire, so it must be set by then.
 */
package com.minonix.iportal.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.conncat.Department;
import com.minonix.iportal.db.msg.Cluster;
import com.minonix.iportal.db.msg.ClusterMember;
import com.minonix.iportal.db.news.RssOption;
import com.minonix.iportal.db.rss.NavigationRss;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.Group;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.ui.common.CommonProgressDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;

import org.apache.http.Header;

public class ExitUtil {
	
	/**
	 * Used for the dialog, preferences, database, content resolver and broadcasts for as long as
	 * this object lives.
	 */
	private Context context;
	/**
	 * Passed into createCommonProgressDialog and replaced by its return value; taskDone dismisses
	 * it and sets the field back to null.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Filled lazily on the first getDBHelper call.
	 */
	private DBHelper dbHelper;
	
	/**
	 * Message shown in the progress dialog: the one-argument constructor sets a fixed text, the
	 * two-argument one takes the caller's.
	 */
	private String exitStr = "";
	
	public ExitUtil(Context context) {
		this.context = context;
		this.exitStr = "正在退出。。。";
	}
	
	public ExitUtil(Context context, String str) {
		this.context = context;
		this.exitStr = str;
	}
	
	DBHelper getDBHelper() {
		if(dbHelper == null) {
			dbHelper = DBHelper.getInstance(context);
		}
		return dbHelper;
	}
	
	/**
	 * onDone reports a completed logout cleanup; onFail reports that the server request failed or
	 * was cancelled.
	 */
	public interface ExitDoneListener {
		void onDone();
		void onFail();
	}
	private ExitDoneListener listener;
	
	public void setExitDoneListener(ExitDoneListener l) {
		this.listener = l;
	}
	
	/**
	 * Example: when the server accepts, onSuccess sets result and starts the task, onFinish skips
	 * taskDone, and the task calls onDone. When it fails, onFailure toasts, then onFinish calls
	 * taskDone with result false, giving onFail.
	 */
	public void exitClear(final long userId) {
		progressDialog = CommonProgressDialog.createCommonProgressDialog(context, progressDialog, exitStr); 
		RequestParams params = new RequestParams();
		params.put("serialNo", SeuMobileUtil.getUserSerialNoMd5(context));
		SeuHttpClient.getClient().post(Urls.SERIAL_VITIATEDEVICE, params, new AsyncHttpResponseHandler() {
			
			// Set only in onSuccess; taskDone uses it to choose between onDone and onFail.
			private boolean result; 
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The icon badge is reset to zero before the local data is cleared.
				setBadge(context, 0);
				// The cleanup runs on the AsyncTask background thread; taskDone follows once it
				// has finished, so onFinish and onCancel leave it to the task.
				new ExitTask() {
					@Override
					protected void onPostExecute(Object o) {
						taskDone();
					}
				}.execute(userId+"");
				result = true;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Only the toast is shown here; the listener hears of the failure through
				// onFinish.
				Toast.makeText(context, "登出失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel() {
				super.onCancel();
				if(!result)
					taskDone();
			}
			
			@Override
			public void onFinish() {
				if(!result)
					taskDone();
			}
			
			// Guards taskDone, since a cancel can reach it from both onCancel and onFinish.
			private boolean done;
			// Reached from onCancel, onFinish or the cleanup task; only the first call notifies
			// the listener.
			private void taskDone() {
				if(done)
					return;
				done = true;
				// The dialog is dismissed only while it is showing, but the field is cleared
				// either way.
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if(progressDialog != null) {
					progressDialog = null;
				}
				
				if(listener != null) {
					if(result)
						listener.onDone();
					else
						listener.onFail();
				}
			}
		});
	}
	
	/**
	 * No dialog and no server request; the listener only ever gets onDone, because SQL errors
	 * inside the task are caught and printed.
	 */
	public void offlineRelogExitClear(long userId) {
		// The cleanup runs on the AsyncTask background thread; onDone fires once it has finished.
		new ExitTask() {
			@Override
			protected void onPostExecute(Object result) {
				if(listener != null) {
					listener.onDone();
				}
			}
		}.execute(userId+"");
	}
	
	/**
	 * 重置应用icon上角标
	 * @param context
	 * @param count
	 */
	private void setBadge(Context context, int count) {
		// Picks a badge mechanism by Build.MANUFACTURER, ignoring case; other makers get no reset.
		// Every branch prints exceptions instead of throwing, so a badge error never stops the
		// logout.
		if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
			try {
				setHUAWEIIconBadgeNum(context, count);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
			try {
				setXIAOMIIconBadgeNum(context, count);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		else if(Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
			try {
				Uri mUri = Uri.parse("content://com.sec.badge/apps");
				// The Samsung badge broadcast is sent only when this provider query returns a
				// cursor, which serves as a check that the badge provider exists; it is closed at once.
				Cursor c = context.getContentResolver().query(mUri, null, null, null, null);
				if(c != null){
					c.close();
					setSAMSUNGIconBadgeNum(context, count);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@SuppressLint("NewApi")
	private void setHUAWEIIconBadgeNum(Context context, int count) throws Exception {
		// The launcher provider reads the package, the activity whose icon carries the badge, and
		// the count from this bundle.
		Bundle bundle = new Bundle();
		bundle.putString("package", context.getPackageName());
		bundle.putString("class", "com.minonix.iportal.WelcomeActivity");
		bundle.putInt("badgenumber", count);
		context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
	}

	@SuppressLint("NewApi")
	private void setXIAOMIIconBadgeNum(Context context, int count) throws Exception {
		try {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// All of the app's notifications are cancelled first; an empty notification that
			// carries the count is then posted with id 0.
			nm.cancelAll();
			Notification.Builder builder = (new Notification.Builder(
					context.getApplicationContext()))
					.setContentTitle("").setContentText("")
					.setSmallIcon(R.drawable.ic_launcher);
			Notification notification = builder.build();
			// the MIUI notification carries the badge count in its extraNotification object
			Field field = notification.getClass()
					.getDeclaredField("extraNotification");
			Object extraNotification = field.get(notification);
			Method method = extraNotification.getClass()
					.getDeclaredMethod("setMessageCount", int.class);
			method.invoke(extraNotification, count);
			// The count is also stored under "messageCount" through saveNotCleanUserSys.
			PreferenceUtil.getInstance(context).saveNotCleanUserSys("messageCount",
					count);
			Log.e("kai", "kai xiaomi push save count"+count);
			nm.notify(0, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setSAMSUNGIconBadgeNum(Context context, int count) throws Exception {
		// The broadcast names the package and launcher activity so the badge lands on the right
		// icon.
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name",context.getPackageName());
		intent.putExtra("badge_count_class_name","com.minonix.iportal.WelcomeActivity");
        context.sendBroadcast(intent); 
	}
	
	/**
	 * Takes the user id as a decimal String in params[0]. Both callers build it with userId+"", so
	 * Long.valueOf can parse it.
	 */
	class ExitTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			String userId = (String) params[0];
			// These two persisted values are written before the user and cache preference stores
			// are cleared further down.
			PreferenceUtil.getInstance(context).savePersistSys("NEED_REFRESH_INDEX", true);
			PreferenceUtil.getInstance(context).savePersistSys("Last_Login_User_Id", Long.valueOf(userId).longValue());
			// Contact loading and the XMPP connection are stopped before caches and tables are
			// cleared.
			ContactUtilNew.cancelLoad();
			XMPPManager.getInstance().disconnect();
			
			// The avatar is cached under its full URL, so the same URL is used as the key to
			// delete both the disk file and the memory entry.
			String url = Urls.ShowNormalHeader_Url + "?userId=" + userId;
			File cacheFile = ImageLoader.getInstance().getDiskCache().get(url);
			if(cacheFile.exists()) {
				cacheFile.delete();
			}
			MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
			
			// A second avatar URL, from ShowHeadUtil, is removed from both caches the same way.
			url = ShowHeadUtil.getMyHeadUrl();
			cacheFile = ImageLoader.getInstance().getDiskCache().get(url);
			if(cacheFile.exists()) {
				cacheFile.delete();
			}
			MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
			
			// login_user is blanked, then the user, cache-user and cache-system preference stores
			// are cleared and the in-memory login state is reset.
			PreferenceUtil.getInstance(context).savePersistSys("login_user", "");
			PreferenceUtil.getInstance(context).clearPersistUser();
			PreferenceUtil.getInstance(context).clearCacheUser();
			PreferenceUtil.getInstance(context).clearCacheSys();
			SeuMobileUtil.clearCurrentUser();
			MainActivity.isLogin = false;
			try {
				// clearTable deletes the rows and keeps the schema. An SQLException skips the
				// remaining clears in this block, but the cookie is still cleared afterwards.
				TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), Department.class);
				TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), DepartmentUser.class);
				TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), User.class);
				
				TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), NavigationRss.class);
				TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), RssOption.class);
				
				TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), Friend.class);
				TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), Group.class);
				TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), Cluster.class);
				TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), ClusterMember.class);
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
			LoginService.getInstance().clearCookie();	// 登出时清除cookie
			
			return null;
		}
		
		
		/**
		 * Only calls super; the anonymous subclasses in exitClear and offlineRelogExitClear
		 * override this to notify.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
		
	}
}
