/*
 * Lets the user edit a message and tweet it, authorizing first only when no valid stored session
 * exists. init wires the collaborators and either opens the edit dialog straight away or starts
 * authorization with a session listener. After a successful login, TwitterAuthListener reopens the
 * same dialog with the message saved in mMsgPost. The dialog's OK button hands the edited text and
 * the session token pair to TwitterPost.
 */
package com.torvatec.android.library.thirdparty.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;
import android.widget.Toast;

import com.torvatec.android.library.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;

public class TwitterShare {
	
	
    private static final String			TAG					    = TwitterShare.class.getSimpleName();
    protected static final boolean      DEBUG_LOGS_FILE_ENABLED = false;
    
	/**
	 * Kept so onAuthSucceed can pre-fill the dialog with the message passed to init.
	 */
	private String						mMsgPost				= "";
	private Activity					activity;
	private TwitterAuth					twitter;
	private TwitterPost					post;
	private TwitterAuth.AuthListener  listener;
	private SessionListener				sessionListener;
	/**
	 * Bound to the looper of the thread that constructs this object and handed to the session
	 * listener in init.
	 */
	private Handler						hander					= new Handler();
	private EasyTracker mTracker;
	private TwitterPost.TwitterPostListener mTwitterPostListener;
	
	public void init(Activity activiy,TwitterAuth twitter, TwitterPost post, String msg, EasyTracker tracker, TwitterPost.TwitterPostListener twitterPostListener){
		this.twitter = twitter;
		this.post = post;
		this.activity = activiy;
		this.mTracker = tracker;
		this.listener = new TwitterAuthListener();
		this.sessionListener = new SessionListener();
		this.mTwitterPostListener = twitterPostListener;
		this.mMsgPost = msg;
		// The session listener must be initialised before getAuthorizeUrl receives it in the
		// unauthorised branch below.
		sessionListener.init(activiy, hander, sessionListener, twitter, listener);
		// Restoring the saved session first is what lets isSessionValid skip a fresh login.
		TwitterSessionStore.restore(twitter, activiy);
		if (twitter.isSessionValid())
			showDialogPost(msg);
		else
			twitter.getAuthorizeUrl(sessionListener, activity);
			
	}
    
	private void showDialogPost(String msg) {
		final EditText text = new EditText(activity);
		text.setText(msg);
		new AlertDialog.Builder(activity).setIcon(R.drawable.app_icon).setTitle(
				activity.getString(R.string.share_twitter)).setView(text).setCancelable(true)
				.setPositiveButton(activity.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								
								// Posts the text as the user left it in the field, not the
								// original message, with the session's token and secret.
								post.post(text.getText().toString(), activity, twitter
										.getToken(), twitter.getTokenSecret(), mTracker, mTwitterPostListener);
							}
						}).setNegativeButton(activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							    // Cancel reports through the static EasyTracker.getTracker()
							    // rather than the tracker passed to init.
							    EasyTracker.getTracker().trackEvent(activity.getString(R.string.app_name), "ShareTwitter", "Cancel", 0);
							}
						}).show();

	}
	
	public class TwitterAuthListener implements TwitterAuth.AuthListener {
		public void onAuthSucceed() {
			 showDialogPost(mMsgPost);
		}
		public void onError(final String error) {
			// Posts the toast to the UI thread so it can be shown whichever thread reports the
			// error; the error text is appended to the localized failure message.
			activity.runOnUiThread(new Runnable() {
                public void run() 
                {
                    Toast.makeText( 
                        activity, 
                        activity.getString(R.string.twitter_login_failed) + error, 
                        Toast.LENGTH_SHORT ).show();
                } 
            }); 
		}
		public void onLogoutSucceed() {
			
		}
	}


}
