package com.torvatec.android.library.remotetrace;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes each uncaught exception to a .stacktrace file, that BackLogHandler sends at the next
 * register, then hands it on to the previous handler.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mPreviousHandler;

	public DefaultExceptionHandler(Thread.UncaughtExceptionHandler previousHandler) {
		mPreviousHandler = previousHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// The name and the first six lines are read back by BackLogHandler.submitStackTraces
		String fileName = G.APP_NAME + "-" + G.APP_VERSION + "-" + G.APP_VERSION_CODE + "-"
				+ System.currentTimeMillis() + ".stacktrace";

		try {
			// The file goes under G.FILES_PATH, so G must be filled in before the first crash.
			PrintWriter writer = new PrintWriter(new FileWriter(G.FILES_PATH + "/" + fileName));
			writer.println(G.ANDROID_VERSION);
			writer.println(G.PHONE_MODEL);
			writer.println(G.ANDROID_DEVICE_ID);
			writer.println(G.ANDROID_DISPLAY_DENSITY);
			writer.println(G.ANDROID_DISPLAY_LAYOUT_SIZE);
			writer.println(G.ANDROID_DISPLAY_SIZE);
			throwable.printStackTrace(writer);
			// Closing flushes the report. An IOException leaves no report, but the crash is still
			// handed on.
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// With no previous handler, writing the report is all that happens.
		if (mPreviousHandler != null) {
			mPreviousHandler.uncaughtException(thread, throwable);
		}
	}
}
