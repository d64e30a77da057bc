/*
 * Dispatches incoming messages by their XMPP type. Type 2 messages are system commands, handled on
 * the main thread. A JSON "setBadgeValue" command updates the launcher badge; any other command
 * goes through MessageParser and CommandFactory. All other types are wrapped in a
 * ReceiveChatMsgEvent, prepared by MessageSaveUtil and posted on the event bus. The singleton
 * keeps the latest context in mContext and the notification manager in nm, and both are
 * overwritten on each call.
 */
package com.minonix.iportal.service.xmpp;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.minonix.iportal.R;
import com.minonix.iportal.broadcast.Command;
import com.minonix.iportal.broadcast.CommandExecutor;
import com.minonix.iportal.broadcast.CommandFactory;
import com.minonix.iportal.db.msg.Message;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.events.ReceiveChatMsgEvent;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.util.MessageSaveUtil;
import com.minonix.iportal.util.PreferenceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageExplainer {

	private static MessageExplainer instance = new MessageExplainer();

	private NotificationManager nm;
	private Context mContext;

	public static MessageExplainer getInstance() {
		return instance;
	}

	public void explainMessage(final Message message, Context context) {
		int messageType = message.getXmppType();
		// The main-thread Runnable reads this field rather than the context parameter.
		this.mContext = context;
		if (messageType == 2) {
			AsyncUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					String con = message.getContent();
					try {
						// Non-JSON content throws JSONException, which is printed, and the content
						// then falls through to MessageParser.
						JSONObject json = new JSONObject(con);

						if (json.has("command")) {
							String commd = json.getString("command");
							if (commd != null && commd.length() > 0
									&& commd.equals("setBadgeValue")) {
								// The badge value is nested JSON text: content
								// "{\"badgeValue\":\"3\"}" yields setBadge(3). A non-numeric
								// badgeValue throws NumberFormatException, which this
								// JSONException catch does not handle.
								if (json.has("content")) {
									String badgeContent = json
											.getString("content");
									JSONObject conJsonObject = new JSONObject(
											badgeContent);
									setBadge(mContext, Integer
											.parseInt(conJsonObject
													.getString("badgeValue")));
									return;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached for non-badge commands, unparsable JSON, or a setBadgeValue command
					// lacking "content"; a null command is ignored.
					Command cmd = MessageParser.getInstance().parseCommand(
							message.getContent());

					if (cmd != null) {
						CommandExecutor cmdExecutor = CommandFactory
								.getInstance().getCommandExecutor(cmd);
						// A parsed command that no executor handles is only logged.
						if (cmdExecutor == null) {
							Log.i("MessageExplainer",
									"unknown command " + message.getContent());
						} else {
							cmdExecutor.execute(cmd);
						}
					}
				}
			});

		} else {
			// Any type other than 2 is treated as chat and delivered to subscribers through the
			// bus.
			ReceiveChatMsgEvent event = new ReceiveChatMsgEvent(message);
			MessageSaveUtil.prepareEvent(event, context);
			BusProvider.getInstance().post(event);
		}
	}

	/**
	 * Chooses the badge mechanism by Build.MANUFACTURER; other manufacturers get nothing, and
	 * exceptions in each branch are only printed.
	 */
	private void setBadge(Context context, int count) {
		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
			// 华为
			try {
				setHUAWEIIconBadgeNum(context, count);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
			// 小米
			try {
				Log.e("notice", "dev xmpp 数量:" + count);
				// This branch draws no badge; it stores the count under "messageCount", where
				// MNotification.notice reads it when it next posts a notification.
				PreferenceUtil.getInstance(context).saveNotCleanUserSys("messageCount", count);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
			// 三星
			try {
				Uri uri = Uri.parse("content://com.sec.badge/apps");
				// The query only checks that the Samsung badge provider exists; the cursor is closed
				// unused.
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

	/**
	 * Passes the package, launcher activity class and number to the launcher's badge provider
	 * through ContentResolver.call with the "change_badge" method.
	 */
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

	@SuppressLint("NewApi")
	private void setXIAOMIIconBadgeNum(Context context, int num)
			throws Exception {
		try {
			Notification.Builder builder = new Notification.Builder(
					context.getApplicationContext()).setContentTitle("")
					.setContentText("")
					.setSmallIcon(R.drawable.ic_launcher);
			Notification notification = builder.build();
			Field field = notification.getClass().getDeclaredField(
					"extraNotification");
			Object extraNotification = field.get(notification);
			Method method = extraNotification.getClass().getDeclaredMethod(
					"setMessageCount", int.class);
			method.invoke(extraNotification, num);
			nm.notify(0, notification);
			nm.cancel(0);
			Log.e("dev", "dev xiaomi 代码执行");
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
