/*
 * Writes each uncaught exception to a log file, then lets the previously installed handler run.
 * init makes the singleton the process-wide default handler and remembers the handler it replaces.
 * uncaughtException writes the thread name and stack trace to a new file in the crash folder, then
 * chains to that remembered handler.
 */
package com.minonix.iportal;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.util.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 未捕获异常写入 FileUtil.EXTERNALS_STORAGE/crash/ 下的新文件（启动页会上传），再交给原来的处理者
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// The check stops a second init from recording this same instance as its own predecessor,
		// which would make the chained call recurse.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File dir = new File(FileUtil.EXTERNALS_STORAGE + "/crash/");
		dir.mkdirs();
		try {
			// createTempFile adds a unique part to the name, so crashes in the same millisecond
			// still get separate files, e.g. crash-<millis>-<unique>.log.
			PrintWriter pw = new PrintWriter(new FileWriter(File.createTempFile("crash-" + System.currentTimeMillis() + "-", ".log", dir)));
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (IOException e) {
			Log.e("CrashHandler", "保存崩溃日志失败", e);
		}
		// Whatever handling was installed before init still runs; if there was none, only the log
		// file is written.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
