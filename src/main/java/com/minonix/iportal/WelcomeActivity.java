/*
 * Launch activity that prepares per-device state and sends background reports. It stores the MD5
 * of the device serial number, runs InitUtil, uploads any saved crash files and trims the
 * conversation table. For a logged-in user it also checks auth and registers for push. Through
 * MyInitTask it posts usage statistics once onCreate has finished.
 */
package com.minonix.iportal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.InitUtil;
import com.minonix.iportal.util.MdUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import java.io.File;
import java.sql.SQLException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends SudyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The hashed serial is stored on every launch; startJPush and saveUserMobileStatistic read
		// it back through getUserSerialNoMd5.
		String user_serial_no = SeuMobileUtil.getUserSerialNo(this);
		String user_serial_no_md5 = MdUtil.MD5_key(user_serial_no);
		SeuMobileUtil.setUserSerialNoMd5(this, user_serial_no_md5);
		
		new InitUtil(this).init();
		new MyInitTask().execute();
		
		//保存日志至服务器
		saveErrorLogs();
		
		try {
			// Keeps only the highest id for each userId and targetId pair: rows 3, 7 and 9 for one
			// pair leave only 9. A failure is printed and startup goes on.
			DBHelper.getInstance(getApplicationContext()).getConversationDao().executeRaw("delete from " +
					"t_m_conversation where id not in (select max(id) from t_m_conversation t group by t.userId,t.targetId);");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		User user = SeuMobileUtil.getCurrentUser();
		// The auth check and push registration run only when a current user is stored.
		if(user != null){		
			LoginService.getInstance().checkAuth(null);
			//注册apns
			SeuMobileUtil.regApns();
		}	
	}	
	
	//记录用户统计信息
	private void saveUserMobileStatistic(){
		RequestParams params = new RequestParams();
		final String url = Urls.Save_Vistit_Statistic_URL;
		long userId = SeuMobileUtil.getLoginUserId(this.getApplicationContext());
		String mobileId = SeuMobileUtil.getUserSerialNoMd5(this.getApplicationContext());
		String screenSize = SeuMobileUtil.getScreenSize(this.getApplicationContext());
		ConnectivityManager connectionManager = (ConnectivityManager)getApplicationContext()
	    .getSystemService(Context.CONNECTIVITY_SERVICE);
	    // With no active network the info is null and netType is sent as an empty string.
	    NetworkInfo info = connectionManager.getActiveNetworkInfo();
	    String netType = "";
	    if (info != null) {
	    	netType = info.getTypeName();
		}
	    params.put("userId", userId);
	    params.put("mobileId", mobileId);
	    params.put("netType", netType);
	    params.put("mobileType", "android");
	    params.put("screenSize", screenSize);
	    // The version is sent as this fixed string, not read from the package.
	    params.put("clientVersion", "1.4.6");
	    // The reply is not used; each handler only calls its parent.
	    SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler(){
	    	
	    	@Override
	    	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    		super.onFailure(statusCode, headers, throwable, errorResponse);
	    	}
	    	@Override
	    	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			    super.onSuccess(statusCode, headers, response);
	    	}
	    	@Override
	    	public void onFinish() {
	    		super.onFinish();
	    		
	    	}
	    });
	} 
	
	private void saveErrorLogs(){
		File f_crash_old = new File(FileUtil.EXTERNALS_STORAGE + "/crash/");
		// listFiles returns null when the crash folder doesn't exist, and then nothing is sent.
		// The array is final so the response handler can delete exactly these files.
		final File[] crashArr = f_crash_old.listFiles();
		String totalString="";
		if(crashArr==null || crashArr.length == 0){
			return;
		}
		for(File f: crashArr){
			// All files are joined with no separator into one remark value.
			String readString=FileUtil.read(f);
			totalString+=readString;
		}
		
		RequestParams params = new RequestParams();
		final String url = Urls.SaveErrorLog_URL;
		params.put("remark", totalString);
		
		SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler(){
	    	
	    	@Override
	    	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    		super.onFailure(statusCode, headers, throwable, errorResponse);
	    	}
	    	@Override
	    	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	    		if (response!=null) {
	    			try {
						// Files are deleted only on result "1", and only those that were sent; a
						// crash written after the upload began stays for the next upload.
						if (response.getString("result").equals("1")) {
							for(File file:crashArr){
						    	if(file.exists()){
						    		file.delete();
						    	}
						    }
						}else{
							SeuLogUtil.error(TAG, response.getString("reason"));
						}
					} catch (JSONException e) {
						SeuLogUtil.error(TAG, "解析json数据失败",e);
					}
				}
	    	    	
			    super.onSuccess(statusCode, headers, response);
	    	}
	    	@Override
	    	public void onFinish() {
	    		super.onFinish();
	    		
	    	}
	    });
		
	}
	
	/**
	 * doInBackground does nothing, so the task only moves saveUserMobileStatistic into
	 * onPostExecute, which runs on the main thread after onCreate has returned.
	 */
	private class MyInitTask extends AsyncTask<Object, Integer, String>{
	    
		@Override
        protected String doInBackground(Object... params) {
	        return "";
        }
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}		
		
		@Override
		protected void onPostExecute(String result) {
		    saveUserMobileStatistic();
			super.onPostExecute(result);
		}
		
	}

}
