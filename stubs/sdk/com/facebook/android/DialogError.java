// Stand-in for the Facebook Android SDK: a sign-in or dialog that could not reach Facebook.
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	/**
	 * The real class also takes an error code and a failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
