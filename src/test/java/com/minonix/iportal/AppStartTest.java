/*
 * Checks what app startup leaves behind under Robolectric: persisted system preferences for the
 * login type, the multi-device flag, the index refresh flag and a system-config JSON string. It
 * also checks that an exception escaping a plain thread is written as exactly one crash file.
 */
package com.minonix.iportal;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;

import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void mainProcessInitStoresConfigAndCrashesAreWritten() throws Exception {
		PreferenceUtil pu = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("normal", pu.queryPersistSysString("loginType"));
		assertEquals("1", pu.queryPersistSysString("supportMutiDevice"));
		assertTrue(pu.queryPersistSysBoolean("NEED_REFRESH_INDEX"));
		assertTrue(pu.queryPersistSysString("systemConfig").startsWith("{'teacher': ["));

		File crashDir = new File(FileUtil.EXTERNALS_STORAGE + "/crash/");
		// The crash folder is emptied first so that the count of one file holds.
		SeuUtil.clearFiles(crashDir);
		// This thread has no handler of its own, so the exception reaches the default
		// uncaught-exception handler; join returns once the thread has died.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		t.start();
		t.join();
		File[] files = crashDir.listFiles();
		assertEquals(1, files.length);
		assertTrue(FileUtil.read(files[0]).contains("IllegalStateException: boom"));
	}
}
