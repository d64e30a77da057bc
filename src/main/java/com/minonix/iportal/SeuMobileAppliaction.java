/*
 * Sets up the app on each process start. It stores the application context and installs a crash
 * handler, then runs init only in the main process (a name without ':'). init configures image
 * loading, push commands, chat, cookies, the local HTTP service, stored settings and push
 * registration. A static count of started activities opens the chat connection when the app comes
 * to the foreground and drops it when the last started activity stops. loadUserConfig writes a
 * per-role table of which profile fields may be edited, chosen by flags in Urls.
 */
package com.minonix.iportal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.httpserver.HttpService;
import com.minonix.iportal.service.httpserver.SimpleServer;
import com.minonix.iportal.service.pushcmd.RegisterPushCmd;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;


@SuppressLint("NewApi")
public class SeuMobileAppliaction extends Application {

	/**
	 * Number of activities between onStart and onStop across the whole process; 0 means none is
	 * started.
	 */
	public static int mFinalCount = 0;
	public static boolean indexAppEdit = false;

	
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(SeuMobileAppliaction.class.getSimpleName(),
				SeuMobileAppliaction.class.getSimpleName() + " onCreate...");
		SeuMobileUtil.setContext(getApplicationContext());
		// Installed before the process check, so every process gets the crash handler, not only
		// the main one.
		final CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// 仅在主进程中初始化
		String process = SeuMobileUtil.getProcessName();
		// Secondary processes carry a ':' in their name and skip init; a null name also skips it.
		if (process != null && process.indexOf(":") == -1) {
			Log.d(SeuMobileAppliaction.class.getSimpleName(),
					"-process-" + SeuMobileUtil.getProcessName());
			init(SeuMobileAppliaction.this);
		}
		// Registered in every process. Only the edges act: A starts (count 1, chat starts), B
		// starts (2), A stops (1, nothing), B stops (0, chat disconnects).
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
			}
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
			@Override
			public void onActivityStarted(Activity activity) {
				mFinalCount++;
				// 如果mFinalCount ==1 ，说明是从后台到前台
				Log.e("onActivityStarted", mFinalCount + "");
				if (mFinalCount == 1) {
					// 说明从后台回到了前台
					Log.d("onActivityStopped", "说明从后台回到了前台test" + mFinalCount);
					XMPPManager.getInstance().start();
				}
			}
			@Override
			public void onActivityPaused(Activity activity) {
			}
			@Override
			public void onActivityStopped(Activity activity) {
				mFinalCount--;
				// 如果mFinalCount ==0，说明是前台到后台
				Log.i("onActivityStopped", mFinalCount + "");
				if (mFinalCount == 0) {
					// 说明从前台回到了后台
					XMPPManager.getInstance().disconnect();
					Log.d("onActivityStopped", "说明从前台回到了后台test" + mFinalCount);
				}
			}
			@Override
			public void onActivitySaveInstanceState(Activity activity,
					Bundle outState) {
			}
			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * The alias is the hashed serial number read from storage, which WelcomeActivity writes on
	 * each launch; no callback is passed for the alias result.
	 */
	public static void startJPush(Context mContext) {
		// 初始化 JPush
		JPushInterface.setDebugMode(true);
		JPushInterface.init(mContext);
		String alias = SeuMobileUtil.getUserSerialNoMd5(mContext);
		JPushInterface.setAlias(mContext, alias, null);
	}

	/**
	 * Static so it can take any Context; onCreate passes the application itself.
	 */
	public static void init(final Context c) {
		Log.d(SeuMobileAppliaction.class.getSimpleName(), "--init-");
		// Marks this process as the main one first. The image loader gets three download threads,
		// an LRU memory cache capped at SettingManager.MEMORY_CACHE_SIZE and disk cache file names
		// made from the MD5 of each URL; it must be set up before any image is shown.
		PreferenceUtil.setMainProccess(true);

		// 缩略图图片缓存
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				c)
				.threadPoolSize(3)
				.memoryCache(
						new LRULimitedMemoryCache(SettingManager.MEMORY_CACHE_SIZE))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		RegisterPushCmd.init();
		
		XMPPManager.getInstance().init(c);

		// 清除过期的cookie及session级别的cookie
		SeuMobileUtil.getCookieManager().removeExpiredCookie();
		// Session cookies from the last run go together with the auth info cleared below;
		// WelcomeActivity calls checkAuth later when a current user exists.
		SeuMobileUtil.getCookieManager().removeSessionCookie();

		// 初始化http本地服务
		Intent intent = new Intent(c, HttpService.class);
		// Calling startService on a service that is already running only delivers the intent
		// again.
		c.startService(intent);
		// 清理认证信息
		LoginService.getInstance().clearAuth();

		loadUserConfig(c);

		// Both keys are rewritten on every main-process start, so NEED_REFRESH_INDEX is true again
		// after each launch whatever the last run left.
		PreferenceUtil.getInstance(c).savePersistSys("supportMutiDevice", "1");

		PreferenceUtil.getInstance(c).savePersistSys("NEED_REFRESH_INDEX", true);
		//检查帐号是ouath或normal
		String res = PreferenceUtil.getInstance(c).queryPersistSysString("loginType");
		// loginType is written only when missing or empty, so a saved value wins over later
		// changes to Urls.LoginType. 0 gives normal, 1 OAuth, 2 WebView; any other value leaves
		// res as read (null or empty), and that is what gets saved.
		if(res==null||res.length()==0){
			Log.e("loginType", "保存loginType到本地");
			if(Urls.LoginType==0){
				res = "normal";
			}
			else if(Urls.LoginType==1){
				res = "OAuth";
			}
			else if(Urls.LoginType==2){
				res = "WebView";
			}
			
			PreferenceUtil.getInstance(c).savePersistSys("loginType",res);
		}
		else{
			Log.e("loginType", "这里不需要保存了loginType:"+res);
		}
		
		// Push registration and Urls.init come last, after the stored settings above are written.
		startJPush(c);

		Urls.init();
	}

	@Override
	public void onTerminate() {
		// Repeats the cookie clearing from init, then stops the chat connection and the local
		// server.
		super.onTerminate();
		Log.d(SeuMobileAppliaction.class.getSimpleName(),
				SeuMobileAppliaction.class.getSimpleName() + " onTerminate...");

		// 清除过期的cookie及session级别的cookie
		SeuMobileUtil.getCookieManager().removeExpiredCookie();
		SeuMobileUtil.getCookieManager().removeSessionCookie();
		// 取消聊天监听
		XMPPManager.getInstance().disconnect();
		// 销毁服务器
		SimpleServer.stopServer();
	}

	/**
	 * True for API level 11 (Honeycomb) and below: SDK_INT 11 returns true, 12 returns false.
	 */
	public static boolean smallVersionHoneycomb() {
		int version = android.os.Build.VERSION.SDK_INT;
		if (version <= android.os.Build.VERSION_CODES.HONEYCOMB) {
			return true;
		}
		return false;
	}

	/**
	 * 加载用户个性化配置
	 * 
	 * @param c
	 */
	public static void loadUserConfig(Context c) {
		
		
		// Each flag is the canEdit string for one profile field: '1' means editable, '0' means
		// read-only. All start editable and are narrowed by Urls.IndexCardType and
		// Urls.NanWaiTeacher.
		String teacher_canEditMobilePhone = "1";
		String student_canEditMobilePhone = "1";
		String teacher_canEditEmail = "1";
		String student_canEditEmail = "1";
		String teacher_canEditContactTel = "1";
		
		String teacherTip = "";
		String otherTip = "";
		
		// IndexCardType 0 locks teacher mobile, email and contact phone and student mobile and
		// email, and fills in the tips shown beside those fields; any other value keeps them
		// editable with empty tips.
		if(Urls.IndexCardType == 0){
			teacherTip = "请进入portal.example->个人详细信息维护->工号->非常用信息页面中修改。联系方式默认设为了部门内公开，希望您修改为正确值并设置为全部公开（对校内教职工），有利于校内工作联系，学校也可通过短信、微信、邮件、校园移动APP等通道向您发待办提醒消息及各部门通知。";
			otherTip = "请进入portal.example->基本信息维护中修改。";

			teacher_canEditMobilePhone = "0";
			teacher_canEditEmail = "0";
			teacher_canEditContactTel = "0";
			
			student_canEditMobilePhone = "0";
			student_canEditEmail = "0";
		}
		// NanWaiTeacher 1 locks mobile and email for both roles and leaves ContactTel's own flag
		// alone; otherwise ContactTel follows the teacher mobile flag. Trace: IndexCardType 2 with
		// NanWaiTeacher 0 leaves every flag at '1'; IndexCardType 0 with NanWaiTeacher 0 gives '0'
		// everywhere.
		if(Urls.NanWaiTeacher == 1){
			teacher_canEditMobilePhone = "0";
			teacher_canEditEmail = "0";
			student_canEditMobilePhone = "0";
			student_canEditEmail = "0";
		}else{
			teacher_canEditContactTel = teacher_canEditMobilePhone;
		}
		// Builds a JSON object with single-quoted strings and one array per role; each entry holds
		// propertyName, canEdit, tip and canUpdateShare. Tip texts are spliced in unescaped, so
		// they must contain no single quote. Every entry ends with a comma except the last one in
		// its array, which keeps each branch well formed.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("'teacher': [" +
				"{'propertyName': 'loginName','canEdit': '0','tip':'','canUpdateShare': '0'}," +
				"{'propertyName': 'userName','canEdit': '0','tip':'','canUpdateShare': '0'}," +
				"{'propertyName': 'Gender','canEdit': '0','tip':'" + teacherTip + "','canUpdateShare': '1'}," +
				"{'propertyName': 'mobilePhone','canEdit': '" + teacher_canEditMobilePhone + "','tip':'" + teacherTip + "','canUpdateShare': '1'},");

		// The two branches differ only in ContactTel: with NanWaiTeacher 1 it is always editable,
		// otherwise it uses teacher_canEditContactTel.
		if(Urls.NanWaiTeacher == 1){
			sb.append("{'propertyName': 'ContactTel','canEdit': '1','tip':'" + teacherTip + "','canUpdateShare': '1'}," +
					"{'propertyName': 'Field4','canEdit': '1','tip':'','canUpdateShare': '1'}," +
					"{'propertyName':\t'selfIntro','canEdit': '1','tip':'','canUpdateShare': '1'},"+
					"{'propertyName':\t'Email','canEdit': '" + teacher_canEditEmail + "','tip':'" + teacherTip + "','canUpdateShare': '1'}");
		}
		else{
			sb.append("{'propertyName': 'ContactTel','canEdit': '" + teacher_canEditContactTel + "','tip':'" + teacherTip + "','canUpdateShare': '1'}," +
					"{'propertyName': 'Field4','canEdit': '1','tip':'','canUpdateShare': '1'}," +
					"{'propertyName':\t'selfIntro','canEdit': '1','tip':'','canUpdateShare': '1'},"+
					"{'propertyName':\t'Email','canEdit': '" + teacher_canEditEmail + "','tip':'" + teacherTip + "','canUpdateShare': '1'}");
		}
			
		sb.append("],");
		
		sb.append("'student': [");
		sb.append("{'propertyName': 'loginName','canEdit': '0','tip':'','canUpdateShare': '0'}," +
				"{'propertyName': 'userName','canEdit': '0','tip':'','canUpdateShare': '0'}," +
				"{'propertyName': 'Gender','canEdit': '0','tip':'" + otherTip + "','canUpdateShare': '1'}," +
				"{'propertyName': 'mobilePhone','canEdit': '" + student_canEditMobilePhone + "','tip':'" + otherTip + "','canUpdateShare': '1'},");
		// Dormitory fields depend on IndexCardType: 0 adds only dormitory, 1 adds only
		// dormitoryTel, any other value adds both. The graduate array below repeats this.
		if(Urls.IndexCardType == 0){
			//do nothing
		}else{
			sb.append("{'propertyName': 'dormitoryTel','canEdit': '1','tip':'','canUpdateShare': '1'},");
		}
		if(Urls.IndexCardType == 1){
			//do nothing
		}else{
			sb.append("{'propertyName': 'dormitory','canEdit': '0','tip':'" + otherTip + "','canUpdateShare': '1'},");
		}
		sb.append("{'propertyName': 'selfIntro','canEdit': '1','tip':'','canUpdateShare': '1'}," +
				"{'propertyName':\t'Email','canEdit': '" + student_canEditEmail + "','tip':'" + otherTip + "','canUpdateShare': '1'}");
		sb.append("], ");
		
		sb.append("'graduate': [");
		sb.append("{'propertyName': 'loginName','canEdit': '0','tip':'','canUpdateShare': '0'}," +
				"{'propertyName': 'userName','canEdit': '0','tip':'','canUpdateShare': '0'}," +
				"{'propertyName': 'Gender','canEdit': '0','tip':'" + otherTip + "','canUpdateShare': '1'}," +
				"{'propertyName': 'mobilePhone','canEdit': '" + student_canEditMobilePhone +   "','tip':'" + otherTip + "','canUpdateShare': '1'},");
		if(Urls.IndexCardType == 0){
			//do nothing
		}else{
			sb.append("{'propertyName': 'dormitoryTel','canEdit': '1','tip':'','canUpdateShare': '1'},");
		}
		if(Urls.IndexCardType == 1){
			//do nothing
		}else{
			sb.append("{'propertyName': 'dormitory','canEdit': '0','tip':'" + otherTip + "','canUpdateShare': '1'},");
		}
		sb.append("{'propertyName': 'selfIntro','canEdit': '1','tip':'','canUpdateShare': '1'}," +
				"{'propertyName':\t'Email','canEdit': '" + student_canEditEmail + "','tip':'" + otherTip + "','canUpdateShare': '1'}");
		sb.append("], ");
		
		sb.append("'parents': [");
		// Parents reuse the student flags and have canUpdateShare '0' on every field; their
		// ContactTel takes the student mobile flag and the teacher tip.
		sb.append("{'propertyName': 'loginName','canEdit': '0','tip':'','canUpdateShare': '0'}," +
				"{'propertyName': 'userName','canEdit': '0','tip':'','canUpdateShare': '0'}," +
				"{'propertyName': 'mobilePhone','canEdit': '" + student_canEditMobilePhone + "','tip':'" + otherTip + "','canUpdateShare': '0'}," +
				"{'propertyName': 'ContactTel','canEdit': '" + student_canEditMobilePhone + "','tip':'" + teacherTip + "','canUpdateShare': '0'}," +
				"{'propertyName': 'Email','canEdit': '" + student_canEditEmail + "','tip':'" + otherTip + "','canUpdateShare': '0'}");
		sb.append("], ");
		
		sb.append("'other': [");
		sb.append("{'propertyName': 'loginName','canEdit': '0','tip':'','canUpdateShare': '0'}," +
				"{'propertyName': 'userName','canEdit': '0','tip':'','canUpdateShare': '0'}," +
				"{'propertyName': 'Gender','canEdit': '0','tip':'" + otherTip + "','canUpdateShare': '1'}," +
				"{'propertyName': 'mobilePhone','canEdit': '" + student_canEditMobilePhone + "','tip':'" + otherTip + "','canUpdateShare': '1'}," +
				"{'propertyName':\t'selfIntro','canEdit': '1','tip':'','canUpdateShare': '1'},"+
				"{'propertyName':\t'Email','canEdit': '" + student_canEditEmail + "','tip':'" + otherTip + "','canUpdateShare': '1'}");
		sb.append("]");
		sb.append("}");
		// Overwrites systemConfig on every call, so the stored table matches the Urls flags of
		// this run.
		PreferenceUtil.getInstance(c).savePersistSys("systemConfig", sb.toString());
	}
}
