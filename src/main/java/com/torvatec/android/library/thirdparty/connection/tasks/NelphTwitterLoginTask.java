/*
 * Checks a stored Twitter access token, reads the user's profile and links it to an account
 * through the Melora web service, then reports the outcome on screen. onPreExecute shows a
 * cancelable progress dialog. doInBackground runs off the UI thread and fills the twitterPicture,
 * twitterUsername, username and message fields, which onPostExecute then reads on the UI thread.
 * On success the profile goes into the "nelph" preferences; on failure the stored Twitter session
 * is cleared and an error dialog is shown. The context must be an Activity that is also a
 * SocialActivity, because the callbacks cast it to both.
 */
package com.torvatec.android.library.thirdparty.connection.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.torvatec.android.library.Constant;
import com.torvatec.android.library.R;
import com.torvatec.android.library.distant.MeloraApi;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.thirdparty.connection.SocialActivity;
import com.torvatec.android.library.thirdparty.twitter.TwitterAuth;
import com.torvatec.android.library.thirdparty.twitter.TwitterSessionStore;
import com.torvatec.android.library.util.Utils;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;

/**
 * The Integer result is 0 on success or Constant.ERROR_DURING_TWITTER_LOGIN on any failure.
 */
public class NelphTwitterLoginTask extends AsyncTask<String, Void, Integer> {

	protected static String LOG_TAG = NelphTwitterLoginTask.class.getSimpleName();
    protected static final boolean DEBUG_LOGS_FILE_ENABLED = false;
	
	private Context mContext;
	private TwitterAuth mTwitterAuth;
	private ProgressDialog mProgressDialog;
	/**
	 * Starts empty and is later set to the server's "message" on success or its "error" on a
	 * rejected login. While it stays empty, the error dialog shows only the generic text.
	 */
	private String message;
	
	//Information from Twitter account
	private String twitterPicture;
	private String twitterUsername;
	private String twitterID;
	private String username;
	
	/**
	 * When true, a successful login also sets RESULT_OK and finishes the activity.
	 */
	private boolean mFromUnity;
	
