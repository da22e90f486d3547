/*
 * Saves, restores and clears the Facebook access token and its expiry in a private preferences
 * file. FacebookLoginButton saves after a login and clears after a logout, and restore loads the
 * pair back into a Facebook object.
 */
package com.torvatec.android.library.thirdparty.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook session (access token and its expiry) in the preferences.
 */
public class SessionStore {

	/**
	 * Keys inside the preferences file named by KEY.
	 */
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-session";

	public static boolean save(Facebook session, Context context) {
		// commit writes synchronously and returns whether the write succeeded, and that result is
		// what save returns.
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		editor.putLong(EXPIRES, session.getAccessExpires());
		return editor.commit();
	}

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		session.setAccessToken(savedSession.getString(TOKEN, null));
		// A missing token reads as null and a missing expiry as 0. The Facebook object's values
		// are overwritten even when nothing was saved, and the result is that object's own
		// validity check.
		session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	/**
	 * Removes both keys, but unlike TwitterSessionStore.clear it leaves the token held in the
	 * Facebook object as it was.
	 */
	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
