/*
 * Checks BackLogHandler's crash round trip under Robolectric. register() clears the handler's
 * static cache and registers again, as a new process would, then idles. The test feeds an
 * exception to DefaultExceptionHandler, expects one .stacktrace file, registers again and expects
 * the file to be gone and its trace recorded in the servers' mTraces list, then sends a plain
 * message the same way.
 */
package com.torvatec.android.library.remotetrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import com.synetix.android.GameHost;
import com.torvatec.android.library.activity.DiotaActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standins.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class BackLogHandlerTest {

	// A new process: BackLogHandler keeps what it has read in static fields
	private static void register(Activity activity) throws Exception {
		// Clearing both fields makes register() read the package information and the trace files
		// again rather than reuse what an earlier call kept.
		ReflectionHelpers.setStaticField(BackLogHandler.class, "mPackageInformationInitialized", false);
		ReflectionHelpers.setStaticField(BackLogHandler.class, "stackTraceFileList", null);
		BackLogHandler.register(activity);
		// Lets work queued by register(), such as sending the stored traces, finish before the
		// caller checks.
		GameHost.idle();
	}

	private static File[] stackTraces() {
		// Only names ending in ".stacktrace" are counted, so other files in G.FILES_PATH don't
		// change the totals.
		return new File(G.FILES_PATH).listFiles((dir, name) -> name.endsWith(".stacktrace"));
	}

	@Test
	public void aCrashIsWrittenThenSentAtTheNextStartAndMessagesAreSent() throws Exception {
		List<Map<String, String>> traces = StandInServers.start().mTraces;
		Activity activity = Robolectric.buildActivity(DiotaActivity.class).setup().get();
		register(activity);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof DefaultExceptionHandler);

		// The write path is driven through a new handler; the registered one is only checked for
		// its type.
		new DefaultExceptionHandler(null).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		File[] files = stackTraces();
		assertEquals(1, files.length);
		// The file name starts with "CrazyShuttle-1.0-1-", followed by a part that differs between
		// files.
		assertTrue(files[0].getName().startsWith("CrazyShuttle-1.0-1-"));
		List<String> lines = Files.readAllLines(files[0].toPath());
		assertEquals(Build.VERSION.RELEASE, lines.get(0));
		assertEquals(Build.MODEL, lines.get(1));
		// Index 0 holds the Android release, index 1 the model, and index 6 the exception's first
		// line.
		assertEquals("java.lang.IllegalStateException: boom", lines.get(6));

		// The second registration finds the file, sends its contents and removes it.
		register(activity);
		assertEquals(0, stackTraces().length);
		Map<String, String> sent = traces.get(traces.size() - 1);
		assertTrue(sent.get("stacktrace").startsWith("java.lang.IllegalStateException: boom"));
		assertEquals("com.synetix.android.crazyshuttle", sent.get("package_name"));

		// sendMessage returns true and the server records the text under "message".
		assertTrue(BackLogHandler.sendMessage(activity, "hello"));
		assertEquals("hello", traces.get(traces.size() - 1).get("message"));
	}
}