	public NelphTwitterLoginTask(Context context, TwitterAuth twitter, boolean fromUnity) {
		mContext = context;
		mTwitterAuth = twitter;
		this.message = "";
		this.mFromUnity = fromUnity;
	}
	
	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getString(R.string.wait_login));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the profile
		// is not saved and no error dialog appears.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);			
			}
		});
	}
	
	@Override
	protected Integer doInBackground(String... parameters) {
		Integer result;
		
		//Twitter usage
		Twitter mTwitter = new TwitterFactory().getInstance();
		// The app's consumer key and secret come from resources, and the per-user token comes from
		// mTwitterAuth. All three are needed before verifyCredentials can succeed.
		mTwitter.setOAuthConsumer(((Activity)mContext).getString(R.constants.twitter_consumer_key), ((Activity)mContext).getString(R.constants.twitter_consumer_secret));
		AccessToken mAccessToken = new AccessToken(mTwitterAuth.getToken(), mTwitterAuth.getTokenSecret());
		mTwitter.setOAuthAccessToken(mAccessToken);
		
		User twitterUser = null;
		
		try {
			// A TwitterException leaves twitterUser null, which is reported as the same login error
			// as a rejected token.
			twitterUser = mTwitter.verifyCredentials();
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		
		if (twitterUser == null) {
			result = Constant.ERROR_DURING_TWITTER_LOGIN;
			//error
		} else {
			//Twitter account information		
			username = parameters[0];
			try {
				// A MalformedURLException leaves twitterPicture null, and that null is still
				// written to preferences on success.
				twitterPicture = Utils.downloadAvatar(twitterUser.getProfileImageURL());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			twitterUsername = twitterUser.getScreenName();
			twitterID = Long.toString(twitterUser.getId());
			String twitterName = twitterUser.getName();						
			
			//Connect to your api or script with all parameters and return a result
			String JSON_response = null;
			try {
				// A CallException leaves JSON_response null, so control falls to the else branch
				// below, which clears the session and reports the error.
				JSON_response = MeloraApi.getInstance().NelphTwitterLogin(mContext, username, twitterID, twitterUsername, twitterName);
			} catch (WebServiceCaller.CallException e) {			
				e.printStackTrace();
			}						
			
			if (JSON_response != null && JSON_response.length() > 0) {						
				//Code 200 means success, anything else is an error
				try {					
	            	JSONObject jsonObject = new JSONObject(JSON_response);
	            	// A missing "code", "message" or "username" key throws JSONException and ends
	            	// as the login error, the same as a code other than success.
	            	if (jsonObject.getInt("code") == Constant.MELORA_CODE_SUCCESS) {	            		
	            		message = jsonObject.getString("message");
	            		username = jsonObject.getString("username");
	        			result = 0;	            		
	            	} else {
	            		//Error
	            		message = jsonObject.getString("error");
	            		// A rejected login drops the stored token, so the next attempt starts a
	            		// fresh authorization.
	            		TwitterSessionStore.clear(mTwitterAuth, mContext);
	            		result = Constant.ERROR_DURING_TWITTER_LOGIN;
	            	}
	            	
	            } catch (JSONException e1) {						
					e1.printStackTrace();
					result = Constant.ERROR_DURING_TWITTER_LOGIN;
				}
					            
            } else {
            	//Error
            	TwitterSessionStore.clear(mTwitterAuth, mContext);
            	result = Constant.ERROR_DURING_TWITTER_LOGIN;
            }						
		}
		
		return result;						
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Returning here also leaves the progress dialog undismissed and skips refreshUI, since
		// the activity is going away.
		if (((Activity) mContext).isFinishing()) {
            // Activity is finishing, don't do anything
            return;
        }
		mProgressDialog.dismiss();
		// Any value other than the login error counts as success; the only other value is 0.
		if (result == Constant.ERROR_DURING_TWITTER_LOGIN) {
			TwitterSessionStore.clear(mTwitterAuth, mContext);
			AlertDialog errorDialog = createErrorDialog();
			errorDialog.show();
		} else {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			// These keys record the linked Twitter account for later reads of the "nelph"
			// preferences; commit writes them synchronously.
			SharedPreferences settings = mContext.getSharedPreferences("nelph", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("nelph_tw_account_exist", true);
			editor.putString("nelph_tw_account_name", twitterUsername);
			editor.putString("nelph_tw_account_picture", twitterPicture);
			editor.putString("nelph_account_username", username);
			editor.commit();
		}
		
		((SocialActivity) mContext).refreshUI();
		
		// When launched from Unity, the activity returns RESULT_OK and closes after a login that
		// succeeded; after a failure it stays with its error dialog.
		if (mFromUnity && result != Constant.ERROR_DURING_TWITTER_LOGIN) {
			((SocialActivity)mContext).setResult(Activity.RESULT_OK);
			((SocialActivity)mContext).finish();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (((Activity) mContext).isFinishing()) {
            // Activity is finishing, don't do anything
            return;
        }
		// The dialog may already be closed if its own cancel started this cancellation.
		if( mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
	
	/**
	 * The dialog cannot be dismissed by back or an outside touch, only by its button, whose
	 * listener does nothing beyond closing it.
	 */
	private AlertDialog createErrorDialog() {
		AlertDialog errorDialog = new AlertDialog.Builder(mContext)
	    	.setIcon(R.drawable.app_icon)
	    	.setTitle(mContext.getString(R.string.title_error))
	    	.setMessage(mContext.getString(R.string.error_twitter_login))
	    	.setCancelable(false)
	    	.setPositiveButton(mContext.getString(R.string.dismiss),
	    		new DialogInterface.OnClickListener() {
	    		@Override
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				
	    			}
	    		}).create();
		// A server message is appended after a blank line. A JSON or network failure leaves
		// message empty, so only the generic text shows.
		if (!message.equals("")) {
			errorDialog.setMessage(mContext.getString(R.string.error_twitter_login)+"\n\n"+message);
		}
		return errorDialog;
    }
}
