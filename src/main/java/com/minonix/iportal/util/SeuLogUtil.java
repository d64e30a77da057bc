/*
 * Routes debug and error messages to logcat and stores them as ErrorLog rows in the local
 * database. From there they can be exported to a JSON file plus a zip archive, checked for
 * presence, or wiped. The debug methods store a message only when a cached preference flag is on,
 * while the error methods store one on every call. Both go through saveErrorLog into
 * saveErrorLog2DB, which adds the phone model and network type to each message and trims the table
 * before inserting. The export and delete paths use the same two file locations under
 * FileUtil.EXTERNALS_STORAGE.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.ErrorLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对日志的管理，包括保存等功能
 *
 */
public class SeuLogUtil {

	/**
	 * Row window for trimming: before each insert, rows whose id is at most max(id) minus this
	 * value are deleted. For example, with a max id of 500, ids up to 300 go, 301 to 500 stay, and
	 * the new row is then added.
	 */
	private static final long MAX_LOG_LIMIT = 200;
	
	private static final int def_value = -1;
	
	private static final int true_value = 1;
	
	/**
	 * Cached flag with three states: def_value means not yet read from preferences, true_value
	 * means on, and 0 means off.
	 */
	private static int debug = def_value;
	
	public static boolean isLogDebug(Context ctx){
		// The preference is read only while the cache is unset; a null context falls back to
		// SeuMobileUtil.getContext().
		if (debug == def_value){
			//从偏好设置中读取
  			PreferenceUtil util = PreferenceUtil.getInstance(ctx == null ? SeuMobileUtil.getContext(): ctx);
  			boolean isLogDebug = util.queryPersistSysBoolean("CLIENT_IN_DEBUG_MODEL");
  			debug = isLogDebug ? true_value : 0;
		}
		return  (debug == true_value);
	}
	
	public static void setLogDebug(Context ctx ,boolean isLogDebug) {
		PreferenceUtil util = PreferenceUtil.getInstance(ctx);
		util.savePersistSys("CLIENT_IN_DEBUG_MODEL", isLogDebug);
		// Resets the cache rather than storing isLogDebug, so the next isLogDebug call rereads the
		// preference just saved.
		debug = def_value;
		return;
	}
	/**
	 * 调试信息使用
	 * @param tag
	 * @param msg
	 */
	public static void debug(String tag, JSONObject msg) {
		Log.d(tag, msg != null ? msg.toString() : "");
        // Logcat always receives the message, but it is stored in the database only in debug mode,
        // under a tag prefixed with the current activity class path and with appId and
        // appVersionId set to "0".
        if(isLogDebug(null)){
        	SeuLogUtil.saveErrorLog(SeuMobileUtil.getCurrentActivityClassPath()+"-"+tag,msg != null ? msg.toString() : "", "0", "0");
         }
	}	
	/**
	 * 调试信息使用
	 * @param tag
	 * @param msg
	 */
	public static void debug(String tag, String msg) {
		Log.d(tag, msg != null ? msg.toString() : "");
		
        if(isLogDebug(null)){
        	SeuLogUtil.saveErrorLog(SeuMobileUtil.getCurrentActivityClassPath()+"-"+tag,msg, "0", "0");
         }
	}	
	/**
	 * 调试信息使用
	 * @param tag
	 * @param msg
	 */
	public static void debug(String tag, String msg,Throwable t) {
		Log.d(tag, msg,t);
		
        if(isLogDebug(null)){
        	// The throwable is stored by appending its toString to msg, so the stack trace is not
        	// stored.
        	SeuLogUtil.saveErrorLog(SeuMobileUtil.getCurrentActivityClassPath()+"-"+tag,msg+t, "0", "0");
         }
	}	

	/**
	 * 错误信息输出
	 * @param tag
	 * @param msg
	 */
	public static void error(String tag, String msg) {
		// The prefixed tag is used for both logcat and the stored row, and errors are stored
		// whether or not debug mode is on.
		tag = SeuMobileUtil.getCurrentActivityClassPath()+"-"+tag;
		Log.e(tag, msg);
		saveErrorLog(tag, msg, "0", "0");
	}

