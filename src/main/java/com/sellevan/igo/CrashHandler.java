/*
 * Process-wide handler for uncaught exceptions: init remembers the previous default handler and
 * installs this one. On a crash it writes the stack trace to crash.txt on a separate thread, waits
 * 4 seconds and kills the process.
 */
package com.sellevan.igo;

import android.content.Context;
import android.os.Looper;

import com.sellevan.common.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常处理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private static CrashHandler S_INST = new CrashHandler();

	public static CrashHandler getInstance() {
		return S_INST;
	}

	private CrashHandler() {
	}

	public void init(Context context) {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns true for any non-null throwable, so the previous handler only
		// runs for a null one.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// The 4 second pause gives the writer thread time to save the log before the
				// process is killed.
				Thread.sleep(4000);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} catch (Exception e) {
			}
		}
	}

	private boolean handleException(final Throwable ex) {
		if (ex == null) {
			return false;
		}

		new Thread() {
			@Override
			public void run() {
				// The thread prepares a Looper and enters Looper.loop after writing, which keeps
				// it alive until the process is killed.
				Looper.prepare();
				try {
					StringWriter writer = new StringWriter();
					PrintWriter printWriter = new PrintWriter(writer);
					ex.printStackTrace(printWriter);
					String errInfo = "crashTime:" + System.currentTimeMillis() + "\n\n";
					errInfo = errInfo + "\n\n" + writer.toString() + "\n\n";
					CrashHandler.writeToSDcardFile("crash.txt", "/douniwan/log", errInfo);
				} catch (Exception e) {
					// ignore
				}
				Looper.loop();
			}
		}.start();
		return true;
	}

	public static void writeToSDcardFile(String fileName, String saveDir, String content) {
		try {
			String writePath = DeviceUtils.getWritePath(saveDir);
			File logPath = new File(writePath);
			File logFile = new File(logPath.getAbsolutePath() + File.separator + fileName);
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			// append is false, so each crash overwrites the previous file and only the latest
			// trace is kept.
			FileOutputStream fos = new FileOutputStream(logFile, false);
			fos.write(content.getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

}
