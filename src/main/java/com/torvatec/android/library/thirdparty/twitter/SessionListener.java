/*
 * Carries each step of the Twitter OAuth flow back into TwitterAuth. A retrieved authorize URL is
 * opened, the dialog's verifier is exchanged for an access token, and a retrieved token is saved
 * before the AuthListener is told of success. init must run first, because every callback uses the
 * fields it sets. Steps that touch the activity are posted to the handler.
 */
package com.torvatec.android.library.thirdparty.twitter;

import android.app.Activity;
import android.os.Handler;

public class SessionListener implements TwitterAuth.TwitterLoginListener {
	
	protected static String LOG_TAG = SessionListener.class.getSimpleName();
    protected static final boolean DEBUG_LOGS_FILE_ENABLED = false;

	private TwitterAuth mTwitter;
	/**
	 * TwitterLoginButton passes this same instance, so later TwitterAuth calls report back here.
	 */
	private SessionListener mSessionListener;
	private Activity mActivity;
	private TwitterAuth.AuthListener mListener;
	private Handler mHandler;

	@Override
	public void onAuthorizeUrlRetrieved(final String url) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mTwitter.autorize(mActivity, url, mSessionListener);
			}
		});
	}

	@Override
	public void onDialogComplete(String oauthVerifier) {
        // Unlike the other callbacks, this calls TwitterAuth directly on whatever thread delivers
        // the verifier.
        mTwitter.retrieveAccessToken(oauthVerifier, mSessionListener, mActivity);
	}

	@Override
	public void onAccessTokenRetrieved() {		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				TwitterSessionStore.save(mTwitter, mActivity);		
				mListener.onAuthSucceed();
			}
		});		
	}

	@Override
	public void onError(String message) {
		// Errors go straight to the AuthListener on the calling thread, without the handler.
		mListener.onError(message);
	}

	@Override
	public void init(Activity activity, Handler handler, SessionListener sessionListener, TwitterAuth twitter, TwitterAuth.AuthListener listener) {
		mActivity = activity;
		mHandler = handler;
		mSessionListener = sessionListener;
		mTwitter = twitter;
		mListener = listener;
	}

}