	/**
	 * 错误信息输出
	 *
	 * @param tag
	 * @param msg
	 * @param t
	 */
	public static void error(String tag, String msg, Throwable t) {
		tag  = SeuMobileUtil.getCurrentActivityClassPath()+"-"+tag;
		Log.e(tag, msg, t);
		saveErrorLog(tag, msg, "0", "0");
	}

	public static void error(String tag, JSONObject msg, Throwable t,
			Header[] headers, int stateCode) {
		tag = SeuMobileUtil.getCurrentActivityClassPath()+"-"+tag;
		StringBuilder head = new StringBuilder();

		if (headers != null) {
			head.append("headers:");
			for (Header h : headers) {
				// Headers are appended with no separator between them, e.g. "headers:A:1B:2".
				head.append(headerToString(h));
			}
		} else {
			head.append("header is null");
		}

		Log.e(tag, new StringBuilder().append("jsonMsg:")
				.append(msg != null ? msg.toString() : "").append("\n")
				.append(head.toString()).append("\n").append("stateCode:")
				.append(stateCode).append("\n").append("errorMsg:")
				.append(t != null ? t.getMessage() : "").toString(), t);

		// The stored text matches the logcat text except that it lacks the "jsonMsg:" prefix and
		// the throwable's stack trace.
		saveErrorLog(
				tag,
				new StringBuilder()
						.append(msg != null ? msg.toString() : "").append("\n")
						.append(head.toString()).append("\n")
						.append("stateCode:").append(stateCode).append("\n")
						.append("errorMsg:")
						.append(t != null ? t.getMessage() : "").toString(),
				"0", "0");
	}


