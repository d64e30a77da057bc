/*
 * Builds a gesture password from taps on nine numbered buttons and stores its hash under a
 * per-user key. Each tap disables its button and appends its digit, so a sequence uses each point
 * at most once and holds at most nine digits. Saving needs at least four digits. It writes the
 * JSON to the gestureLock<userId> system preference, then closes.
 */
package com.minonix.iportal.lock;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.MdUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置手势密码：依次点击3×3的点（至少4个），保存为 {"password": 点序列的MD5}
 */
public class LockRegisterActivity extends SudyActivity {

	/**
	 * Digits in tap order; for example, tapping 1, 5, 9 and 6 gives "1596", which is the text that
	 * gets hashed.
	 */
	private StringBuilder points = new StringBuilder();
	private TextView traceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_register);
		setTitle("设置手势密码");
		traceView = (TextView) findViewById(R.id.lock_trace);
		GridLayout grid = (GridLayout) findViewById(R.id.lock_grid);
		for (int i = 1; i <= 9; i++) {
			final Button point = new Button(this);
			point.setText(i + "");
			point.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabling the button is what stops a point from appearing twice in one
					// sequence.
					point.setEnabled(false);
					points.append(point.getText());
					traceView.setText(points);
				}
			});
			grid.addView(point);
		}
		findViewById(R.id.lock_save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (points.length() < 4) {
					ToastUtil.show(activity, "至少连接4个点");
					return;
				}
				try {
					JSONObject lock = new JSONObject().put("password", MdUtil.MD5_key(points.toString()));
					long userId = SeuMobileUtil.getLoginUserId(getApplicationContext());
					PreferenceUtil.getInstance(activity).savePersistSys("gestureLock" + userId, lock.toString());
				} catch (JSONException e) {
					// With a non-null name and a string value put cannot fail here, so a
					// JSONException is treated as unreachable.
					throw new IllegalStateException(e);
				}
				ToastUtil.show(activity, "手势密码设置成功");
				finish();
			}
		});
	}
}
