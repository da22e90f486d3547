/*
 * Gives AsyncFacebookRunner request listeners one behaviour for every failure callback: the
 * exception's message goes to the error log under the class's simple name. onComplete stays
 * abstract for subclasses such as the logout listener in FacebookLoginButton.
 */
package com.torvatec.android.library.thirdparty.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Logs the request's errors; subclasses handle the answer.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	protected static String LOG_TAG = BaseRequestListener.class.getSimpleName();

	/**
	 * The state object passed with the request is ignored, and only the message is logged, not the
	 * stack trace.
	 */
	public void onIOException(IOException e, Object state) {
		Log.e(LOG_TAG, "Request failed: " + e.getMessage());
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.e(LOG_TAG, "Bad request URL: " + e.getMessage());
	}

	public void onFacebookError(FacebookError e, Object state) {
		Log.e(LOG_TAG, "Facebook error: " + e.getMessage());
	}
}
