/*
 * ORMLite open helper for the app's single SQLite database. getInstance keeps one helper bound to
 * the application context. It builds a new helper if it sees a different application context.
 * onCreate creates every table listed in TABLES. The typed getters return ORMLite DAOs for the
 * entities that other code reads and writes.
 */
package com.minonix.iportal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.minonix.iportal.db.app.conncat.Department;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.Cluster;
import com.minonix.iportal.db.msg.ClusterMember;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.db.news.RssOption;
import com.minonix.iportal.db.rss.NavigationRss;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.user.ErrorLog;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.Group;
import com.minonix.iportal.db.user.User;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "iportal.db";
	/**
	 * Raising this number makes SQLite call onUpgrade, whose body makes no schema changes.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Every entity that needs a table must be listed here; onCreate creates tables only for the
	 * classes in this array.
	 */
	private static final Class<?>[] TABLES = { User.class, Friend.class, ErrorLog.class, Conversation.class,
			Chat.class, Department.class, DepartmentUser.class, Group.class, Cluster.class, ClusterMember.class,
			RssOption.class, NavigationRss.class };

	private static DBHelper instance;
	private Context context;

	private DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * 每个应用实例一个
	 */
	public static synchronized DBHelper getInstance(Context ctx) {
		// Normalising to the application context keeps an Activity passed in from being held by
		// the static instance, and gives every caller the same object to compare against.
		Context app = ctx.getApplicationContext();
		// A helper created for a different application context is replaced rather than reused.
		if (instance == null || instance.context != app) {
			instance = new DBHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// createTableIfNotExists lets this loop run even against a database that already has
			// some of these tables.
			for (Class<?> table : TABLES) {
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			// A table that cannot be created becomes an unchecked error, because this override
			// cannot throw SQLException.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
	}

	/**
	 * Each DAO's key type matches its entity's id field: Long for numeric or generated ids, and
	 * String for Chat's message id.
	 */
	public Dao<Conversation, Long> getConversationDao() throws SQLException {
		return getDao(Conversation.class);
	}

	public Dao<Chat, String> getChatDao() throws SQLException {
		return getDao(Chat.class);
	}

	public Dao<ErrorLog, Long> getErrorDao() throws SQLException {
		return getDao(ErrorLog.class);
	}

	public Dao<User, Long> getUserDao() throws SQLException {
		return getDao(User.class);
	}

	public Dao<Friend, Long> getFriendDao() throws SQLException {
		return getDao(Friend.class);
	}
}
