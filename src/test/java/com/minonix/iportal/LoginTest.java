/*
 * Drives login and logout end to end against the portal server that TestSupport.startPortal runs.
 * The tests cover logging in from the settings or main screen, rejected input, re-authentication
 * and device registration on relaunch followed by device removal, and a logout whose device call
 * first fails and then succeeds. setUp sets the static MainActivity.isLogin back to false so that
 * each test starts logged out whatever an earlier test left. position finds a device row by the
 * serial its text ends with, and TestSupport reuses it.
 */
package com.minonix.iportal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.my.SeniorSettingActivity;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.util.ExitUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startPortal();
		app = RuntimeEnvironment.getApplication();
		MainActivity.isLogin = false;
	}

	/** Types into the login screen opened by request 3002 and presses the button. */
	private LoginActivity login(Intent request, String name, String password) {
		// The request must target LoginActivity, and the same intent can be reused for a second
		// attempt, as the wrong-password test does.
		assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		// This returns right after the click; any network result arrives later, so callers pump
		// the looper to see it.
		login.findViewById(R.id.login_button).performClick();
		return login;
	}

	@Test
	public void loginFromSettingsThenMainScreenShowsUser() throws Exception {
		SeniorSettingActivity senior = Robolectric.buildActivity(SeniorSettingActivity.class).setup().get();
		senior.findViewById(R.id.my_setting).performClick();
		// The login intent is only available here because the settings row started login for a
		// result.
		Intent request = shadowOf(senior).getNextStartedActivityForResult().intent;
		LoginActivity login = login(request, "zhangsan", "zs123456");
		// The test allows up to ten seconds for the asynchronous login to finish the screen before
		// it checks the result code.
		TestSupport.pumpUntil(10000, login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Robolectric does not pass results between activities by itself, so the result is
		// delivered by hand, and isLogin is checked only after that.
		shadowOf(senior).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(MainActivity.isLogin);
		assertTrue(PreferenceUtil.getInstance(app).queryPersistSysString("login_user").contains("zhangsan"));
		// A newly built main screen must show the display name of the stored user.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().pause().get();
		assertEquals("张三", ((TextView) main.findViewById(R.id.main_name)).getText().toString());
	}

	@Test
	public void emptyFieldOrWrongPasswordStaysLoggedOut() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().pause().get();
		main.findViewById(R.id.main_login).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		// The empty-field toast is checked without pumping the looper, so the click must show it
		// synchronously.
		LoginActivity login = login(request, "zhangsan", "");
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		// A second login activity is built from the same request. The wrong-password message
		// arrives asynchronously, which is why the test pumps the looper.
		login = login(request, "zhangsan", "wrong");
		TestSupport.pumpUntil(10000, () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// An unset login user reads back as an empty string, not null.
		assertEquals("", PreferenceUtil.getInstance(app).queryPersistSysString("login_user"));
	}

	@Test
	public void relaunchReauthenticatesAndRegistersDeviceThenDeviceIsRemoved() throws Exception {
		TestSupport.loginAs("lisi", "ls123456");
		// With the cookies cleared, a non-empty cookie store later proves that launching
		// WelcomeActivity logged in again by itself.
		LoginService.getInstance().clearCookie();
		// This push id must appear in the device record the server keeps for the user.
		PreferenceUtil.getInstance(app).savePersistSys("jpushId", "push-1");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		String serial = SeuMobileUtil.getUserSerialNoMd5(app);
		TestSupport.pumpUntil(10000, () -> !SeuHttpClient.getCookieStore().getCookies().isEmpty());
		ListView list = TestSupport.waitForDevice(serial);
		assertTrue(TestSupport.portalDevices("lisi", "ls123456").contains("\"jpushId\":\"push-1\""));
		// Clicking the device's row triggers its removal; the test then waits for the row to leave
		// the list and for the server to stop listing the serial.
		list.performItemClick(null, position(list, serial), 0);
		TestSupport.pumpUntil(10000, () -> position(list, serial) < 0);
		assertFalse(TestSupport.portalDevices("lisi", "ls123456").contains(serial));
	}

	@Test
	public void logoutVitiatesDeviceThenClearsLocally() throws Exception {
		// A fixed serial makes the device easy to find in the server's list.
		SeuMobileUtil.setUserSerialNoMd5(app, "serial-of-logout");
		TestSupport.loginAs("zhangsan", "zs123456");
		TestSupport.pumpUntil(10000, () -> TestSupport.portalDevices("zhangsan", "zs123456").contains("serial-of-logout"));
		// After the login exactly one user row is stored locally, and logout must bring the count
		// to zero.
		assertEquals(1, DBHelper.getInstance(app).getUserDao().countOf());
		String[] done = { null };
		ExitUtil.ExitDoneListener listener = new ExitUtil.ExitDoneListener() {
			public void onDone() { done[0] = "done"; }
			public void onFail() { done[0] = "fail"; }
		};
		String url = Urls.SERIAL_VITIATEDEVICE;
		// Localhost port 1 is expected to refuse the connection, and with no retries the failure
		// comes back quickly. The failed call must keep the user logged in and show the failure
		// toast.
		Urls.SERIAL_VITIATEDEVICE = "http://127.0.0.1:1/portal/device/vitiate";
		SeuHttpClient.getClient().setMaxRetriesAndTimeout(0, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().pause().get();
		ExitUtil exit = new ExitUtil(main);
		exit.setExitDoneListener(listener);
		exit.exitClear(1001);
		TestSupport.pumpUntil(10000, () -> done[0] != null);
		assertEquals("fail", done[0]);
		assertEquals("登出失败", ShadowToast.getTextOfLatestToast());
		assertTrue(MainActivity.isLogin);

		// The real URL and client settings are restored before the second attempt. That attempt
		// must succeed and clear the login flag, the stored user, the user row and the server's
		// device entry.
		Urls.SERIAL_VITIATEDEVICE = url;
		SeuHttpClient.getClient().setMaxRetriesAndTimeout(5, 1500);
		done[0] = null;
		exit.exitClear(1001);
		TestSupport.pumpUntil(10000, () -> done[0] != null);
		assertEquals("done", done[0]);
		assertFalse(MainActivity.isLogin);
		assertEquals("", PreferenceUtil.getInstance(app).queryPersistSysString("login_user"));
		assertEquals(0, DBHelper.getInstance(app).getUserDao().countOf());
		assertFalse(TestSupport.portalDevices("zhangsan", "zs123456").contains(SeuMobileUtil.getUserSerialNoMd5(app)));
	}

	/**
	 * Returns the first index whose item's toString ends with serial, or -1 when none does, which
	 * includes an empty list.
	 */
	public static int position(ListView list, String serial) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).toString().endsWith(serial)) {
				return i;
			}
		}
		return -1;
	}
}
