package com.torvatec.android.library.util;

/**
 * Wall-clock milliseconds since the epoch. They shift if the device clock is reset.
 */
public class MyDate {

	/**
	 * Current time in milliseconds.
	 */
	public static long getCurrentDate() {
		return System.currentTimeMillis();
	}
}
