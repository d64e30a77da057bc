/*
 * Exercises TransactionCount.getNoticeCount for logged-in user 1001 against the portal server that
 * TestSupport.startPortal brings up. A fetched count is kept in PreferenceCache under
 * TransactionCount plus the app id. It is served from there until its lifetime ends, the user
 * cache is cleared or the user exits. A missing URL, an unusable answer or an unreachable server
 * give 0.
 */
package com.minonix.iportal.service.ui;

import static org.junit.Assert.*;

import android.app.Application;

import com.minonix.iportal.MainActivity;
import com.minonix.iportal.TestSupport;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.util.ExitUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransactionCountTest {

	/**
	 * Nothing normally listens on loopback port 1, so a request here fails, and a nonzero count
	 * for it can only come from the cache.
	 */
	private static final String DEAD = "http://127.0.0.1:1/count";
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startPortal();
		app = RuntimeEnvironment.getApplication();
		PreferenceUtil.getInstance(app).savePersistSys("login_user", "{\"id\":1001}");
		SeuHttpClient.getClient().setMaxRetriesAndTimeout(0, 0);
	}

	private Integer count(long appId, String url) throws Exception {
		// A one-element array so the lambda can set it; null means the callback has not run yet,
		// which is the condition pumpUntil waits on.
		Integer[] result = { null };
		TransactionCount.getInstance(app).getNoticeCount(new MicroApp(appId, url), v -> result[0] = v);
		TestSupport.pumpUntil(10000, () -> result[0] != null);
		return result[0];
	}

	@Test
	public void fetchedCountIsCachedUntilExpiryClearOrLogout() throws Exception {
		String url = Urls.SERVER + "/portal/transactionCount";
		assertEquals(5, (int) count(7, url));
		assertEquals(5, (int) count(7, DEAD));
		PreferenceCache cache = PreferenceCache.getInstance(app);
		// The entry is rewritten with lifetime 1, and after the 1100 ms sleep it is expected to be
		// gone, so that argument counts seconds here.
		cache.saveUserCache("TransactionCount7", "5", 1);
		Thread.sleep(1100);
		assertNull(cache.getUserCache("TransactionCount7"));
		assertEquals(0, (int) count(7, DEAD));

		assertEquals(11, (int) count(8, url));
		PreferenceUtil.getInstance(app).clearCacheUser();
		assertEquals(0, (int) count(8, DEAD));

		assertEquals(11, (int) count(8, url));
		MainActivity.isLogin = true;
		ExitUtil exit = new ExitUtil(app);
		boolean[] doneAfterClear = { false };
		exit.setExitDoneListener(new ExitUtil.ExitDoneListener() {
			// This records whether isLogin was already false when onDone ran, so the wait succeeds
			// only if the exit clears the login flag before reporting done.
			public void onDone() { doneAfterClear[0] = !MainActivity.isLogin; }
			public void onFail() {}
		});
		exit.offlineRelogExitClear(1001);
		TestSupport.pumpUntil(5000, () -> doneAfterClear[0]);
		// The exit removed the login user, so it is saved again; without it count would get no
		// answer at all, as noUserNoAnswer shows.
		PreferenceUtil.getInstance(app).savePersistSys("login_user", "{\"id\":1001}");
		assertEquals(0, (int) count(8, DEAD));
	}

	@Test
	public void noUrlBadAnswerOrFailureGiveZeroAndCacheNothing() throws Exception {
		assertEquals(0, (int) count(7, null));
		assertEquals(0, (int) count(7, Urls.SERVER + "/portal/transactionCount?broken"));
		assertEquals(0, (int) count(7, DEAD));
		assertNull(PreferenceCache.getInstance(app).getUserCache("TransactionCount7"));
	}

	@Test
	public void noUserNoAnswer() throws Exception {
		SeuMobileUtil.clearCurrentUser();
		Integer[] result = { null };
		TransactionCount.getInstance(app).getNoticeCount(new MicroApp(7, DEAD), v -> result[0] = v);
		TestSupport.pumpUntil(1000, () -> true);
		assertNull(result[0]);
	}
}
