/*
 * Saves, restores and clears the Twitter OAuth token and its secret in a private preferences file,
 * reading and writing them through TwitterAuth. clear also empties the token held in TwitterAuth,
 * so the app is logged out both in storage and in memory.
 */
package com.torvatec.android.library.thirdparty.twitter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Twitter session (token and its secret) in the preferences.
 */
public class TwitterSessionStore {

	/**
	 * Keys inside the preferences file named by KEY; NelphActivityTest writes the token key
	 * directly to test a refused token.
	 */
	private static final String TOKEN = "token";
	private static final String TOKEN_SECRET = "token_secret";
	private static final String KEY = "twitter-session";

	/**
	 * Returns commit's success. If TwitterAuth holds no token, the null values are stored as null.
	 */
	public static boolean save(TwitterAuth session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getToken());
		editor.putString(TOKEN_SECRET, session.getTokenSecret());
		return editor.commit();
	}

	public static boolean restore(TwitterAuth session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// A missing key reads as null. TwitterAuth treats the session as valid only when both
		// token and secret are non-null, so one missing key makes restore return false.
		session.setTokenWithSecret(savedSession.getString(TOKEN, null), savedSession.getString(TOKEN_SECRET, null));
		return session.isSessionValid();
	}

	/**
	 * The commit result is ignored here.
	 */
	public static void clear(TwitterAuth session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
		// Clears the in-memory pair as well, so isSessionValid is false right after this call.
		session.setTokenWithSecret(null, null);
	}
}
