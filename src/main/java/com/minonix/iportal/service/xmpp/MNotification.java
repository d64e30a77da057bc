/*
 * Builds the single status-bar notification for unread chat messages. startNotification schedules
 * one delayed task on a shared Timer. That task reads an unread summary, builds the title and
 * body, and hands them to notice. The isRunning flag stops a second call from scheduling another
 * task until the current one finishes. notice reads the sound setting from a per-user preference
 * and posts under a fixed ID, so each new notification replaces the previous one;
 * clearNotification removes it by the same ID.
 */
package com.minonix.iportal.service.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.util.MessageSaveUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

public class MNotification {

	private static final MNotification INSTANCE = new MNotification();

	private static final int NOTIFICATION_ID = 52;

	/**
	 * Set before a task is scheduled and cleared in the task's finally block, so calls made during
	 * the 500 ms wait are dropped.
	 */
	private boolean isRunning;

	/**
	 * One Timer thread runs every scheduled task for the singleton.
	 */
	private Timer timer = new Timer();
	private long userId = 0;

	public static MNotification getInstance() {
		return INSTANCE;
	}
	
	public void startNotification(final Context context) {
		if(isRunning){
			return;
		}
		isRunning = true;

		// The summary is read 500 ms after the call rather than immediately.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					NewMessageNotice statistic = MessageSaveUtil
							.getFromConversation(context);

					final int count = statistic.getMsgCount();
					// Returning here still runs the finally block, so the guard flag is cleared.
					if (count == 0) {
						return;
					}
					String format = context.getResources().getString(
							R.string.new_msg_notice_format1);
					String title = MessageFormat.format(format,
							statistic.getFromName(), count);
					// With more than one conversation, the title switches to a format built from
					// the conversation count instead of the sender name.
					if (statistic.getConversationCount() > 1) {
						format = context.getResources().getString(
								R.string.new_msg_notice_format2);
						title = MessageFormat.format(format,
								statistic.getConversationCount(), count);
					}
					String content = statistic.getLastMessageContent();
					// Long previews are cut; a 25-character message becomes its first 20
					// characters plus "...".
					if (content != null && content.length() > 20) {
						content = content.substring(0, 20) + "...";
					}
					Chat chat = getChatById(statistic.getLastMessageId());

					String summary = chat == null ? null : chat.getSummary();
					// A non-empty chat summary replaces the preview entirely and is not truncated.
					if (summary != null && summary.length() > 0) {
						content = summary;
					}
					// Prefixes the sender name, giving "Name:content".
					content = MessageFormat.format("{0}:{1}",
							statistic.getFromName(), content);

					notice(context, statistic.getFromName(), title, content,
							statistic.isVoiceTip());
				} finally {
					isRunning = false;
				}
			}

			private Chat getChatById(String lastMessageId) {
				Chat chat = null;
				try {
					// A null id is replaced by "-1" so queryForId always receives a key; on a
					// SQLException the method returns null and the plain preview is kept.
					if (lastMessageId == null) {
						lastMessageId = "-1";
					}
					chat = DBHelper.getInstance(context).getChatDao()
							.queryForId(lastMessageId);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return chat;
			}
		}, 500);
	}

	public void notice(final Context context, String statusBar, String title,
			String msg, boolean voiceTip) {
		// A true voiceTip suppresses the notification completely.
		if(voiceTip){
			return;
		}
		userId = SeuMobileUtil.getLoginUserId(context);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;

		String statusTitle = context.getResources().getString(
				R.string.new_msg_notice_title_format);
		statusTitle = MessageFormat.format(statusTitle, statusBar);
		notification.tickerText = statusTitle;

		String msgVoiceConfig_ = PreferenceUtil.getInstance(context)
				.queryPersistUserString("msgVoiceConfig");
		// A missing or empty setting counts as "0" (silent); only "1" enables the default sound,
		// and non-numeric text makes parseInt throw NumberFormatException.
		if(msgVoiceConfig_ == null || msgVoiceConfig_.equals("")){
			msgVoiceConfig_ = "0";
		}
		int msgVoiceConfig = Integer.parseInt(msgVoiceConfig_);

		if (msgVoiceConfig == 1) {
			notification.defaults = Notification.DEFAULT_SOUND;
			if(!voiceTip){
				notification.defaults = Notification.DEFAULT_SOUND;
			}else{
				notification.defaults = 0;
			}
		} else {
			notification.defaults = 0;
		}
		// Auto-cancel removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(context, MainActivity.class);
		// Tapping opens MainActivity with showType "1".
		intent.putExtra("showType", "1");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		notification.setLatestEventInfo(context, title, msg, pendingIntent);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// On this manufacturer, all of the app's notifications are cleared first. The badge count
		// saved under "messageCount" is then applied through a hidden extraNotification field via
		// reflection. Reflection errors are printed, and the notification is still posted.
		if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
			nm.cancelAll(); // 清除掉所有的通知
			int count = PreferenceUtil.getInstance(context).queryNotCleanUserInt("messageCount");
			Log.e("notice", "dev notice 普通push 待办数量获取:"+count);
			// 对于小米角标设置需要特殊处理，这里使用反射调用的方法。
			try {
				Field field = notification.getClass().getDeclaredField(
						"extraNotification");
				Object extraNotification = field.get(notification);
				Method method = extraNotification.getClass()
						.getDeclaredMethod("setMessageCount", int.class);
				method.invoke(extraNotification, count);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The fixed ID makes this notification replace any earlier one and lets clearNotification
		// find it.
		nm.notify(NOTIFICATION_ID, notification);
	}

	public static void clearNotification(Context context) {
		((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(NOTIFICATION_ID);
	}

	/**
	 * Plain holder for the unread summary, filled by MessageSaveUtil.getFromConversation and read
	 * by the timer task.
	 */
	public static class NewMessageNotice {

		private int msgCount;
		private String lastMessageContent;
		private String lastMessageId;
		private int conversationCount;
		private String fromName;
		private boolean voiceTip;

		public int getMsgCount() {
			return msgCount;
		}

		public void setMsgCount(int msgCount) {
			this.msgCount = msgCount;
		}

		public String getLastMessageContent() {
			return lastMessageContent;
		}

		public void setLastMessageContent(String lastMessageContent) {
			this.lastMessageContent = lastMessageContent;
		}

		public int getConversationCount() {
			return conversationCount;
		}

		public void setConversationCount(int conversationCount) {
			this.conversationCount = conversationCount;
		}

		public String getFromName() {
			return fromName;
		}

		public void setFromName(String fromName) {
			this.fromName = fromName;
		}

		public boolean isVoiceTip() {
			return voiceTip;
		}

		public void setVoiceTip(boolean voiceTip) {
			this.voiceTip = voiceTip;
		}

		public void setLastMessageId(String lastMessageId) {
			this.lastMessageId = lastMessageId;
		}

		public String getLastMessageId() {
			return lastMessageId;
		}

	}

}
