/*
 * Sends JPush intents to the app through Robolectric and checks what its receivers do with them.
 * Registration stores the id and sets the alias. Chat pushes post notification 52, whose text and
 * sound follow the sender, the content type and msgVoiceConfig. Muted, badge-only, unparsable or
 * userless pushes post nothing. newMsgBroadcasts counts RECEIVE_NEW_MSG broadcasts over the whole
 * test, so its expected values are running totals.
 */
package com.minonix.iportal.service.xmpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.TestSupport;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * A chat message from sender 1002 without its closing brace, so a test can append fields such
	 * as contentType or attributes before closing it.
	 */
	private static final String LISI = "{\"id\":\"p1\",\"senderId\":1002,\"fromName\":\"李四\",\"content\":\"你好\"";
	private Application app;
	private NotificationManager nm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PreferenceUtil.getInstance(app).savePersistSys("login_user", "{\"id\":1001,\"userName\":\"张三\"}");
	}

	@Test
	public void registrationIdIsStoredAndAliasIsTheSerialMd5() throws Exception {
		SeuMobileUtil.setUserSerialNoMd5(app, "abc123");
		SeuMobileAppliaction.startJPush(app);
		TestSupport.pumpUntil(1000, () -> true);
		// JPushInterface.init keeps its registration id and alias in the jpush_stub preferences.
		// The app is expected to copy that same id into its jpushId setting and to use the serial
		// MD5 as the alias.
		String id = app.getSharedPreferences("jpush_stub", 0).getString("registrationId", "");
		assertFalse(id.isEmpty());
		assertEquals(id, PreferenceUtil.getInstance(app).queryPersistSysString("jpushId"));
		assertEquals("abc123", app.getSharedPreferences("jpush_stub", 0).getString("alias", ""));
	}

	@Test
	public void chatPushPostsNoticeWithSoundSetting() throws Exception {
		PreferenceUtil.getInstance(app).savePersistUser("msgVoiceConfig", "1");
		Notification n = push("{\"xmpptype\":0}", LISI + "}", "李四:你好");
		assertEquals(Notification.DEFAULT_SOUND, n.defaults);
		assertEquals(1, newMsgBroadcasts());
		PreferenceUtil.getInstance(app).savePersistUser("msgVoiceConfig", "0");
		// With contentType 1 the notice is expected to show a generic new-message text instead of
		// the content, and with msgVoiceConfig 0 no default sound.
		n = push("{\"xmpptype\":0}", LISI + ",\"contentType\":1}", "李四:您有新消息");
		assertEquals(0, n.defaults);
		MNotification.clearNotification(app);
		assertNull(shadowOf(nm).getNotification(52));
	}

	@Test
	public void mutedBadgeNoUserAndBadExtrasPostNothing() throws Exception {
		push("{\"xmpptype\":0}", LISI + ",\"attributes\":{\"im_mute\":1}}", null);
		// The muted chat posts no notice but still sends one RECEIVE_NEW_MSG. The badge-only push
		// and the push without a user that follow add none, since the count stays 1.
		assertEquals(1, newMsgBroadcasts());
		push("{\"xmpptype\":0}", LISI + ",\"attributes\":{\"content\":\"{\\\"badgeValue\\\":\\\"3\\\",\\\"content\\\":\\\"x\\\"}\"}}", null);
		assertEquals(1, newMsgBroadcasts());
		push("not json", LISI + "}", null);
		// Extras that are not JSON are expected to leave exactly one error row whose module ends
		// with message parse error.
		assertEquals(1, DBHelper.getInstance(app).getErrorDao().queryBuilder().where().like("module", "%message parse error").countOf());
		SeuMobileUtil.clearCurrentUser();
		push("{\"xmpptype\":0}", LISI + "}", null);
		assertEquals(1, newMsgBroadcasts());
		for (String action : new String[] { JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.ACTION_NOTIFICATION_OPENED }) {
			app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
		}
		TestSupport.pumpUntil(1000, () -> true);
		assertNull(shadowOf(nm).getNotification(52));
	}

	@Test
	public void commandPushRunsThroughTheExplainer() throws Exception {
		push("{\"xmpptype\":2}", "{\"command\":\"offline\"}", null);
		TestSupport.pumpUntil(5000, () -> SeuMobileUtil.getCurrentUser() == null);
	}

	/** Broadcasts a custom message as the push service would; waits for the notice text, or 500 ms if null. */
	private Notification push(String extras, String message, String text) throws Exception {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, extras)
				.putExtra(JPushInterface.EXTRA_MESSAGE, message));
		long end = System.currentTimeMillis() + 500;
		Notification[] n = { null };
		// Each pass stores notice 52 in n[0], so the caller gets the latest one. With a null text
		// the wait cannot end early, because the first half of the condition needs a non-null
		// text.
		TestSupport.pumpUntil(10000, () -> (n[0] = shadowOf(nm).getNotification(52)) != null && text != null
				&& text.equals(String.valueOf(n[0].extras.getCharSequence(Notification.EXTRA_TEXT)))
				|| text == null && System.currentTimeMillis() > end);
		if (text == null) {
			assertNull(n[0]);
		}
		return n[0];
	}

	private int newMsgBroadcasts() {
		int count = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			count += MessageReceiver.RECEIVE_NEW_MSG.equals(i.getAction()) ? 1 : 0;
		}
		return count;
	}
}
