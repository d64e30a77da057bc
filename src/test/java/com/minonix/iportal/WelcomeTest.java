/*
 * Checks what WelcomeActivity does on launch. It stores an MD5 of the Android ID as the device
 * serial, reduces duplicate conversations to the newer one, opens MainActivity, and posts a launch
 * statistic and the crash files to the portal server. setUp starts that server and empties the
 * crash folder so file counts start from zero. Server-side effects are read through
 * TestSupport.recorded, and lines already present are counted first so that only the new lines are
 * checked.
 */
package com.minonix.iportal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.db.user.ErrorLog;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.MdUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	private Application app;
	private final File crashDir = new File(FileUtil.EXTERNALS_STORAGE + "/crash/");

	@Before
	public void setUp() throws Exception {
		TestSupport.startPortal();
		app = RuntimeEnvironment.getApplication();
		SeuUtil.clearFiles(crashDir);
	}

	private WelcomeActivity launch() {
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	@Test
	public void launchStoresSerialPostsStatisticDedupsAndOpensMain() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
		// A connected Wi-Fi network is made active, and its type name is set by reflection,
		// because the statistic line is expected to carry netType=WIFI.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		Dao<Conversation, Long> dao = DBHelper.getInstance(app).getConversationDao();
		// Two conversations share the constructor arguments (1, 2) and a third differs. After
		// launch the shared pair must be reduced to the later-created row named new, which leaves
		// two rows.
		Conversation older = new Conversation(1, 2), newer = new Conversation(1, 2), other = new Conversation(1, 3);
		older.setFromName("old");
		newer.setFromName("new");
		dao.create(older);
		dao.create(newer);
		dao.create(other);
		int before = TestSupport.recorded("statistic.log").size();

		WelcomeActivity welcome = launch();
		String md5 = MdUtil.MD5_key("device-42");
		// The serial is checked right after setup, so the launch must store it synchronously.
		assertEquals(md5, SeuMobileUtil.getUserSerialNoMd5(app));
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		List<Conversation> left = dao.queryForAll();
		assertEquals(2, left.size());
		assertEquals("new", dao.queryForEq("targetId", 2L).get(0).getFromName());

		// The statistic is posted asynchronously, so the test waits until the log grows past its
		// earlier length and then reads the first new line.
		TestSupport.pumpUntil(10000, () -> TestSupport.recorded("statistic.log").size() > before);
		String line = TestSupport.recorded("statistic.log").get(before);
		// Each field is matched as a substring, so their order on the line does not matter.
		for (String field : new String[] { "userId=0", "mobileId=" + md5, "netType=WIFI", "mobileType=android",
				"screenSize=" + SeuMobileUtil.getScreenSize(app), "clientVersion=1.4.6" }) {
			assertTrue(line, line.contains(field));
		}
	}

	@Test
	public void crashFilesAreUploadedAndDeleted() throws Exception {
		// Calling the handler directly on the current thread is expected to write one crash file
		// into the emptied folder.
		CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("crash-upload"));
		int before = TestSupport.recorded("errorlog.log").size();
		launch();
		// An empty folder means every file was uploaded and then deleted, and the new errorlog
		// line must carry the exception text.
		TestSupport.pumpUntil(10000, () -> crashDir.list().length == 0);
		assertTrue(TestSupport.recorded("errorlog.log").get(before).contains("IllegalStateException: crash-upload"));
	}

	@Test
	public void refusedUploadKeepsFilesAndLogsReason() throws Exception {
		crashDir.mkdirs();
		// An empty crash file is refused by the server because its remark is empty. The file must
		// stay in the folder, and one local error row must record the reason, matched by remark为空.
		new File(crashDir, "empty.log").createNewFile();
		launch();
		Dao<ErrorLog, Long> errors = DBHelper.getInstance(app).getErrorDao();
		TestSupport.pumpUntil(10000, () -> errors.queryBuilder().where().like("msg", "%remark为空%").countOf() == 1);
		assertEquals(1, crashDir.list().length);
	}
}
