/*
 * Registers the executor for the server-pushed offline command, which logs the current user out
 * locally and shows a toast.
 */
package com.minonix.iportal.service.pushcmd;

import android.content.Context;

import com.minonix.iportal.broadcast.Command;
import com.minonix.iportal.broadcast.CommandExecutor;
import com.minonix.iportal.broadcast.CommandFactory;
import com.minonix.iportal.util.ExitUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;

/**
 * 登记推送命令的执行者
 */
public class RegisterPushCmd {

	public static void init() {
		// 帐号在其他设备登录：本地退出并提示用户
		CommandFactory.getInstance().register("offline", new CommandExecutor() {
			@Override
			public void execute(Command cmd) {
				Context ctx = SeuMobileUtil.getContext();
				// The login user id is read before the exit call runs, so the id passed is that of
				// the user being logged out.
				new ExitUtil(ctx).offlineRelogExitClear(SeuMobileUtil.getLoginUserId(ctx));
				String text = cmd.getContent();
				// Content that is null or empty falls back to the built-in message.
				ToastUtil.show(ctx, text != null && text.length() > 0 ? text : "您的帐号已在其他设备登录，请重新登录");
			}
		});
	}
}
