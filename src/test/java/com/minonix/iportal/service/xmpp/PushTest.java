package com.minonix.iportal.service.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void registrationIdIsStoredAndAliasIsTheSerialMd5() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SeuMobileUtil.setUserSerialNoMd5(app, "abc123");
		SeuMobileAppliaction.startJPush(app);
		shadowOf(Looper.getMainLooper()).idle();
		String id = app.getSharedPreferences("jpush_stub", 0).getString("registrationId", "");
		assertFalse(id.isEmpty());
		assertEquals(id, PreferenceUtil.getInstance(app).queryPersistSysString("jpushId"));
		assertEquals("abc123", app.getSharedPreferences("jpush_stub", 0).getString("alias", ""));
	}
}
