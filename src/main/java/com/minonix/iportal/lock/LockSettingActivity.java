/*
 * Turns off the gesture lock: the button overwrites the current user's gestureLock<userId>
 * preference with an empty string and closes the screen.
 */
package com.minonix.iportal.lock;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;

/**
 * 已设置手势密码：可关闭
 */
public class LockSettingActivity extends SudyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_setting);
		setTitle("手势密码");
		findViewById(R.id.lock_remove).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long userId = SeuMobileUtil.getLoginUserId(getApplicationContext());
				// The key is built the same way as in LockRegisterActivity. Blanking the value
				// leaves the key present but empty, instead of removing it.
				PreferenceUtil.getInstance(activity).savePersistSys("gestureLock" + userId, "");
				finish();
			}
		});
	}
}
