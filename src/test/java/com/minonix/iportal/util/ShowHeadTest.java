/*
 * Checks which image URI ShowHeadUtil picks for a head picture and hands to the image loader. An
 * activated user with a photo gets a server URL with userId and sex. An activated user without a
 * photo gets a logged-on default, and anyone else a not-logged-on default, with girl images only
 * for sex 2. Detail heads read the user table, then the friends table. setUp clears the static
 * singleton by reflection so each test gets a fresh util.
 */
package com.minonix.iportal.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.widget.ImageView;

import com.minonix.iportal.R;
import com.minonix.iportal.TestSupport;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShowHeadTest {

	private static final String BOY = "drawable://" + R.drawable.default_boy_logon_head;
	private static final String GIRL = "drawable://" + R.drawable.default_girl_logon_head;
	private static final String BOY_NO = "drawable://" + R.drawable.default_boy_nologon_head;
	private static final String GIRL_NO = "drawable://" + R.drawable.default_girl_nologon_head;
	private Application app;
	private ShowHeadUtil util;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(ShowHeadUtil.class, "util", null);
		util = ShowHeadUtil.getInstance(app);
	}

	private static User user(long id, String sex, boolean activated, boolean photo) throws Exception {
		return User.fromJson(new JSONObject().put("id", id).put("sex", sex).put("isActivated", activated).put("hasPhoto", photo));
	}

	private ImageView view() {
		return new ImageView(app);
	}

	/** The URI the image loader is loading into the view (its memory key is the URI plus the size). */
	private static String loading(ImageView v) {
		String key = ImageLoader.getInstance().getLoadingUriForView(v);
		return key == null ? null : key.substring(0, key.lastIndexOf('_'));
	}

	@Test
	public void urlRulesAndImagesLoad() throws Exception {
		TestSupport.startPortal();
		ImageView v = view();
		assertEquals(Urls.ShowHeaderIcon_Url + "?userId=5&sex=2", util.showListHead(5, true, true, "2", v));
		TestSupport.pumpUntil(10000, () -> v.getDrawable() != null);
		ImageView local = view();
		assertEquals(GIRL, util.showListHead(5, true, false, "2", local));
		TestSupport.pumpUntil(10000, () -> local.getDrawable() != null);
		// A null sex falls back to the boy image.
		assertEquals(BOY, util.showListHead(5, true, false, null, view()));
		assertEquals(GIRL_NO, util.showListHead(5, false, true, "2", view()));
		assertEquals(BOY_NO, util.showListHead(5, false, false, "1", view()));
		assertEquals(BOY_NO, util.showContactListHead(null, view()));

		assertEquals(BOY, util.showIndexHead(user(1, "2", false, false), view()));
		// Before this test saves any login_user, the user's own head is expected to be BOY_NO.
		assertEquals(BOY_NO, ShowHeadUtil.getMyHeadUrl());
		// Each row holds the sex, activated, has-photo flag and expected URI for the saved login
		// user 1001.
		String[][] cases = { { "2", "true", "true", Urls.ShowHeaderIcon_Url + "?userId=1001&sex=2" },
				{ "2", "true", "false", GIRL }, { "1", "true", "false", BOY }, { "2", "false", "true", GIRL_NO } };
		for (String[] c : cases) {
			PreferenceUtil.getInstance(app).savePersistSys("login_user", new JSONObject().put("id", 1001).put("sex", c[0])
					.put("isActivated", Boolean.parseBoolean(c[1])).put("hasPhoto", Boolean.parseBoolean(c[2])).toString());
			assertEquals(c[3], ShowHeadUtil.getMyHeadUrl());
		}
	}

	@Test
	public void detailHeadsReadUserThenFriendThenFallBack() throws Exception {
		DBHelper db = DBHelper.getInstance(app);
		db.getUserDao().create(user(1, "1", true, false));
		db.getFriendDao().create(new Friend(2, "1", true, false));
		ShowHeadResult girl = new ShowHeadResult();
		girl.setSex("2");

		ImageView v = view();
		util.showContactDetailHead("1", v, girl);
		// User 1 is stored with sex 1, but the passed result's sex 2 decides the image.
		assertEquals(GIRL, loading(v));
		v = view();
		util.showFriendDetailHead("2", v, girl);
		assertEquals(GIRL, loading(v));
		// showFriendDetailHead is also expected to write the passed sex back into the friend row.
		assertEquals("2", db.getFriendDao().queryForEq("userId", 2L).get(0).getSex());
		v = view();
		util.showFriendDetailHead("3", v, girl);
		// Neither table has id 3, so the passed sex is ignored and the head falls back to the
		// not-logged-on boy.
		assertEquals(BOY_NO, loading(v));
		v = view();
		util.showNormalDetailHead("2", v);
		// Id 2 is only a friend, now with sex 2 after the write above, and activated without a
		// photo, giving GIRL.
		assertEquals(GIRL, loading(v));
		v = view();
		util.showNormalDetailHead("", v);
		// An empty id becomes userId=0 on the normal header URL.
		assertEquals(Urls.ShowNormalHeader_Url + "?userId=0", loading(v));
	}

	@Test
	public void detailHeadRedrawsOnlyOnSexChange() {
		ShowHeadResult old = new ShowHeadResult();
		old.setActivated(true);
		old.setHasPhoto(true);
		old.setSex("1");
		ShowHeadResult now = new ShowHeadResult();
		now.setSex("1");
		ImageView v = view();
		util.showDetailHead(old, v, now);
		// With an unchanged sex nothing is loaded into the view.
		assertNull(loading(v));
		now.setSex("2");
		util.showDetailHead(old, v, now);
		// After the sex change the view is redrawn from the new result, which is not activated, so
		// GIRL_NO.
		assertEquals(GIRL_NO, loading(v));
	}

	@Test
	public void batchQueryPrefersUsersThenFriends() throws Exception {
		DBHelper db = DBHelper.getInstance(app);
		db.getUserDao().create(user(1, "2", true, true));
		db.getFriendDao().create(new Friend(1, "1", false, false));
		db.getFriendDao().create(new Friend(2, "2", true, false));
		assertTrue(util.queryShowHeadResult(new String[0]).isEmpty());
		Map<Long, ShowHeadResult> map = util.queryShowHeadResult(new String[] { "1", "2", "3" });
		// Id 3 is in neither table, so the map has 2 entries. For id 1 the user row's fields win
		// over the friend row.
		assertEquals(2, map.size());
		ShowHeadResult one = map.get(1L), two = map.get(2L);
		assertNotNull(one);
		assertTrue(one.isActivated() && one.isHasPhoto() && "2".equals(one.getSex()));
		assertTrue(two.isActivated() && !two.isHasPhoto() && "2".equals(two.getSex()));
	}
}
