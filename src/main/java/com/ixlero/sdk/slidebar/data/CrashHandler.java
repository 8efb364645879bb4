/*
 * A single shared instance from getInstance. init records the package name, installs it as the
 * process-wide default handler and remembers the handler it replaced; init has to run before a
 * crash for any of this to apply.
 */
package com.ixlero.sdk.slidebar.data;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 侧边栏界面的崩溃收集：未捕获的异常追加写入SlidebarGlobleData.crashFileName，再交给原来的处理者；
 * 下次打开侧边栏时由HttpUtils上传。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private String packageName;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		packageName = context.getPackageName();
		// The check stops a second init from recording this handler as its own predecessor, which
		// would make uncaughtException call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File file = new File(SlidebarGlobleData.crashFileName);
			file.getParentFile().mkdirs();
			// true opens the file for appending, so earlier crashes stay in it until it is
			// uploaded or removed.
			PrintWriter writer = new PrintWriter(new FileWriter(file, true));
			// The header line holds the time, the package, the device model and the Android
			// release; the stack trace follows it.
			writer.println(new Date() + " " + packageName + " " + Build.MODEL + " " + Build.VERSION.RELEASE);
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Handing on lets the previous handler deal with the crash; without one, nothing more is
		// done here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
