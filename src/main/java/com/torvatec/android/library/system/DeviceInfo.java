/*
 * Static helpers that return device facts as strings for reports: the Android ID, model, screen
 * density, pixel size and screen-layout size class.
 */
package com.torvatec.android.library.system;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

public class DeviceInfo {

	public static String GetDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String GetDeviceModel() {
		return Build.MODEL;
	}

	public static String GetDeviceDisplayDensity(Activity activity) {
		// densityDpi as text, for example 240 becomes "240".
		return String.valueOf(getDisplayMetrics(activity).densityDpi);
	}

	// Width x height in pixels
	public static String GetDeviceDisplaySize(Activity activity) {
		DisplayMetrics metrics = getDisplayMetrics(activity);
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static String GetDeviceDisplayLayoutSize(Activity activity) {
		// The mask keeps only the size bits of screenLayout and drops its other layout flags. Any
		// value outside the four known classes, SCREENLAYOUT_SIZE_UNDEFINED included, gives
		// "undefined".
		switch (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return "small";
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			return "normal";
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return "large";
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return "xlarge";
		default:
			return "undefined";
		}
	}

	private static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
