/*
 * Base activity for subclasses that sign in with Facebook and Twitter. onCreate builds the
 * Facebook client and the Twitter auth object from constant resources and registers a Facebook
 * auth listener. The inner listeners forward success events to empty protected hooks that
 * subclasses override, and show a toast on failure. Every result that reaches onActivityResult is
 * handed to the Facebook client.
 */
package com.torvatec.android.library.thirdparty.connection;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.torvatec.android.library.R;
import com.torvatec.android.library.activity.DiotaActivity;
import com.torvatec.android.library.thirdparty.facebook.SessionEvents;
import com.torvatec.android.library.thirdparty.facebook.SessionStore;
import com.torvatec.android.library.thirdparty.twitter.TwitterAuth;
import com.torvatec.android.library.thirdparty.twitter.TwitterLoginButton;
import com.facebook.android.Facebook;

public class NelphActivity extends DiotaActivity {

	/* 
	 * Auth 
	 */
	
	// Facebook
	
	protected Facebook mFacebook;
    protected FacebookAuthListener fbAuthListener = new FacebookAuthListener();
    
    // Twitter
    
    protected TwitterLoginButton btTwitterLogin;
	protected TwitterAuth mTwitterAuth;
	protected TwitterAuthListener twAuthListener = new TwitterAuthListener();

	/*
	 * Cycle de vie de l'application
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Auth Facebook
		
		if (getString(R.constants.facebook_key) == null)
		{
			// finish() does not return from onCreate, so the Facebook and Twitter setup below
			// still runs.
			finish();
		}
		
		mFacebook = new Facebook(getString(R.constants.facebook_key)); 
		
		SessionStore.restore(mFacebook, this);
		SessionEvents.addAuthListener(fbAuthListener);
		
		// Auth Twitter
		
		btTwitterLogin = (TwitterLoginButton) findViewById(R.id.bt_social_view_twitter);
		
		mTwitterAuth = new TwitterAuth(getString(R.constants.twitter_consumer_key), getString(R.constants.twitter_consumer_secret));
	}
	
	/*
	 * Auth
	 */
	
	// A remodeler dans les classes filles
	
	protected void authFacebookSucceed() {}
	protected void authTwitterSucceed() {}
	protected void authTwitterLogoutSucceed() {}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Every result, whatever its requestCode, goes to the Facebook client, and
		// super.onActivityResult is not called.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/*
	 * Listener Auth
	 */
	
	// Facebook
	
	private class FacebookAuthListener implements SessionEvents.AuthListener {
		
		public void onAuthSucceed() {
			
			authFacebookSucceed();
		}
		
		public void onAuthFail(String error) {
			
			// The error text is appended straight after the failure string, with no separator.
			Toast.makeText(NelphActivity.this, getString(R.string.facebook_login_failed) + error, Toast.LENGTH_SHORT).show();
		}
	}
	
	// Twitter
	
	private class TwitterAuthListener implements TwitterAuth.AuthListener {
		
		public void onAuthSucceed() {
			
			authTwitterSucceed();
		}
		
		public void onLogoutSucceed() {
			
			authTwitterLogoutSucceed();
		}
		
		public void onError(final String error) {
			
			// The toast is posted through runOnUiThread so it is shown on the UI thread, whichever
			// thread calls onError.
			runOnUiThread(new Runnable() {
				
				public void run() {
					
					Toast.makeText(NelphActivity.this, getString(R.string.twitter_login_failed) + error, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
