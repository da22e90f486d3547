package com.torvatec.android.library.remotetrace;

/**
 * What the crash reports tell of the application and the device; BackLogHandler fills it in.
 */
public class G {
	/**
	 * All stay null until BackLogHandler fills them in. A crash before that writes "null" into the
	 * file name and the lines.
	 */
	public static String APP_NAME = null;
	public static String APP_VERSION = null;
	public static String APP_VERSION_CODE = null;
	public static String APP_PACKAGE = null;
	public static String FILES_PATH = null;
	public static String PHONE_MODEL = null;
	public static String ANDROID_VERSION = null;
	public static String ANDROID_DEVICE_ID = null;
	public static String ANDROID_DISPLAY_DENSITY = null;
	public static String ANDROID_DISPLAY_SIZE = null;
	public static String ANDROID_DISPLAY_LAYOUT_SIZE = null;
}
