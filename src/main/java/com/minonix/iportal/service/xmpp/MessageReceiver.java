/*
 * BroadcastReceiver for JPush intents. A registration ID is rebroadcast inside this package.
 * Custom messages go to a single-thread executor, which turns the push payload into a Message.
 * Chat messages (xmpptype 0) either update the launcher badge or show a notification through
 * MNotification and broadcast RECEIVE_NEW_MSG. Other types go to MessageExplainer.
 * Notification-received and notification-opened intents are only logged.
 */
package com.minonix.iportal.service.xmpp;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.Message;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {
	
	private static final String TAG = "MessageReceiver";
	/**
	 * Action of the broadcast sent after a pushed chat message has been notified.
	 */
	public static final String RECEIVE_NEW_MSG = "com.minonix.iportal.service.xmpp.MessageReceiver_receive_new_msg";
	
	private static final String NOTIFICATION_CHANNEL = "cn.edu.nju.iportal";
	
	/**
	 * Static and single-threaded, so pushes across all receiver instances are processed one at a
	 * time, in submission order, off the thread that runs onReceive.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	
	private NotificationManager nm;


	static{
		Log.d(TAG,MessageReceiver.class.getName()+".class loaded");
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(nm == null){
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		PreferenceUtil.isDefault = false;
		PreferenceUtil.setMainProccess(true);
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {// 检查用户是否注册了JPush
			Log.d(TAG, "JPush用户注册成功");
			String pushId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "JPush用户注册成功" + pushId);
			// The action is built from a fixed string, and setPackage limits delivery to this app.
			Intent pushIdIntent = new Intent(
					"com.minonix.iportal.util.SeuMobileUtil" + "_jpushId");
			pushIdIntent.setPackage(context.getPackageName());
			pushIdIntent.putExtra("jpushId", pushId);
			context.sendBroadcast(pushIdIntent);
		}  else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {// 接收到推送下来的自定义消息
			Log.d(TAG, "接收到推送下来的自定义消息");
			// Parsing and notification run on the executor, so onReceive returns quickly.
			executor.execute(new PushInvoke(context,intent));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {// 接收到推送下来的通知
			Log.d(TAG, "接收到推送下来的通知");
			receivingNotification(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {// 用户点击打开了通知
			Log.d(TAG, "用户点击打开了通知");
			openNotification(context, bundle);
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	private void openNotification(Context context, Bundle bundle) {
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		System.out.println(extras);
	}

	private void receivingNotification(Context context, Bundle bundle) {
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		Log.d(TAG, " title : " + title);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		Log.d(TAG, "message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.d(TAG, "extras : " + extras);
	}

	class PushInvoke implements Runnable{

		private Context context;
		private Intent intent;

		public PushInvoke(Context context, Intent intent) {
			this.context = context;
			this.intent = intent;
		}

		@Override
		public void run() {
			final Bundle bundle = intent.getExtras();
			SeuLogUtil.debug("pushMsg", bundle.toString());
			final User user = SeuMobileUtil.getCurrentUser();
			// Pushes arriving while no user is logged in are dropped.
			if (user == null) {
				return;

			}

			String messageContent = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String messageJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Message message = new Message();
			message.setContent(messageContent);
			// The extras must be JSON holding an integer "xmpptype". For type 0, the message body
			// is itself a JSON message rebuilt by Message.fromJson, which replaces the plain
			// Message. Any parse failure logs the bundle and drops the push.
			try {
				JSONObject json = new JSONObject(messageJson);
				Log.e("MessageReceiver", "dev push"+json.toString());
				int xmppType = json.getInt("xmpptype");
				if(xmppType == 0){
					message = Message.fromJson(messageContent);
				}
				message.setXmppType(xmppType);
			} catch (Exception e) {
				SeuLogUtil.error("message parse error",bundle.toString());
				return;
			}
			message.setPushed(true);

			if(message.getXmppType() == 0){
				String text = "您有新消息";
				// Only content type 0 shows its text; every other type shows the fixed generic
				// text.
				if (message.getContentType() == 0) {
					text = message.getContent();
				}
				// Gives "Sender:text", with an extra suffix when debug logging is on.
				text = MessageFormat.format("{0}:{1}",message.getFromName(),text);
				if (SeuLogUtil.isLogDebug(context)) {
					text += "-来自push";
				}
				boolean mute = false;
				try {
					// im_mute equal to 1 is passed to notice as voiceTip, which then posts no
					// notification at all.
					if(message.getAttributes().has("im_mute") && message.getAttributes().getInt("im_mute")==1){
						mute = true;
					}else{
						mute = false;
					}
					// A "content" attribute holding JSON with both "badgeValue" and "content",
					// e.g. {"badgeValue":"5","content":"..."}, updates the badge and returns. In
					// that case neither a notification nor the RECEIVE_NEW_MSG broadcast is sent.
					if(message.getAttributes().has("content")){
						String badge = message.getAttributes().getString("content");
						Log.e("MessageReceiver", "dev badge:"+badge);
						if(badge != null && badge.length() > 0){
							try {
								JSONObject json = new JSONObject(badge);
								if(json.has("badgeValue") && json.has("content")){
									setBadge(context, Integer
											.parseInt(json.getString("badgeValue"))
											,json.getString("content"));
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The same text serves as both the status-bar name and the notification body.
				MNotification.getInstance().notice(context,text,"消息提醒",text,mute);
				context.sendBroadcast(new Intent(RECEIVE_NEW_MSG));
			}else{
				// Non-chat types, such as type 2 commands, are handed over with the pushed flag
				// already set.
				MessageExplainer.getInstance().explainMessage(message, context);
			}
		}
	};

	/**
	 * Same manufacturer dispatch as in MessageExplainer, except that one branch also shows the
	 * supplied text.
	 */
	private void setBadge(Context context, int count, String con) {
		if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
			// 华为
			try {
				setHUAWEIIconBadgeNum(context, count);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
			// 小米
			try{
				setXIAOMIIconBadgeNum(context, count,con);
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
			// 三星
			try {
				Uri uri = Uri.parse("content://com.sec.badge/apps");
				Cursor cursor = context.getContentResolver().query(uri,
						null, null, null, null);
				if (cursor != null) {
					cursor.close();
					setSAMSUNGIconBadgeNum(context, count);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@SuppressLint("NewApi")
	private void setHUAWEIIconBadgeNum(Context context, int num)
			throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("package", context.getPackageName());
		bundle.putString("class", "com.minonix.iportal.WelcomeActivity");
		bundle.putInt("badgenumber", num);
		context.getContentResolver().call(
				Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
				"change_badge", null, bundle);
	}

	/**
	 * Cancels all of the app's notifications, posts one with the given text under ID 0, and sets
	 * its count through the hidden extraNotification field. The count is also saved under
	 * "messageCount" so MNotification.notice reapplies it later. A reflection failure is printed,
	 * and in that case nothing is saved or posted.
	 */
	@SuppressLint("NewApi")
	private void setXIAOMIIconBadgeNum(Context context, int num,String con)
			throws Exception {
		try {
			NotificationManager nm = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll(); // 清除掉所有的消息
			Notification.Builder builder = new Notification.Builder(
					context.getApplicationContext()).setContentTitle("")
					.setContentText(con)
					.setSmallIcon(R.drawable.ic_launcher);
			Notification notification = builder.build();
			Field field = notification.getClass().getDeclaredField(
					"extraNotification");
			Object extraNotification = field.get(notification);
			Method method = extraNotification.getClass().getDeclaredMethod(
					"setMessageCount", int.class);
			method.invoke(extraNotification, num);
			PreferenceUtil.getInstance(context).saveNotCleanUserSys("messageCount", num);
			Log.e("dev", "dev xiaomi push save count"+ num);
			nm.notify(0, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Broadcasts a badge-count update naming this package and its launcher activity class; any
	 * launcher listening for that action applies the number.
	 */
	private void setSAMSUNGIconBadgeNum(Context context, int num)
			throws Exception {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", num);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name",
				"com.minonix.iportal.WelcomeActivity");
		context.sendBroadcast(intent);

	}
	
}
