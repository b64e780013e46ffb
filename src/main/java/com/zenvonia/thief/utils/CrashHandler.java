package com.zenvonia.thief.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃处理器：记录未捕获异常的堆栈
 * init installs it as the default uncaught-exception handler. A crash is written to the log and
 * to files/crash_<time>.txt, then handed to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (null == instance) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		Context app = context.getApplicationContext();
		// The application context outlives the activity that calls init; the given context is kept
		// only when there is none.
		this.context = app != null ? app : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init (the activity created again) must not make this its own previous handler.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
			pw.flush();
			String trace = sw.toString();
			Log.e(TAG, trace);
			// One file per crash, named by the time in milliseconds, so earlier crashes are not
			// overwritten.
			File file = new File(context.getFilesDir(), "crash_" + System.currentTimeMillis() + ".txt");
			FileWriter writer = new FileWriter(file);
			try {
				writer.write(trace);
			} finally {
				writer.close();
			}
		} catch (Throwable t) {
			// Recording must never hide the crash itself.
			Log.e(TAG, "could not save the crash", t);
		}
		// Runs after the recording, even a failed one, so the previous handler still gets the
		// crash. With none, nothing more happens here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
