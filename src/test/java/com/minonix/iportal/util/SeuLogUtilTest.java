/*
 * Checks SeuLogUtil, which writes log rows into the ErrorLog table reached through DBHelper. Error
 * rows are expected to carry the top activity, the phone model and the network state. An empty
 * message writes nothing and the table is capped. Debug rows are written only in debug mode. Saved
 * rows can be exported as a JSON file plus a zip and then deleted. setUp turns debug mode off so
 * each test starts from it.
 */
package com.minonix.iportal.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.ErrorLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeuLogUtilTest {

	private Application app;
	private Dao<ErrorLog, Long> dao;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		dao = DBHelper.getInstance(app).getErrorDao();
		SeuLogUtil.setLogDebug(app, false);
	}

	private List<ErrorLog> rows() throws Exception {
		// Ordered by ascending id, so index 0 is the oldest row that remains.
		return dao.queryBuilder().orderBy("id", true).query();
	}

	@Test
	public void errorRowsCarryActivityPhoneAndNetworkAndAreCapped() throws Exception {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		// The fake task list makes MainActivity the top activity, which is expected to be prefixed
		// to the tag as the row's module.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		SeuLogUtil.error("tag", "");
		assertEquals(0, rows().size());
		SeuLogUtil.error("tag", "出错了");
		ErrorLog row = rows().get(0);
		assertEquals(MainActivity.class.getName() + "-tag", row.getModule());
		assertTrue(row.getMsg().contains("手机型号：" + Build.MODEL) && row.getMsg().contains("网络状态：")
				&& row.getMsg().endsWith("异常内容：出错了"));

		SeuLogUtil.error("http", new JSONObject("{\"a\":1}"), new RuntimeException("down"),
				new Header[] { new BasicHeader("Server", "stub") }, 503);
		String msg = rows().get(1).getMsg();
		// The message joins the JSON, the headers as name:value, the state code and the exception
		// message, in that order and separated by newlines.
		assertTrue(msg, msg.contains("{\"a\":1}\nheaders:Server:stub\nstateCode:503\nerrorMsg:down"));

		for (int i = 0; i < 250; i++) {
			SeuLogUtil.error("n", "e" + i);
		}
		List<ErrorLog> all = rows();
		// The two earlier rows plus 250 new ones make 252. 201 remain and the oldest ends with
		// e49, so the 51 oldest were dropped: the two earlier rows and e0 to e48.
		assertEquals(201, all.size());
		assertTrue(all.get(0).getMsg().endsWith("e49"));
	}

	@Test
	public void debugRowsOnlyInDebugMode() throws Exception {
		assertFalse(SeuLogUtil.isLogDebug(app));
		SeuLogUtil.debug("d", "x");
		assertEquals(0, rows().size());
		SeuLogUtil.setLogDebug(app, true);
		assertTrue(SeuLogUtil.isLogDebug(app));
		SeuLogUtil.debug("d", "x");
		assertEquals(1, rows().size());
	}

	@Test
	public void exportCheckAndDelete() throws Exception {
		assertFalse(SeuLogUtil.checkHasErrorLog());
		SeuLogUtil.error("a", "first");
		SeuLogUtil.error("a", "second");
		// The export goes to external storage, so its state is set to mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SeuLogUtil.saveErrorLog2File("test");
		File log = new File(FileUtil.EXTERNALS_STORAGE + "/errorLog/errorLog.log");
		File zip = new File(FileUtil.EXTERNALS_STORAGE + "/errorLog/errorLog.zip");
		JSONArray array = new JSONArray(FileUtil.read(log));
		assertEquals(2, array.length());
		assertTrue(array.getJSONObject(0).getString("msg").endsWith("first"));
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			assertEquals("errorLog.log", in.getNextEntry().getName());
			// The first zip entry holds exactly the text of the exported JSON array.
			assertEquals(array.toString(), new String(in.readAllBytes()));
		}
		assertTrue(SeuLogUtil.checkHasErrorLog());
		SeuLogUtil.deleteErrorLog();
		assertFalse(SeuLogUtil.checkHasErrorLog());
		assertFalse(log.exists() || zip.exists());
	}
}
