/*
 * The screen gathers advanced settings; its rows are shown or hidden by the Urls flags and a
 * stored "supportMutiDevice" value, and each row either opens another activity or acts in place.
 * initView turns the stored "login_user" string into the static MainActivity.isLogin. The message,
 * gesture-lock and device rows check that flag and start the login flow instead of their screen
 * when it is false. A RESULT_OK with request code 3002 re-runs initView. The clear-cache row
 * deletes four directories plus the image-loader and preference caches, then measures them again
 * for the size label.
 */
package com.minonix.iportal.my;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.componment.ComponmentConfigActivity;
import com.minonix.iportal.lock.LockRegisterActivity;
import com.minonix.iportal.lock.LockSettingActivity;
import com.minonix.iportal.ui.common.CommonActionBar;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SeuActionBarView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高级设置
 * 
 * */
public class SeniorSettingActivity extends SudyActivity {

	/**
	 * Passed into createCommonProgressDialog and replaced by its return value, then dismissed when
	 * clearing finishes.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Set by initView, but the click listeners read the static MainActivity.isLogin rather than
	 * this field.
	 */
	private boolean isLogin = false;
	private RelativeLayout settingView;
	private RelativeLayout gestureLockView;
	private RelativeLayout clearView;
	private RelativeLayout textSizeSettingView;
	private RelativeLayout indexAppRowsView;
	private TextView indexAppRowsNumView;
	private TextView clearSizeView;
	private RelativeLayout deviceManageView;
	private RelativeLayout hpSetView;//主页卡片设置
	private OnClickListener settingListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The static flag is set by initView and by onRestoreInstanceState.
			if (!MainActivity.isLogin) {
				SeuMobileUtil.startLoginActivityForResult(SeniorSettingActivity.this);
			} else {
				Intent intent = new Intent(SeniorSettingActivity.this, MsgSettingManagerActivity.class);
				startActivity(intent);
			}
		}
	};

	private OnClickListener gestureLockSettingListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (!MainActivity.isLogin) {
				SeuMobileUtil.startLoginActivityForResult(SeniorSettingActivity.this);
			} else {
				String lockPD = null;
				// An id of 0 skips the lookup, so lockPD stays null and the register screen opens.
				long userID = SeuMobileUtil.getLoginUserId(getApplicationContext());
				if (userID != 0) {
					// The lock is stored as JSON under a per-user key, e.g. id 42 gives
					// "gestureLock42"; the length check rejects null, empty or one-character
					// strings before parsing.
					String lockJson = PreferenceUtil.getInstance(getApplicationContext()).queryPersistSysString("gestureLock" + userID);
					if (lockJson != null && lockJson.length() > 1) {
						try {
							// JSONObject.get throws when "password" is absent, and a parse failure
							// throws too; either way lockPD stays null.
							lockPD = new JSONObject(lockJson).get("password").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				// No stored password means no lock exists yet, so registration opens; otherwise
				// the existing lock's settings open.
				if (lockPD == null) {
					Intent intent = new Intent(SeniorSettingActivity.this, LockRegisterActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SeniorSettingActivity.this, LockSettingActivity.class);
					startActivity(intent);
				}
			}
		}
	};

	private OnClickListener clearlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Clearing runs synchronously in this handler, between creating the dialog and
			// dismissing it.
			progressDialog = CommonProgressDialog.createCommonProgressDialog(SeniorSettingActivity.this, progressDialog, "正在清理缓存。。。");

			// These are the same four directories onCreate measures, so the label covers exactly
			// what is cleared here.
			File cacheFile = StorageUtils.getCacheDirectory(SeniorSettingActivity.this);
			String cropFilePath = FileUtils.getDirectory(SeuUtil.SUDY_TAG);
			File cropFile = new File(cropFilePath);
			File tempFile = getApplicationContext().getCacheDir();
			File downFile = new File(FileUtil.EXTERNALS_STORAGE + "/com.minonix.iportal/");

			SeuUtil.clearFiles(cacheFile, cropFile, tempFile, downFile);
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();

			PreferenceUtil.getInstance(getApplicationContext()).clearCacheSys();
			PreferenceUtil.getInstance(getApplicationContext()).clearCacheUser();

			progressDialog.dismiss();// 解散

			// Measured again after clearing, so the label shows whatever remains in those four
			// directories.
			String size = SeuUtil.getFileSizeStr(cacheFile, cropFile, tempFile, downFile);
			clearSizeView.setText(size);

		}
	};

	private OnClickListener textSizeSettingListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SeniorSettingActivity.this, TextSizeSettingActivity.class);
			startActivity(intent);
		}
	};

	private void initView() {

		// Any non-empty stored string counts as logged in; null or empty counts as logged out.
		String userJson = PreferenceUtil.getInstance(getApplicationContext()).queryPersistSysString("login_user");
		isLogin = userJson != null && userJson.length() > 0;
		MainActivity.isLogin = isLogin;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_senior_setting);
		// Runs before any listener is attached, so MainActivity.isLogin is current before the
		// first click.
		initView();
		initActionBar();
		
		/*添加主页卡片配置设置*/
		hpSetView = (RelativeLayout)findViewById(R.id.my_hp_setting);
		hpSetView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SeniorSettingActivity.this,
						ComponmentConfigActivity.class);
				startActivity(intent);
				
			}});
		
		// The home-card row appears only when IndexCardType is 1.
		if(Urls.IndexCardType == 1){
			hpSetView.setVisibility(View.VISIBLE);
		}else{
			hpSetView.setVisibility(View.GONE);
		}
		
		clearView = (RelativeLayout) findViewById(R.id.my_clear);
		clearView.setOnClickListener(clearlistener);
		clearSizeView = (TextView) findViewById(R.id.content_detail_my2);
		settingView = (RelativeLayout) findViewById(R.id.my_setting);
		settingView.setOnClickListener(settingListener);
		View up = findViewById(R.id.spec_msg_up);
		View middle = findViewById(R.id.spec_msg_middle);
		View down = findViewById(R.id.spec_msg_down);
		// IndexBarType 1 shows the message-setting row together with its three separators; any
		// other value hides all four.
		if(Urls.IndexBarType == 1){
			settingView.setVisibility(View.VISIBLE);
			up.setVisibility(View.VISIBLE);
			middle.setVisibility(View.VISIBLE);
			down.setVisibility(View.VISIBLE);
		}else{
			settingView.setVisibility(View.GONE);
			up.setVisibility(View.GONE);
			middle.setVisibility(View.GONE);
			down.setVisibility(View.GONE);
		}
		gestureLockView = (RelativeLayout) findViewById(R.id.gesture_lock_setting);
		gestureLockView.setOnClickListener(gestureLockSettingListener);

		indexAppRowsView = (RelativeLayout) findViewById(R.id.index_rows_setting);
		indexAppRowsNumView = (TextView) findViewById(R.id.index_rows_setting_detail);
		indexAppRowsNumView.setText(SeuMobileUtil.getIndexAppRows(getApplicationContext()) + "");
		indexAppRowsView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SelectTypeSharePopupWindow.class);
				intent.putExtra("option", 4);
				// The current label text is passed as the preselected value; the result returns
				// under request code 3040.
				intent.putExtra("linesSelect", indexAppRowsNumView.getText());
				startActivityForResult(intent, 3040);
			}
		});
		
		// Only IndexCardType 0 hides this row; other values keep the layout's own visibility.
		if(Urls.IndexCardType == 0){
			indexAppRowsView.setVisibility(View.GONE);
		}
		deviceManageView = (RelativeLayout)findViewById(R.id.my_device_setting);
		View deviceLine = findViewById(R.id.spec_devide_line);
		String supportMutiDevice = PreferenceUtil.getInstance(getApplicationContext()).queryPersistSysString("supportMutiDevice");
		// Only the exact string "1" shows the device row and its divider and attaches the
		// listener.
		if(supportMutiDevice.equals("1")){
			deviceManageView.setVisibility(View.VISIBLE);
			deviceLine.setVisibility(View.VISIBLE);
			deviceManageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The intent is built first but started only when logged in.
					Intent intent = new Intent(SeniorSettingActivity.this,UserDeviceManageActivity.class);
					if(!MainActivity.isLogin){
						SeuMobileUtil.startLoginActivityForResult(SeniorSettingActivity.this);
					}else{
						startActivity(intent);
					}
					
				}
			});
		}else{
			deviceManageView.setVisibility(View.GONE);
			deviceLine.setVisibility(View.GONE);
		}
		

		File cacheFile = StorageUtils.getCacheDirectory(this);
		String cropFilePath = FileUtils.getDirectory(SeuUtil.SUDY_TAG);
		File cropFile = new File(cropFilePath);
		File tempFile = getCacheDir();
		File downFile = new File(FileUtil.EXTERNALS_STORAGE + "/com.minonix.iportal/");

		// Sizes are measured only with external storage mounted; otherwise a toast appears and the
		// label reads "0KB".
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String size = SeuUtil.getFileSizeStr(cacheFile, cropFile, tempFile, downFile);
			clearSizeView.setText(size);
		} else {
			Toast.makeText(getApplicationContext(), "内存卡不可用！", Toast.LENGTH_SHORT).show();
			clearSizeView.setText("0KB");
		}

		textSizeSettingView = (RelativeLayout) findViewById(R.id.textSize_setting);
		textSizeSettingView.setOnClickListener(textSizeSettingListener);
	}

	@SuppressWarnings("deprecation")
	private void initActionBar() {
			// The builder carries the back icon wired to backListener, the title and the
			// background, and the bar is then built from it and installed.
			SeuActionBarView.ActionBarBuilder builder = new SeuActionBarView.ActionBarBuilder(this);
			builder.leftViewOptions(R.drawable.nav_back_white, R.drawable.app_bg, backListener);
			builder.centerViewOptions(0, null);
			builder.centerTextViewOptions("高级设置", 0);
			builder.actionBarBackgroundOptions(R.drawable.actionbar_bg_my);

			SeuActionBarView bar = new SeuActionBarView(this, null);
			bar.init(builder);

			CommonActionBar.getInstance().setActionBar(this, bar, getResources().getDrawable(R.drawable.actionbar_bg_my));
	}
	
	/**
	 * Field initializers run at construction, so this listener is already set when onCreate calls
	 * initActionBar, even though it is declared below.
	 */
	private OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so a cancelled login leaves the state as it
		// was.
		if (resultCode == RESULT_OK) {

			if (requestCode == 3002) {
				initView();
			}

			if (requestCode == 3040) {
				// Reads the stored row count again instead of using the returned Intent.
				indexAppRowsNumView.setText(SeuMobileUtil.getIndexAppRows(getApplicationContext()) + "");
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// The static login flag is saved so that a recreated activity can put it back in
		// onRestoreInstanceState.
		outState.putBoolean("isLogin", MainActivity.isLogin);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		MainActivity.isLogin = savedInstanceState.getBoolean("isLogin");
	}
}
