/*
 * Opens the Facebook "feed" dialog for a post and reacts to how the user leaves it. The
 * constructor restores the saved Facebook session before wrapping it in an AsyncFacebookRunner, so
 * init works with the stored login. A returned post id means the post was made: it is fetched back
 * through the runner, a share is tracked, and an unpaid user's first share fires the listener and
 * stores a timestamp. A missing post id is tracked as a cancel.
 */
package com.torvatec.android.library.thirdparty.facebook;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.torvatec.android.library.R;
import com.torvatec.android.library.util.MyDate;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.android.apps.analytics.easytracking.EasyTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShare {
	
	protected static String LOG_TAG = FacebookShare.class.getSimpleName();
    protected static final boolean DEBUG_LOGS_FILE_ENABLED = false;
	
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	private Activity mActivity;
	private EasyTracker mTracker;
	/**
	 * Called only for a user without the paid flag while "timestamp_after_share" is still 0.
	 */
	private FacebookPostListener mListener;
	
	public interface FacebookPostListener {
		public void onFinishFacebookPostListener();
	}

	public FacebookShare(Activity activity, Facebook facebook, EasyTracker tracker, FacebookPostListener listener) {
		mActivity = activity;
		mFacebook = facebook;
		mTracker = tracker;
		mListener = listener;

		SessionStore.restore(mFacebook, mActivity);		
		mAsyncRunner  = new AsyncFacebookRunner(mFacebook);
	}

	/**
	 * Null arguments are left out of the bundle, so the feed dialog simply shows no value for
	 * those fields.
	 */
	public void init(String picture, String link, String description, String msg) {
		Bundle b = new Bundle();		
		if (picture != null) {
			b.putString("picture", picture);
		}		
		if (description != null) {
			b.putString("description", description);
		}		
		if (link != null) {
			b.putString("link", link);
		}
		if (msg != null) {
			b.putString("message", msg);
		}
        mFacebook.dialog(mActivity, "feed", b, new SampleDialogListener());		
	}
	
	public class SampleDialogListener extends BaseDialogListener {
        @Override
        public void onComplete(Bundle values) {
            // The feed dialog returns no post_id when the user closes it without posting, which is
            // tracked below as "Cancel".
            final String postId = values.getString("post_id");
            if (postId != null) {
         	   	mAsyncRunner.request(postId, new WallPostRequestListener());
                EasyTracker.getTracker().trackEvent(
                		mActivity.getString(R.string.app_name), 
                		"ShareFacebook", 
                		"Ok",  
                		0);
                
                //Save data after share to Facebook and notify the listener for users who have not paid
				SharedPreferences localPreferences =  mActivity.getSharedPreferences("com.torvatec.library.preferences", android.content.Context.MODE_PRIVATE);
				boolean adsDisbaled = localPreferences.getBoolean("com.torvatec.library.preferences.local_inapps_paid", false);
				long timestamp = localPreferences.getLong("timestamp_after_share", 0);
				// Storing the current date here makes later shares take the else branch, as long
				// as that value is not 0. This preferences file and key are shared with
				// TwitterPost, so a first share on either service uses up the reward.
				if (!adsDisbaled && timestamp == 0) {					
					mListener.onFinishFacebookPostListener();
					Toast.makeText(mActivity, mActivity.getString(R.string.thks_sharing_facebook), Toast.LENGTH_LONG).show();
					SharedPreferences.Editor editor = localPreferences.edit();
		            editor.putLong("timestamp_after_share", MyDate.getCurrentDate());
		            editor.commit();
				} else {
					Toast.makeText(mActivity, "Your post has been sent to Facebook!", Toast.LENGTH_SHORT).show();
				}
            } else {
	            EasyTracker.getTracker().trackEvent(
	            		mActivity.getString(R.string.app_name), 
	            		"ShareFacebook", 
	            		"Cancel",  
	            		0);
            }
        }

        @Override
        public void onError(DialogError e) {
        	e.printStackTrace();
        	// Dialog errors only show a toast; no tracking event is sent and the listener is not
        	// called.
        	Toast.makeText(mActivity, "Error posting to Facebook: " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Parses the fetched post and reads its "message" field. JSON or Facebook errors are only
	 * logged and are not shown to the user.
	 */
	public class WallPostRequestListener extends BaseRequestListener {

        @Override
        public void onComplete(final String response, final Object state) {
            JSONObject jsonObject;
            try {
            	jsonObject = Util.parseJson(response);
                jsonObject.getString("message");
            } catch (JSONException e) {
                Log.e("Facebook-Example", "JSON Error in response");
            } catch (FacebookError e) {
                Log.e("Facebook-Example", "Facebook Error: " + e.getMessage());
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override public void run() {
                }
            });
        }
    }
}
