// Stand-in for Google Analytics' EasyTracker: each hit is written to the log under the tag
// "EasyTracker", where the start and the tests read what the app tracked. Nothing is sent.
package com.google.android.apps.analytics.easytracking;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

	private static final String LOG_TAG = "EasyTracker";
	private static final EasyTracker sTracker = new EasyTracker();

	public static EasyTracker getTracker() {
		return sTracker;
	}

	/**
	 * Nothing is sent, so the context is not kept.
	 */
	public void setContext(Context context) {
	}

	public void trackActivityStart(Activity activity) {
		Log.i(LOG_TAG, "start " + activity.getClass().getSimpleName());
	}

	public void trackActivityStop(Activity activity) {
		Log.i(LOG_TAG, "stop " + activity.getClass().getSimpleName());
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(LOG_TAG, "event " + category + " / " + action + " / " + label + " / " + value);
	}
}
