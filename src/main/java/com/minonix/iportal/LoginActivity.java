/*
 * Collects a user name and password and passes them to LoginService. It closes with RESULT_OK once
 * the service reports success. A progress dialog covers the request, and the callback dismisses it
 * whichever way the request ends. On failure the screen stays open and shows the reason the
 * service returned.
 */
package com.minonix.iportal;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.common.CallBack;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.ToastUtil;

/**
 * 登录：成功时返回RESULT_OK
 */
public class LoginActivity extends SudyActivity {

	private EditText nameEdit;
	private EditText passwordEdit;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle("登录");
		nameEdit = (EditText) findViewById(R.id.login_name);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString();
				// Only the name is trimmed, so a password made only of spaces still counts as
				// entered.
				if (name.length() == 0 || password.length() == 0) {
					ToastUtil.show(activity, "请输入用户名和密码");
					return;
				}
				// The current dialog field is passed in and replaced by the returned dialog, which
				// the callback dismisses later.
				progressDialog = CommonProgressDialog.createCommonProgressDialog(activity, progressDialog, "正在登录。。。");
				LoginService.getInstance().login(name, password, new CallBack.ValueResultCallBack<String>() {
					@Override
					public void onResult(String reason) {
						progressDialog.dismiss();
						// A null reason is the service's success signal; any text is a failure
						// message to show as is.
						if (reason == null) {
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.show(activity, reason);
						}
					}
				});
			}
		});
	}
}
