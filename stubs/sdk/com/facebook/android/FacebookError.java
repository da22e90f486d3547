// Stand-in for the Facebook Android SDK: an error that the Graph API answered.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The real class can also carry an error type and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
