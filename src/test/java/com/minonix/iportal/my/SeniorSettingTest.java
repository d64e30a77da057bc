/*
 * Exercises the advanced settings screen: its title bar, and the rows that need a login and open
 * LoginActivity with request 3002 until the user has logged in. It also covers the message-voice
 * switch, gesture lock registration and removal, cache clearing and the size shown, the home
 * row-count selector, and rows hidden by the Urls switches and the multi-device flag. tearDown
 * puts the static Urls.IndexCardType and IndexBarType back to 1, because rowsFollowTheSwitches
 * changes them and they would otherwise carry over into later tests.
 */
package com.minonix.iportal.my;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kbeanie.imagechooser.api.FileUtils;
import com.minonix.iportal.LoginActivity;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.TestSupport;
import com.minonix.iportal.componment.ComponmentConfigActivity;
import com.minonix.iportal.lock.LockRegisterActivity;
import com.minonix.iportal.lock.LockSettingActivity;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeniorSettingTest {

	private Application app;
	private PreferenceUtil pu;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		pu = PreferenceUtil.getInstance(app);
	}

	@After
	public void tearDown() {
		Urls.IndexCardType = 1;
		Urls.IndexBarType = 1;
	}

	private SeniorSettingActivity open() {
		return Robolectric.buildActivity(SeniorSettingActivity.class).setup().get();
	}

	/**
	 * Clicks a row and takes the next started intent off Robolectric's queue, so each click should
	 * be matched by exactly one read.
	 */
	private Intent click(Activity a, int row) {
		a.findViewById(row).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * The row must have started an activity, otherwise there is no intent to read the class name
	 * from.
	 */
	private String opened(Activity a, int row) {
		return click(a, row).getComponent().getClassName();
	}

	@Test
	public void titleBackAndGatedRowsOpenLoginThenTheirScreens() throws Exception {
		SeniorSettingActivity s = open();
		// The test uses child 0 of the custom bar as the back button and child 1 as the title, so
		// it depends on the order in which the bar adds its views.
		ViewGroup bar = (ViewGroup) s.getSupportActionBar().getCustomView();
		assertEquals("高级设置", ((TextView) bar.getChildAt(1)).getText().toString());
		// Before login, each of these three rows opens LoginActivity for a result with request
		// code 3002 instead of its own screen.
		for (int row : new int[] { R.id.my_setting, R.id.gesture_lock_setting, R.id.my_device_setting }) {
			s.findViewById(row).performClick();
			ShadowActivity.IntentForResult login = shadowOf(s).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
			assertEquals(3002, login.requestCode);
		}
		TestSupport.startPortal();
		TestSupport.loginAs("zhangsan", "zs123456");
		MainActivity.isLogin = false;
		shadowOf(s).receiveResult(new Intent(s, LoginActivity.class), Activity.RESULT_OK, null);
		// Once the login result has been delivered, the gated rows open their own screens, and the
		// ungated rows open theirs as well.
		assertEquals(MsgSettingManagerActivity.class.getName(), opened(s, R.id.my_setting));
		assertEquals(UserDeviceManageActivity.class.getName(), opened(s, R.id.my_device_setting));
		assertEquals(TextSizeSettingActivity.class.getName(), opened(s, R.id.textSize_setting));
		assertEquals(ComponmentConfigActivity.class.getName(), opened(s, R.id.my_hp_setting));

		View voice = Robolectric.buildActivity(MsgSettingManagerActivity.class).setup().get().findViewById(R.id.msg_voice_switch);
		// Starting from off, each click toggles the stored msgVoiceConfig user preference, first
		// to "1" and then back to "0".
		voice.performClick();
		assertEquals("1", pu.queryPersistUserString("msgVoiceConfig"));
		voice.performClick();
		assertEquals("0", pu.queryPersistUserString("msgVoiceConfig"));

		Intent lock = click(s, R.id.gesture_lock_setting);
		assertEquals(LockRegisterActivity.class.getName(), lock.getComponent().getClassName());
		LockRegisterActivity reg = Robolectric.buildActivity(LockRegisterActivity.class, lock).setup().get();
		GridLayout grid = (GridLayout) reg.findViewById(R.id.lock_grid);
		// Cells 0, 4 and 8 are only three points, one short of the four-point minimum, so saving
		// is refused and nothing is stored under gestureLock1001.
		for (int i : new int[] { 0, 4, 8 }) {
			grid.getChildAt(i).performClick();
		}
		reg.findViewById(R.id.lock_save).performClick();
		assertEquals("至少连接4个点", ShadowToast.getTextOfLatestToast());
		assertEquals("", pu.queryPersistSysString("gestureLock1001"));
		// Adding cell 5 makes four points, and the value saved is a JSON object that starts with a
		// password field.
		grid.getChildAt(5).performClick();
		reg.findViewById(R.id.lock_save).performClick();
		assertTrue(pu.queryPersistSysString("gestureLock1001").startsWith("{\"password\":"));
		// Once a lock exists, the same row opens LockSettingActivity; removing the lock there
		// sends the row back to registration.
		Intent setting = click(s, R.id.gesture_lock_setting);
		assertEquals(LockSettingActivity.class.getName(), setting.getComponent().getClassName());
		Robolectric.buildActivity(LockSettingActivity.class, setting).setup().get().findViewById(R.id.lock_remove).performClick();
		assertEquals(LockRegisterActivity.class.getName(), opened(s, R.id.gesture_lock_setting));

		bar.getChildAt(0).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void clearCacheEmptiesFoldersAndCachePrefs() throws Exception {
		// Each of the four folders gets a 300 KB file: 4 × 300 × 1024 = 1,228,800 bytes, and
		// 1,228,800 / 1,048,576 ≈ 1.17, which is the 1.17MB the screen shows.
		File[] dirs = { com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(app),
				new File(FileUtils.getDirectory(SeuUtil.SUDY_TAG)), app.getCacheDir(),
				new File(FileUtil.EXTERNALS_STORAGE + "/com.minonix.iportal/") };
		for (File dir : dirs) {
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, "f.bin"))) {
				out.write(new byte[300 * 1024]);
			}
		}
		// A cache entry with the longest possible expiry must still be removed by the clear
		// button.
		pu.saveCacheUser("k", "v", Long.MAX_VALUE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SeniorSettingActivity s = open();
		TextView size = (TextView) s.findViewById(R.id.content_detail_my2);
		assertEquals("1.17MB", size.getText().toString());
		s.findViewById(R.id.my_clear).performClick();
		assertEquals("0KB", size.getText().toString());
		assertEquals(null, pu.queryCacheUserString("k"));
		for (File dir : dirs) {
			assertEquals(0, dir.list().length);
		}
	}

	@Test
	public void homeRowsSelectorSavesNewCount() throws Exception {
		SeniorSettingActivity s = open();
		TextView label = (TextView) s.findViewById(R.id.index_rows_setting_detail);
		assertEquals("2", label.getText().toString());
		s.findViewById(R.id.index_rows_setting).performClick();
		Intent request = shadowOf(s).getNextStartedActivityForResult().intent;
		// The selector is opened with option 4 and, since the current count is 2, checks the radio
		// button whose id is 2. The test relies on the button ids being equal to the row counts.
		assertEquals(4, request.getIntExtra("option", 0));
		SelectTypeSharePopupWindow select = Robolectric.buildActivity(SelectTypeSharePopupWindow.class, request).setup().get();
		RadioGroup group = (RadioGroup) select.findViewById(R.id.select_rows);
		assertEquals(2, group.getCheckedRadioButtonId());
		shadowOf(s).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals("2", label.getText().toString());
		// Checking button 3 finishes the selector at once. Its own result code is then passed
		// back, and the label becomes 3, whereas the cancelled result before it left the label at
		// 2.
		group.check(3);
		assertTrue(select.isFinishing());
		shadowOf(s).receiveResult(request, shadowOf(select).getResultCode(), null);
		assertEquals("3", label.getText().toString());
	}

	@Test
	public void rowsFollowTheSwitches() {
		// With these Urls values and multi-device turned off, the home-page, message and device
		// rows and their dividers are hidden, while the row-count row stays visible.
		Urls.IndexCardType = 2;
		Urls.IndexBarType = 0;
		pu.savePersistSys("supportMutiDevice", "0");
		SeniorSettingActivity s = open();
		for (int id : new int[] { R.id.my_hp_setting, R.id.my_setting, R.id.spec_msg_up, R.id.spec_msg_middle,
				R.id.spec_msg_down, R.id.my_device_setting, R.id.spec_devide_line }) {
			assertEquals(View.GONE, s.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, s.findViewById(R.id.index_rows_setting).getVisibility());
	}
}
