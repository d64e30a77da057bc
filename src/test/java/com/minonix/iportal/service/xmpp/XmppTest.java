/*
 * Runs the app's XMPP client against a local server on port 5222, plus the portal server
 * TestSupport brings up. Before each test it logs in the first test account and waits until
 * XMPPManager reports a connection. The tests check that the connection follows started activities
 * and ends on exit. Chat messages from other accounts are expected to be stored, counted as unread
 * and summed up in notification 52. Command messages go through MessageExplainer. send opens its
 * own Smack connection for each message and closes it afterwards.
 */
package com.minonix.iportal.service.xmpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.minonix.iportal.MainActivity;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.TestSupport;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.db.msg.Message;
import com.minonix.iportal.my.SeniorSettingActivity;
import com.minonix.iportal.util.ExitUtil;
import com.minonix.iportal.util.PreferenceUtil;

import java.net.InetAddress;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class XmppTest {

	private Application app;
	private final XMPPManager xmpp = XMPPManager.getInstance();

	@Before
	public void setUp() throws Exception {
		TestSupport.startPortal();
		app = RuntimeEnvironment.getApplication();
		// Static state that can carry over between tests, so it is set to 0 before this test
		// starts any activity.
		SeuMobileAppliaction.mFinalCount = 0;
		TestSupport.loginAs("zhangsan", "zs123456");
		TestSupport.pumpUntil(15000, xmpp::isConnected);
	}

	@Test
	public void connectionFollowsForegroundAndLogout() throws Exception {
		xmpp.disconnect();
		TestSupport.pumpUntil(5000, () -> !xmpp.isConnected());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.pumpUntil(15000, xmpp::isConnected);
		ActivityController<SeniorSettingActivity> senior = Robolectric.buildActivity(SeniorSettingActivity.class).setup();
		// Stopping MainActivity while SeniorSettingActivity is still started must keep the
		// connection, checked after 300 ms. Only stopping the last started activity is expected to
		// disconnect, and starting one again to reconnect.
		main.pause().stop();
		Thread.sleep(300);
		assertTrue(xmpp.isConnected());
		senior.pause().stop();
		TestSupport.pumpUntil(5000, () -> !xmpp.isConnected());
		senior.start();
		TestSupport.pumpUntil(15000, xmpp::isConnected);
		// Exit for user 1001 is expected to disconnect even though SeniorSettingActivity is still
		// started.
		new ExitUtil(app).offlineRelogExitClear(1001);
		TestSupport.pumpUntil(5000, () -> !xmpp.isConnected());
	}

	@Test
	public void chatMessagesAreSavedAndNotified() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		send("lisi", "ls123456", "{\"id\":\"m1\",\"senderId\":1002,\"fromName\":\"李四\",\"content\":\"你好\"}");
		assertEquals("李四发来1条新消息", waitForNotice("李四:你好"));
		assertTrue(DBHelper.getInstance(app).getChatDao().idExists("m1"));
		Conversation c = DBHelper.getInstance(app).getConversationDao().queryForEq("targetId", 1002L).get(0);
		assertEquals(1, c.getUnreadCount());

		send("wangwu", "ww123456", "{\"id\":\"m2\",\"senderId\":1003,\"fromName\":\"王五\",\"content\":\"一二三四五六七八九十一二三四五六七八九十多余\"}");
		// With a second sender the title counts two contacts. The 22-character content is cut to
		// its first 20 characters plus three dots.
		assertEquals("2个联系人发来2条新消息", waitForNotice("王五:一二三四五六七八九十一二三四五六七八九十..."));

		// When attributes carry a summary, the notice shows the summary instead of the content,
		// and the title count rises to 3 messages from 2 contacts.
		send("lisi", "ls123456", "{\"id\":\"m3\",\"senderId\":1002,\"fromName\":\"李四\",\"content\":\"pic\",\"attributes\":{\"summary\":\"[图片]\"}}");
		assertEquals("2个联系人发来3条新消息", waitForNotice("李四:[图片]"));
		main.pause();
	}

	@Test
	public void commandsRunThroughTheExplainer() throws Exception {
		// MANUFACTURER is changed only for the badge command, and the finally block restores
		// Robolectric's own value so later tests see the default.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
		try {
			explain("{\"command\":\"setBadgeValue\",\"content\":\"{\\\"badgeValue\\\":\\\"5\\\"}\"}");
			assertEquals(5, PreferenceUtil.getInstance(app).queryNotCleanUserInt("messageCount"));
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "robolectric");
		}
		explain("{\"command\":\"unknown\"}");
		assertTrue(ShadowLog.getLogsForTag("MessageExplainer").get(0).msg.contains("unknown command"));
	}

	private void explain(String command) throws Exception {
		// Wraps the command JSON as the quoted content of an xmpptype 2 message, the same type
		// PushTest uses for command pushes.
		MessageExplainer.getInstance().explainMessage(Message.fromJson("{\"xmpptype\":2,\"content\":" + org.json.JSONObject.quote(command) + "}"), app);
		TestSupport.pumpUntil(1000, () -> true);
	}

	/** Waits for notification 52 with this text; its title. */
	private String waitForNotice(String text) throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification[] n = { null };
		TestSupport.pumpUntil(10000, () -> (n[0] = shadowOf(nm).getNotification(52)) != null
				&& text.equals(String.valueOf(n[0].extras.getCharSequence(Notification.EXTRA_TEXT))));
		return n[0].extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	static void send(String user, String password, String body) throws Exception {
		// Security is disabled, so the local server must accept plain connections. The message
		// goes to zhangsan@localhost, the account setUp logged in.
		XMPPTCPConnection conn = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost")
				.setHostAddress(InetAddress.getByName("localhost")).setPort(5222).setUsernameAndPassword(user, password)
				.setSecurityMode(SecurityMode.disabled).build());
		conn.connect().login();
		org.jivesoftware.smack.packet.Message m = new org.jivesoftware.smack.packet.Message(
				JidCreate.entityBareFrom("zhangsan@localhost"), org.jivesoftware.smack.packet.Message.Type.chat);
		m.setBody(body);
		conn.sendStanza(m);
		conn.disconnect();
	}
}
