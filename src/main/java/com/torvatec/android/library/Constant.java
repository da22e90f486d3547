/*
 * Gathers the library's fixed values in one place: a log tag and debug switch, a market package
 * name, two extra keys, a remote base URL with its success code and message, preference file and
 * key names, analytics action and label strings, and negative error codes. The class holds no
 * state and cannot be instantiated. Every field is a static final primitive or String literal, so
 * the compiler copies each value into any class that uses it, and editing one requires those
 * classes to be recompiled.
 */
package com.torvatec.android.library;

public class Constant {

	/**
	 * The private constructor keeps this a pure holder of constants, so no instance can be
	 * created.
	 */
	private Constant() {
	}

	public static final String TAG = "TorvatecLib";
	/**
	 * Because this is a compile-time constant set to false, any code wrapped in an if on it can be
	 * dropped by the compiler.
	 */
	public static final boolean DEBUG_LOGS_PROJECT_ENABLED = false;

	public static final String MARKET_ANDROID_PACKAGE_NAME = "com.android.vending";

	/**
	 * These key strings must match exactly wherever the same value is written and read back, so
	 * changing one breaks any pairing that still uses the old text.
	 */
	public static final String EXTRA_LICENCE_MANAGER_NAME = "com.torvatec.library.lm_name";
	public static final String EXTRA_INTEGRITY_SIGNATURE_ID = "com.torvatec.library.integrity_signature";
	
	public static final String FROM_UNITY = "from_unity";

	public static final String MELORA_URL = "http://api.example/";
	public static final int MELORA_CODE_SUCCESS = 200;
	public static final String MELORA_MESSAGE_SUCCESS = "success";

	/**
	 * Values stored under this file name and the keys below stay under their old names, so
	 * renaming any of them leaves earlier saved values unread.
	 */
	public static final String PREF_NAME = "nelph";
	public static final String PREF_ACCOUNT_EXIST = "nelph_account_exist";
	public static final String PREF_ACCOUNT_USERNAME = "nelph_account_username";
	public static final String PREF_FACEBOOK_ACCOUNT_EXIST = "nelph_fb_account_exist";
	public static final String PREF_FACEBOOK_ACCOUNT_NAME = "nelph_fb_account_name";
	public static final String PREF_FACEBOOK_ACCOUNT_PICTURE = "nelph_fb_account_picture";
	public static final String PREF_TWITTER_ACCOUNT_EXIST = "nelph_tw_account_exist";
	public static final String PREF_TWITTER_ACCOUNT_NAME = "nelph_tw_account_name";
	public static final String PREF_TWITTER_ACCOUNT_PICTURE = "nelph_tw_account_picture";

	// Analytics

	public static final String ANALYTICS_ACTION_DIALOGRATING = "DialogRating";
	/**
	 * The string values, not the constant names, are the text that gets recorded, so renaming a
	 * value splits old and new data.
	 */
	public static final String ANALYTICS_ACTION_MOREGAMES = "MoreGames";
	public static final String ANALYTICS_ACTION_REMOVEADINAPPS = "RemoveAdInapps";
	public static final String ANALYTICS_ACTION_NEWUSER = "NewUser";
	public static final String ANALYTICS_ACTION_UNITYACTIVITYONRESUME = "UnityActivityOnResume";
	public static final String ANALYTICS_ACTION_UNITYACTIVITYONRESUMELANGUAGE = "UnityActivityOnResumeLanguage";
	public static final String ANALYTICS_ACTION_UNITYACTIVITYONRESUMECOUNTRYHOUR = "UnityActivityOnResumeCountryHour";
	public static final String ANALYTICS_ACTION_UNITYACTIVITYONRESUMENETWORK = "UnityActivityOnResumeNetwork";
	public static final String ANALYTICS_ACTION_UNITYACTIVITYONRESUMEAPPLICATIONVERSIONNAME = "UnityActivityOnResumeApplicationVersionName";
	public static final String ANALYTICS_ACTION_NEWUSERLANGUAGE = "NewUserLanguage";
	public static final String ANALYTICS_ACTION_NEWUSERCOUNTRYHOUR = "NewUserCountryHour";
	public static final String ANALYTICS_ACTION_NEWUSERINSTALLFROM = "NewUserInstalFrom";
	public static final String ANALYTICS_ACTION_NEWUSERAPPLICATIONVERSIONNAME = "NewUserApplicationVersionName";

	public static final String ANALYTICS_ACTION_ACCOUNTFACEBOOK = "AccountFacebook";
	public static final String ANALYTICS_ACTION_ACCOUNTTWITTER = "AccountTwitter";
	public static final String ANALYTICS_ACTION_SHAREFACEBOOK = "ShareFacebook";
	public static final String ANALYTICS_ACTION_SHARETWITTER = "ShareTwitter";
	public static final String ANALYTICS_ACTION_REMOVEADTWITTER = "RemoveAdTwitter";
	public static final String ANALYTICS_ACTION_REMOVEADFACEBOOK = "RemoveAdFacebook";

	public static final String ANALYTICS_ACTION_NOMOREADS = "NoMoreAds";

	public static final String ANALYTICS_LABEL_CANCEL = "Cancel";
	public static final String ANALYTICS_LABEL_OK = "Ok";
	public static final String ANALYTICS_LABEL_LAUNCH = "Launch";

	public static final String ANALYTICS_LABEL_RATE = "Rate";
	public static final String ANALYTICS_LABEL_RATELATER = "RateLater";
	public static final String ANALYTICS_LABEL_RATENEVER = "RateNever";

	/**
	 * The codes are distinct negative values from -1 to -5, so each failure case can be told apart
	 * by a simple equality check.
	 */
	public static final int ERROR_DURING_FACEBOOK_LOGIN = -1;
	public static final int ERROR_DURING_TWITTER_LOGIN = -2;
	public static final int ERROR_DURING_LOGIN = -3;
	public static final int ERROR_DURING_CREATE_NELPH_ACCOUNT = -4;
	public static final int ERROR_DURING_CHANGE_USERNAME = -5;
	
	
}
