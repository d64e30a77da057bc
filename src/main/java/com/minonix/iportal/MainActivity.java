/*
 * Home screen that shows the signed-in user and offers login, advanced settings and logout.
 * initView runs on every resume and after a logout finishes. It reads the stored login and the
 * current user, fills in the name and avatar, and shows exactly one of the login and logout
 * entries. While the screen is resumed it is registered on the event bus, so a received chat
 * message starts a notification. onPause unregisters it, which ties registration to the screen
 * being visible.
 */
package com.minonix.iportal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.iportal.db.user.User;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.events.ReceiveChatMsgEvent;
import com.minonix.iportal.my.SeniorSettingActivity;
import com.minonix.iportal.service.xmpp.MNotification;
import com.minonix.iportal.util.ExitUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.squareup.otto.Subscribe;

/**
 * 主界面：登录用户的头像与姓名，登录、高级设置、退出
 */
public class MainActivity extends SudyActivity {

	/**
	 * Static flag shared with LoginService, which sets it true on success; initView recomputes it
	 * from the stored preferences.
	 */
	public static boolean isLogin = false;

	private ImageView headView;
	private TextView nameView;
	private View loginView;
	private View logoutView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		headView = (ImageView) findViewById(R.id.main_head);
		nameView = (TextView) findViewById(R.id.main_name);
		loginView = findViewById(R.id.main_login);
		logoutView = findViewById(R.id.main_logout);
		loginView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SeuMobileUtil.startLoginActivityForResult(MainActivity.this);
			}
		});
		findViewById(R.id.main_senior_setting).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SeniorSettingActivity.class));
			}
		});
		logoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit helper clears data for the signed-in user id. Only onDone redraws the
				// view; onFail leaves the screen as it was.
				ExitUtil exitUtil = new ExitUtil(MainActivity.this);
				exitUtil.setExitDoneListener(new ExitUtil.ExitDoneListener() {
					@Override
					public void onDone() {
						initView();
					}

					@Override
					public void onFail() {
					}
				});
				exitUtil.exitClear(SeuMobileUtil.getLoginUserId(getApplicationContext()));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
		// Registration follows initView and is undone first in onPause, so chat events reach this
		// screen only while it is in the foreground.
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		BusProvider.getInstance().unregister(this);
		super.onPause();
	}

	@Subscribe
	public void onReceiveChatMsg(ReceiveChatMsgEvent event) {
		MNotification.getInstance().startNotification(this);
	}

	private void initView() {
		String userJson = PreferenceUtil.getInstance(getApplicationContext()).queryPersistSysString("login_user");
		// isLogin comes from the stored login JSON (empty means nobody is signed in), while the
		// views below depend on getCurrentUser.
		isLogin = userJson.length() > 0;
		User user = SeuMobileUtil.getCurrentUser();
		if (user != null) {
			nameView.setText(user.getUserName());
			ShowHeadUtil.getInstance(getApplicationContext()).showIndexHead(user, headView);
		} else {
			nameView.setText("未登录");
			headView.setImageResource(R.drawable.nologon_my);
		}
		// The two entries are always in opposite states: a null user shows login and hides logout,
		// and a user reverses that.
		loginView.setVisibility(user == null ? View.VISIBLE : View.GONE);
		logoutView.setVisibility(user == null ? View.GONE : View.VISIBLE);
	}
}
