/*
 * Keeps two static listener lists, one for login outcomes and one for logouts, and calls every
 * listener in a list when an event is reported. FacebookLoginButton reports the events. Screens
 * register to react to them and stay registered until they remove themselves.
 */
package com.torvatec.android.library.thirdparty.facebook;

import java.util.LinkedList;

/**
 * Tells every registered listener of the Facebook logins and logouts.
 */
public class SessionEvents {

	/**
	 * Static, so every caller in the process shares these lists, and a listener is held until it
	 * is removed.
	 */
	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	public interface AuthListener {
		public void onAuthSucceed();
		public void onAuthFail(String error);
	}

	public interface LogoutListener {
		public void onLogoutBegin();
		public void onLogoutFinish();
	}

	/**
	 * Duplicates are kept: a listener added twice is called twice, and one remove takes away only
	 * its first entry.
	 */
	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		mAuthListeners.remove(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		mLogoutListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		// Each event loops over a copy, so a listener can remove itself while being called without
		// breaking the loop. Listeners run on the thread that reports the event.
		for (AuthListener listener : new LinkedList<AuthListener>(mAuthListeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new LinkedList<AuthListener>(mAuthListeners)) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : new LinkedList<LogoutListener>(mLogoutListeners)) {
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : new LinkedList<LogoutListener>(mLogoutListeners)) {
			listener.onLogoutFinish();
		}
	}
}
