package com.minonix.iportal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.User;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ShowHeadUtil {
	/**
	 * Single shared instance, created lazily and never replaced.
	 */
	private static ShowHeadUtil util;
	/**
	 * Loading and failure placeholder plus memory and disk caching, used by every display call
	 * here.
	 */
	private static DisplayImageOptions options;
	/**
	 * Context from the first getInstance call; contexts passed later are ignored for database
	 * access.
	 */
	private static Context mCtx;

	public static ShowHeadUtil getInstance(Context ctx) {
		if (util == null)
			util = new ShowHeadUtil(ctx);
		// Built again on each call, so options is set after the first getInstance even though the
		// instance is reused.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nologon_my)
				.showImageOnFail(R.drawable.nologon_my).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer())
				.build();
		return util;
	}

	private ShowHeadUtil(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * 通讯录
	 * 
	 * @param user
	 * @param imageView
	 */
	public String showContactListHead(User user, ImageView imageView) {
		String url = "";
		// A null user gets the male not-logged-in default, and its URI is returned.
		if (user == null) {
			url = "drawable://" + R.drawable.default_boy_nologon_head;
			ImageUtil.showNetWorkRoundImage(
					url, imageView, options);
			return url;
		}
		ShowHeadResult result = new ShowHeadResult();
		result.setUserId(user.getId());
		result.setActivated(user.isActivated());
		result.setHasPhoto(user.isHasPhoto());
		result.setSex(user.getSex());
		// The user's fields are copied into a ShowHeadResult so that contacts and friends share
		// one decision path.
		url = showListHead(result, imageView, result.getUserId());
		return url;
	}

	/**
	 * 好友列表头像显示
	 * 
	 * @param friend
	 * @param imageView
	 */
	public void showFriendListHead(Friend friend, ImageView imageView) {
		if (friend == null) {
			ImageUtil.showNetWorkRoundImage(
					"drawable://" + R.drawable.default_boy_nologon_head,
					imageView, options);
			return;
		}
		ShowHeadResult result = new ShowHeadResult();
		result.setUserId(friend.getUserId());
		result.setActivated(friend.isActivated());
		result.setHasPhoto(friend.isHasPhoto());
		result.setSex(friend.getSex());
		showListHead(result, imageView, result.getUserId());
	}

	/**
	 * 列表头像显示
	 * 
	 * @param result
	 * @param imageView
	 * @param userId
	 */
	public String showListHead(ShowHeadResult result, ImageView imageView,
			long userId) {
		String url = "";
		// userId is used only when result is null; then the server's normal header URL for that id
		// is shown.
		if (result != null) {
			url = showListHead(result.getUserId(), result.isActivated(),
					result.isHasPhoto(), result.getSex(), imageView);
		} else {
			url = Urls.ShowNormalHeader_Url + "?userId=" + userId;
			ImageUtil.showNetWorkRoundImage(
					Urls.ShowNormalHeader_Url + "?userId=" + userId, imageView,
					options);
		}
		return url;
	}

	/**
	 * Decides in order: an activated user with a photo gets the server icon URL; an activated user
	 * without one gets the logged-in default; anyone else gets the not-logged-in default. In both
	 * default cases, sex "2" selects the girl drawable and any other value, including null,
	 * selects the boy drawable.
	 */
	public String showListHead(long userId, boolean isActivated,
			boolean hasPhoto, String sex, ImageView imageView) {
		String iconUrl = "";
		if (isActivated) {
			if (hasPhoto) {
				iconUrl = Urls.ShowHeaderIcon_Url + "?userId=" + userId
						+ "&sex=" + sex;
			} else {
				if (sex != null && sex.equals("2")) {
					iconUrl = "drawable://" + R.drawable.default_girl_logon_head;
				} else {
					iconUrl = "drawable://" + R.drawable.default_boy_logon_head;
				}
			}
		} else {
			if (sex != null && sex.equals("2")) {
				iconUrl = "drawable://" + R.drawable.default_girl_nologon_head;
			} else {
				iconUrl = "drawable://" + R.drawable.default_boy_nologon_head;
			}
		}
		ImageUtil.showNetWorkRoundImage(iconUrl, imageView, options);
		return iconUrl;
	}

	/**
	 * 联系人动态详情头像显示
	 * 
	 * @param userId
	 * @param imageView
	 * @param result
	 */
	public void showContactDetailHead(String userId, ImageView imageView,
			ShowHeadResult result) {
		ShowHeadResult oldResult = new ShowHeadResult();
		try {
			Dao<User, Long> userDao = DBHelper.getInstance(mCtx).getUserDao();
			// Long.parseLong throws on a non-numeric id, and the catch below then passes a fresh
			// ShowHeadResult to showDetailHead.
			User user = userDao.queryForId(Long.parseLong(userId));
			if (user == null) {
				// With no stored user there is nothing to compare against, so the caller's result
				// is shown directly.
				showListHead(result, imageView, Long.parseLong(userId));
				return;
			}
			oldResult.setActivated(user.isActivated());
			oldResult.setHasPhoto(user.isHasPhoto());
			oldResult.setUserId(Long.parseLong(userId));
			oldResult.setSex(user.getSex());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stored values become oldResult, so the view is redrawn only if showDetailHead finds a
		// change.
		showDetailHead(oldResult, imageView, result);

	}

	/**
	 * 好友头像详情界面显示
	 * 
	 * @param userId
	 * @param imageView
	 * @param result
	 */
	public void showFriendDetailHead(String userId, ImageView imageView,
			ShowHeadResult result) {
		ShowHeadResult oldResult = new ShowHeadResult();
		try {
			Dao<User, Long> userDao = DBHelper.getInstance(mCtx).getUserDao();
			User user = userDao.queryForId(Long.parseLong(userId));
			// Falls back to the first friend row whose userId column matches when the user table
			// has no entry.
			if (user == null) {
				Dao<Friend, Long> friendDao = DBHelper.getInstance(mCtx)
						.getFriendDao();
				QueryBuilder<Friend, Long> builder = friendDao.queryBuilder();
				Friend friend = builder.where().eq("userId", userId)
						.queryForFirst();
				if (friend == null) {
					// Neither table knows the id, so the male not-logged-in default is shown and
					// showDetailHead is skipped.
					ImageUtil.showNetWorkRoundImage(
							"drawable://" + R.drawable.default_boy_nologon_head, imageView, options);
					return;
				}
				oldResult.setActivated(friend.isActivated());
				oldResult.setHasPhoto(friend.isHasPhoto());
				oldResult.setUserId(Long.parseLong(userId));
				oldResult.setSex(friend.getSex());
				
				// Saves a new non-null sex to the friend row. oldResult keeps the previous sex so
				// the comparison in showDetailHead still sees the change.
				if (result.getSex() != null) {
					friend.setSex(result.getSex());
					friendDao.update(friend);
				}
			} else {
				oldResult.setActivated(user.isActivated());
				oldResult.setHasPhoto(user.isHasPhoto());
				oldResult.setUserId(Long.parseLong(userId));
				oldResult.setSex(user.getSex());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		showDetailHead(oldResult, imageView, result);
	}

	/**
	 * 详情界面头像显示
	 * 
	 * @param oldResult
	 * @param imageView
	 * @param result
	 */
	public void showDetailHead(ShowHeadResult oldResult, ImageView imageView,
			ShowHeadResult result) {
		// Compares stored state (oldResult) with new state (result) and redraws only on a non-null
		// sex change, leaving the current image in place otherwise.
		if (oldResult.isActivated() && oldResult.isHasPhoto()) {// 已激活且有照片
			// A stored photo is replaced only when the new result has no photo and a different
			// sex.
			if (!result.isHasPhoto()&&result.getSex() != null&&!result.getSex().equals(oldResult.getSex())) {
				showListHead(result, imageView, oldResult.getUserId());
			}
		} else {// 未激活或没有照片
			if (result.getSex() != null&&!result.getSex().equals(oldResult.getSex())) {
				// Copies the stored flags into the caller's result, which changes it. For example,
				// stored activated without a photo and sex "1" plus new sex "2" gives the
				// logged-in girl default.
				result.setActivated(oldResult.isActivated());
				result.setHasPhoto(oldResult.isHasPhoto());
				showListHead(result, imageView, oldResult.getUserId());
			}
		}
	}

	/**
	 * 根据userId显示头像，userId为空时按0处理
	 * 
	 * @param userId
	 * @param imageView
	 */
	public void showNormalDetailHead(String userId, ImageView imageView) {
		if (userId.equals("")) {
			userId = "0";
		}
		// Stays null if a lookup throws, which makes showListHead fall back to the normal header
		// URL.
		ShowHeadResult result = null;
		try {
			Dao<User, Long> userDao = DBHelper.getInstance(mCtx).getUserDao();
			User user = userDao.queryForId(Long.parseLong(userId));
			if (user == null) {
				Dao<Friend, Long> friendDao = DBHelper.getInstance(mCtx)
						.getFriendDao();
				QueryBuilder<Friend, Long> builder = friendDao.queryBuilder();
				Friend friend = builder.where().eq("userId", userId)
						.queryForFirst();
				if (friend == null) {
					// An id missing from both tables is shown from the server's normal header URL,
					// not a local default.
					ImageUtil.showNetWorkRoundImage(Urls.ShowNormalHeader_Url
							+ "?userId=" + userId, imageView, options);
					return;
				}
				result = new ShowHeadResult();
				result.setActivated(friend.isActivated());
				result.setHasPhoto(friend.isHasPhoto());
				result.setUserId(Long.parseLong(userId));
				result.setSex(friend.getSex());
			} else {
				result = new ShowHeadResult();
				result.setActivated(user.isActivated());
				result.setHasPhoto(user.isHasPhoto());
				result.setUserId(Long.parseLong(userId));
				result.setSex(user.getSex());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		showListHead(result, imageView, Long.parseLong(userId));
	}

	/**
	 * 得到登录用户头像的url
	 * 
	 * @return
	 */
	public static String getMyHeadUrl() {
		User user = SeuMobileUtil.getCurrentUser();
		String iconUrl = "";
		// Applies the same rules as showListHead(long, ...) to the current user without displaying
		// anything; no current user gives the boy not-logged-in default.
		if (user == null) {
			iconUrl = "drawable://" + R.drawable.default_boy_nologon_head;
		} else if (user.isActivated()) {
			if (user.isHasPhoto()) {
				iconUrl = Urls.ShowHeaderIcon_Url + "?userId=" + user.getId()
						+ "&sex=" + user.getSex();
			} else {
				if (user.getSex() != null && user.getSex().equals("2")) {
					iconUrl = "drawable://" + R.drawable.default_girl_logon_head;
				} else {
					iconUrl = "drawable://" + R.drawable.default_boy_logon_head;
				}
			}
		} else {
			if (user.getSex() != null && user.getSex().equals("2")) {
				iconUrl = "drawable://" + R.drawable.default_girl_nologon_head;
			} else {
				iconUrl = "drawable://" + R.drawable.default_boy_nologon_head;
			}
		}
		return iconUrl;
	}

	/**
	 * @des 获取联系人多个联系人信息
	 * @param ids
	 * @return
	 */
	@SuppressLint("UseSparseArrays") 
	public Map<Long , ShowHeadResult> queryShowHeadResult(String[] ids) {
		 Map<Long ,ShowHeadResult> map = new HashMap<Long, ShowHeadResult>();
		try {
			// A null or empty id array returns an empty map without touching the database.
			if(null == ids ||  0 == ids.length) {
				return map;
			}
			Dao<User, Long> userDao = DBHelper.getInstance(mCtx).getUserDao();
			String params = "" ;
			// Builds one placeholder per id, then drops the trailing comma: three ids give
			// "?,?,?".
			for (int i = 0 ; i < ids.length ; i++) {
				params +="?,";
			}
			if(params.length() > 1) {
				 params  = params.substring(0,params.length()-1);
			}
			/**
			 * 以t_m_user中的记录为主显示头像，t_m_user中没有的用户再取t_m_friend中的记录
			 */
			String sql = " select u.id, CASE  WHEN u.id is not null THEN u.sex "
					+ " else f.sex END as 'sex',CASE  WHEN u.id is not null THEN u.isActivated "
					+ "else f.isActivated END as 'isActivated',CASE  WHEN u.id is not null THEN u.hasPhoto "
					+ " else f.hasPhoto END as 'hasPhoto'  from t_m_user u left join t_m_friend f on u.id = f.userId "
					+ " where u.id in (" + params + ")" +                                                           //t_m_user中的用户
					" UNION ALL "  +  
					" select f.userId,  CASE  WHEN u.id is not null THEN u.sex "
					+ " else f.sex END as 'sex',CASE  WHEN u.id is not null THEN u.isActivated "
					+ "else f.isActivated END as 'isActivated',CASE  WHEN u.id is not null THEN u.hasPhoto "
					+ " else f.hasPhoto END as 'hasPhoto' from  t_m_friend f left join t_m_user u  "
					+ "on u.id = f.userId where u.id is null "                                                    //排除t_m_user中已有的用户
					+ "and (f.userId in("+params+"))";                                                     //只在t_m_friend中的好友
			
				// The placeholder list appears twice in the SQL, so the arguments are the ids
				// repeated: [a, b] becomes [a, b, a, b].
				String[] ids2 = new String[ids.length*2];
				System.arraycopy(ids, 0, ids2, 0, ids.length);
				System.arraycopy(ids, 0, ids2, ids.length, ids.length);
			GenericRawResults<String[]> rawResults = userDao.queryRaw(sql,ids2);
			    for (String[] rawResult : rawResults) {
			    	ShowHeadResult showHead = new ShowHeadResult();
			    	showHead.setUserId(Long.parseLong(rawResult[0]));
					showHead.setSex(rawResult[1]);
					// Flags read "0" as false and any other text as true.
					showHead.setActivated(!rawResult[2].equals("0"));
					showHead.setHasPhoto(!rawResult[3].equals("0"));
					// Keyed by user id, so repeated rows for one user, such as one per friend row
					// in the first join, leave a single entry.
					map.put(showHead.getUserId(), showHead);
				}
		} catch (SQLException e) {
			// On a query failure, whatever rows were already put into the map are returned.
			Log.e("ShowHeadUtil", e.getMessage());
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * 首页加载头像
	 * @param user
	 * @param imageView
	 */
	public String showIndexHead(User user, ImageView imageView) {
		String iconUrl = "";
		// Only the photo flag decides here: without a photo the boy logged-in default is shown
		// whatever the sex or activation.
		if (user.isHasPhoto()) {
			iconUrl = Urls.ShowHeaderIcon_Url + "?userId=" + user.getId()
					+ "&sex=" + user.getSex();
		} else {
			iconUrl = "drawable://" + R.drawable.default_boy_logon_head;
		}
		ImageUtil.showNetWorkRoundImage(iconUrl, imageView, options);
		return iconUrl;
	}
	
}