	/**
	 * 保存日志到数据库
	 * @param tag
	 * @param msg
	 */
	public static void saveErrorLog2DB(String tag, String msg, String appId,
			String appVersionId) {
		// Null or empty messages are dropped before any database or network lookup.
		if (msg == null || msg.length() == 0) {
			return;
		}

		Context context = SeuMobileUtil.getContext();
		Dao<ErrorLog, Long> errorDao = null;
		try {
			errorDao = DBHelper.getInstance(context).getErrorDao();
		} catch (SQLException e2) {
			e2.printStackTrace();
		}

		ErrorLog errorLog = new ErrorLog();
		errorLog.setUserId(SeuMobileUtil.getLoginUserId(context));
		ConnectivityManager manager = (ConnectivityManager) SeuMobileUtil
				.getContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		String networkTypeName = null;
		if (info != null) {
			networkTypeName = info.getTypeName();
		}
		// With no active network, networkTypeName stays null and string concatenation writes the
		// text "null".
		errorLog.setMsg("||手机型号："

		+ SeuMobileUtil.getPhoneModel()
		+ "||网络状态："
				+ networkTypeName + "||异常内容：" + msg);
		// Kept as a decimal string of epoch milliseconds; saveErrorLog2File parses it back with
		// Long.parseLong.
		errorLog.setTimestamp(System.currentTimeMillis() + "");
		errorLog.setBaselineVersion("21.4");
		errorLog.setModule(tag);
		errorLog.setAppId(appId);
		errorLog.setAppVersionId(appVersionId);
		try {
			// 删除超过一定数量的日志
			errorDao.executeRaw(
							"delete from  t_m_errorlog where id <=(select max(id)-? from t_m_errorlog )",
						MAX_LOG_LIMIT + "");

			// 插入新日志
			errorDao.create(errorLog);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 错误信息输出
	 * 输出完整的带堆栈痕迹的异常日志
	 * @param e
	 */
	public static void error(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		// The whole stack trace becomes the message, and the empty tag ends up as the activity
		// class path followed by "-".
		SeuLogUtil.error("", sw.getBuffer().toString());
	}
	
	/**
	 * 保存日志到文件
	 * @param tag
	 */
	public static void saveErrorLog2File(String tag) {
		JSONArray arrayLog = new JSONArray();
		
		Context context = SeuMobileUtil.getContext();
		Dao<ErrorLog, Long> errorDao = null;
		try {
			errorDao = DBHelper.getInstance(context).getErrorDao();
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
		
		List<ErrorLog> list = null;
		try {
			// Rows are read in ascending id order, so the exported array lists the oldest stored
			// entry first.
			list = errorDao.queryBuilder().orderBy("id", true).query();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		
		// With no rows, no file is written or zipped, and any earlier export stays on disk.
		if (list != null && list.size() > 0) {
			for (ErrorLog errorLog : list) {
				JSONObject objLog = new JSONObject();
				try {
					objLog.put("userId", errorLog.getUserId() + "");
					objLog.put("baselineVersion", errorLog.getBaselineVersion());
					objLog.put("timestamp",
							Long.parseLong(errorLog.getTimestamp()));
					objLog.put("module", errorLog.getModule());
					objLog.put("msg", errorLog.getMsg());
					objLog.put("appId", errorLog.getAppId());
					objLog.put("appVersionId", errorLog.getAppVersionId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				arrayLog.put(objLog);
			}
			try {
				String strLog = FileUtil.EXTERNALS_STORAGE
						+ "/errorLog/errorLog.log";
				File file = new File(strLog);
				// Parent directories are created only while external storage is mounted; otherwise
				// opening the stream can fail, and the catch below logs that under the given tag.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File path = file.getParentFile();
					if (!path.exists()) {
						path.mkdirs();
					}

				}

				// Opened without append mode, so each export replaces the previous log file before
				// it is zipped.
				FileOutputStream fileOutputStream = new FileOutputStream(
						strLog);
				try {
					fileOutputStream.write(arrayLog.toString().getBytes());
				} finally {
					fileOutputStream.close();
				}

				String strZip = FileUtil.EXTERNALS_STORAGE
						+ "/errorLog/errorLog.zip";
				ZipUtil.zip(strLog, strZip);
			} catch (Exception e) {
				Log.e(tag, "an error occured while writing file...", e);
			}
			
		}
		
	}
	
	/**
	 * 保存错误日志
	 * @param tag
	 * @param msg
	 * @param appId
	 * @param appVersionId
	 */
	public static void saveErrorLog(String tag, String msg, String appId,
			String appVersionId) {
		// 保存到数据库
		saveErrorLog2DB(tag, msg, appId, appVersionId);
	}
	/**
	 * 检查是否有错误日志
	 * @return boolean 
	 */
	public static boolean checkHasErrorLog() {
		boolean rValue = false;
		
		Context context = SeuMobileUtil.getContext();
		Dao<ErrorLog, Long> errorDao = null;
		try {
			errorDao = DBHelper.getInstance(context).getErrorDao();
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
		
		List<ErrorLog> list;
		try {
			// All rows are loaded just to test whether the list is non-empty; a query failure
			// reports false.
			list = errorDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			return rValue;
		}
		if(list != null && list.size()> 0)
			rValue = true;
		return  rValue;
	}
	/**
	 * 删除所有错误日志
	 */
	public static void deleteErrorLog() 
	{
		//删除文件
		String strZip = FileUtil.EXTERNALS_STORAGE
				+ "/errorLog/errorLog.zip";
		String strLog = FileUtil.EXTERNALS_STORAGE
				+ "/errorLog/errorLog.log";
		File fileZip = new File(strZip);
		File fileLog = new File(strLog);
		if(fileZip.exists())
			fileZip.delete();
		if(fileLog.exists())
			fileLog.delete();
		Context context = SeuMobileUtil.getContext();
		Dao<ErrorLog, Long> errorDao = null;
		try {
			errorDao = DBHelper.getInstance(context).getErrorDao();
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
		try {
			// Runs after the two export files are removed, clearing every stored row regardless of
			// the trim window.
			errorDao.executeRaw("delete from t_m_errorlog ");
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Formats a header as "name:value".
	 */
	static String headerToString(Header h) {
		StringBuilder sb = new StringBuilder();
		sb.append(h.getName()).append(":").append(h.getValue());
		return sb.toString();
	}
}
