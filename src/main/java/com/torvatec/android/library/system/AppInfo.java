/*
 * Reads this app's version name and code from the package manager, falling back to null and 0 when
 * the package cannot be found. It also starts the licence check. IsApplicationEnabled returns at
 * once, and its result shows up only later, in shared preferences.
 */
package com.torvatec.android.library.system;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torvatec.android.library.distant.LmApi;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.util.Security;

import org.json.JSONObject;

public class AppInfo {

	public static String GetAppVersion(Context context) {
		PackageInfo pi = getPackageInfo(context);
		return pi == null ? null : pi.versionName;
	}

	public static int GetAppVersionCode(Context context) {
		PackageInfo pi = getPackageInfo(context);
		return pi == null ? 0 : pi.versionCode;
	}

	/**
	 * The licence check: asks the licence server on a background thread whether this application
	 * may run, and stores the answer that the Diota activities read in onResume. A call that fails
	 * changes nothing.
	 */
	public static void IsApplicationEnabled(Activity activity, final String lmKey) {
		final Context context = activity.getApplicationContext();
		// The security name is worked out on the calling thread, before the background thread
		// starts.
		final String securityName = Security.getSecurityName(activity, activity.getPackageName());

		new Thread() {
			@Override
			public void run() {
				JSONObject answer;
				try {
					answer = LmApi.getInstance().requestApplicationEnabled(lmKey, securityName);
				} catch (WebServiceCaller.CallException e) {
					return;
				}

				boolean enabled = LmApi.isAccepted(answer);
				// Anything but an accepted answer stores false, including a well-formed refusal
				// from the server.
				SharedPreferences preferences = context.getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("com.torvatec.library.preferences.application.enabled", enabled);
				if (!enabled) {
					// Shown by DiotaDialogBuilder's disabled-application dialog
					editor.putString("com.torvatec.library.preferences.application.enabled.message", answer.optString("message"));
				}
				// commit writes before returning; here that happens on the background thread, not
				// the caller's.
				editor.commit();
			}
		}.start();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
