/*
 * Saves incoming chat messages and keeps a per-user conversation table that feeds the new-message
 * notification. prepareEvent writes the message, then updates the conversation between the
 * logged-in user and the sender; getFromConversation reads those conversations back and sums their
 * unread counts. Both use DBHelper's ORMLite DAOs and log SQL errors instead of throwing them.
 */
package com.minonix.iportal.util;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.db.msg.Message;
import com.minonix.iportal.events.ReceiveChatMsgEvent;
import com.minonix.iportal.service.xmpp.MNotification;

import java.sql.SQLException;
import java.util.List;

/**
 * 聊天消息的保存与未读统计
 */
public class MessageSaveUtil {

	private static final String TAG = "MessageSaveUtil";

	/**
	 * 保存消息；消息是新的时，更新（或新建）登录用户与发送者的会话：最后一条消息、未读数+1、免打扰
	 */
	public static synchronized void prepareEvent(ReceiveChatMsgEvent event, Context ctx) {
		// synchronized keeps two events for the same sender from reading the same unread count and
		// losing an increment.
		Message message = event.getMessage();
		long userId = SeuMobileUtil.getLoginUserId(ctx);
		try {
			DBHelper db = DBHelper.getInstance(ctx);
			// createOrUpdate reports isCreated only when the message id was not stored yet; a
			// repeated delivery updates the row and returns here, so the unread count is not
			// raised twice.
			if (!db.getChatDao().createOrUpdate(new Chat(message.getId(), message.getSenderId(), message.getContent(),
					message.getAttributes().optString("summary", null))).isCreated()) {
				return;
			}
			Dao<Conversation, Long> dao = db.getConversationDao();
			Conversation conversation = dao.queryBuilder().where().eq("userId", userId).and()
					.eq("targetId", message.getSenderId()).queryForFirst();
			// The first message from a sender creates the conversation row.
			if (conversation == null) {
				conversation = new Conversation(userId, message.getSenderId());
			}
			conversation.setLastMessageId(message.getId());
			conversation.setLastMessageContent(message.getContent());
			conversation.setFromName(message.getFromName());
			conversation.setLastTime(System.currentTimeMillis());
			// For example, a conversation with 2 unread becomes 3.
			conversation.setUnreadCount(conversation.getUnreadCount() + 1);
			// A missing im_mute attribute reads as 0, so the conversation is then treated as not
			// muted.
			conversation.setMute(message.getAttributes().optInt("im_mute") == 1);
			dao.createOrUpdate(conversation);
		} catch (SQLException e) {
			SeuLogUtil.error(TAG, "保存消息失败", e);
		}
	}

	/**
	 * 登录用户所有未读会话的统计，最后一条取最近更新的会话
	 */
	public static MNotification.NewMessageNotice getFromConversation(Context ctx) {
		MNotification.NewMessageNotice notice = new MNotification.NewMessageNotice();
		try {
			// Newest lastTime first, with id breaking ties, so the first row is the most recently
			// updated conversation; only rows of the logged-in user with unread messages are read.
			List<Conversation> list = DBHelper.getInstance(ctx).getConversationDao().queryBuilder()
					.orderBy("lastTime", false).orderBy("id", false).where()
					.eq("userId", SeuMobileUtil.getLoginUserId(ctx)).and().gt("unreadCount", 0).query();
			// For conversations with 2 and 3 unread, msgCount is 5 and conversationCount is 2.
			int count = 0;
			for (Conversation c : list) {
				count += c.getUnreadCount();
			}
			notice.setMsgCount(count);
			notice.setConversationCount(list.size());
			// With no unread conversations, only the zero counts are set.
			if (!list.isEmpty()) {
				Conversation last = list.get(0);
				notice.setFromName(last.getFromName());
				notice.setLastMessageContent(last.getLastMessageContent());
				notice.setLastMessageId(last.getLastMessageId());
				notice.setVoiceTip(last.isMute());
			}
		} catch (SQLException e) {
			SeuLogUtil.error(TAG, "统计未读消息失败", e);
		}
		// On a SQL error the notice is returned with whatever was set before the failure.
		return notice;
	}
}
