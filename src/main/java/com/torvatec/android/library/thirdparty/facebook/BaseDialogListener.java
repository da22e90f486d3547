/*
 * Base Facebook dialog listener that only logs the error and cancel callbacks, leaving onComplete
 * to subclasses.
 */
package com.torvatec.android.library.thirdparty.facebook;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Logs the dialog's errors and its cancel; subclasses handle the result.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {

	/**
	 * The field is static and not final, so a subclass that assigns its own tag changes it for
	 * every listener.
	 */
	protected static String LOG_TAG = BaseDialogListener.class.getSimpleName();

	public void onFacebookError(FacebookError e) {
		Log.e(LOG_TAG, "Facebook error: " + e.getMessage());
	}

	public void onError(DialogError e) {
		Log.e(LOG_TAG, "Dialog error: " + e.getMessage());
	}

	public void onCancel() {
		Log.i(LOG_TAG, "Dialog canceled");
	}
}
