/*
 * Logs in to the Melora service with a Facebook identity. It reads the user's Facebook profile,
 * downloads the avatar, and sends the profile fields to the web service, all inside
 * doInBackground. The context must be a SocialActivity. Unlike the other account tasks, its
 * progress dialog can be cancelled, and cancelling it cancels the task. On success the Facebook
 * name, avatar and returned username are saved in the "nelph" preferences and the activity's UI is
 * refreshed. On failure the Facebook session is logged out and the access token cleared. When
 * started on behalf of Unity, a success also sets RESULT_OK and closes the activity.
 */
package com.torvatec.android.library.thirdparty.connection.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.torvatec.android.library.Constant;
import com.torvatec.android.library.R;
import com.torvatec.android.library.distant.MeloraApi;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.thirdparty.connection.SocialActivity;
import com.torvatec.android.library.util.Utils;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class NelphFacebookLoginTask extends AsyncTask<String, Void, Integer> {
    /* Static Logs Management */
	private static final String LOG_TAG = NelphFacebookLoginTask.class.getSimpleName(); /* Logs Tag */
	protected static final boolean DEBUG_LOGS_FILE_ENABLED = false;

	/* Elements */
	private Context mContext;
	/**
	 * An already authorised Facebook session. The profile request, logout and token reset all go
	 * through it.
	 */
	private Facebook mFacebook;
	private ProgressDialog mProgressDialog;
	private String username;
	/**
	 * Stays null if the profile reply has no "id" field.
	 */
	private String facebookID;
	private String facebookName;
	/**
	 * Holds whatever Utils.downloadAvatar returns for the profile picture. It is saved to
	 * preferences on success.
	 */
	private String facebookPicture;
	private String message;
	/**
	 * When true, a successful login closes the activity with RESULT_OK instead of leaving it open.
	 */
	private boolean mFromUnity;

	public NelphFacebookLoginTask(Context context, Facebook facebook, boolean fromUnity) {
		this.mContext = context;
		this.mFacebook = facebook;
		message = "";
		mFromUnity = fromUnity;
	}
	
	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getString(R.string.wait_login));
		mProgressDialog.setIndeterminate(true);
		// The dialog can be cancelled here, so the listener below is needed to stop the background
		// work when the user backs out.
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface dialog) {
		    	/* Cancelling the dialog interrupts the task */
		    	NelphFacebookLoginTask.this.cancel(true);
		    }
		});
	}
	
	@Override
	protected Integer doInBackground(String... parameters) {
		String data = null;

		try {
			// Requests the profile of the current session. Any error from this request, the JSON
			// parsing or the avatar download skips the web call, so data stays null.
			JSONObject json = Util.parseJson(mFacebook.request("me"));
			// Only parameters[0] is read: the username to link with the Facebook account.
			this.username = parameters[0];
			
			// Get Facebook Data
			String facebookUsername = "";
			String facebookFirstName = "";
			String facebookLastName = "";
			String facebookGender = "";
			String facebookBirthday = "";

			// Get ID
			if (json.has("id")) {
				this.facebookID = json.getString("id");
			}
			
			// Get Username
			if (json.has("username")) {
				facebookUsername = json.getString("username");
			}
			
			// Get Full Name
			if (json.has("name")) {
				this.facebookName = json.getString("name");
			}

			// Get First Name
			if (json.has("first_name")) {
				facebookFirstName = json.getString("first_name");
			}

			// Get Last Name
			if (json.has("last_name")) {
				facebookLastName = json.getString("last_name");
			}

			// Get Gender (male or female)
			if (json.has("gender")) {
				facebookGender = json.getString("gender");
			}		

			// Get Birthday
			if (json.has("birthday")) {
				facebookBirthday = json.getString("birthday");
			}
			
			// Get Avatar
			this.facebookPicture = Utils.downloadAvatar("http://graph.facebook.com/" + this.facebookID + "/picture");
		
			// Call WebService
			try {
				data = MeloraApi.getInstance().NelphFacebookLogin(mContext, this.username,
						this.facebookID, facebookUsername, this.facebookName, facebookFirstName, 
						facebookLastName, facebookGender, facebookBirthday);
			} catch (WebServiceCaller.CallException e) {
				// A failed web call leaves data null and falls through to the logout below.
				e.printStackTrace();
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "JSON Error in response");
		} catch (FacebookError e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "Facebook Error: " + e.getMessage());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (data != null && data.length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				// Returns 0 only for a success code whose reply also carries "message" and
				// "username". A JSONException returns the error constant early, before the logout
				// below runs.
				if (json.getInt("code") == Constant.MELORA_CODE_SUCCESS) {
					this.message = json.getString("message");
					this.username  = json.getString("username");
					return 0;
				} else {						
					this.message = json.getString("error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return Constant.ERROR_DURING_FACEBOOK_LOGIN;
			}				
		}
		
		try {
			// Reached after a rejected reply or when no reply was received; this ends the Facebook
			// session so a later attempt starts over.
			mFacebook.logout(mContext);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return Constant.ERROR_DURING_FACEBOOK_LOGIN;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(!((Activity) this.mContext).isFinishing()) {
			mProgressDialog.dismiss();
			if (result == Constant.ERROR_DURING_FACEBOOK_LOGIN) { 
				// Clears the session token on failure, in addition to the logout already done in
				// the background for most failure paths.
				mFacebook.setAccessToken(null);
				AlertDialog errorDialog = createErrorDialog();
				errorDialog.show();
			} else {
	    		Toast.makeText(this.mContext, message, Toast.LENGTH_SHORT).show();
			    
	    		SharedPreferences settings = mContext.getSharedPreferences("nelph", Context.MODE_PRIVATE);
	            SharedPreferences.Editor editor = settings.edit();
	            // These keys are separate from "nelph_account_exist". "nelph_account_username" is
	            // shared with the other account tasks.
	            editor.putBoolean("nelph_fb_account_exist", true);
	    		editor.putString("nelph_fb_account_name", this.facebookName);
	    		editor.putString("nelph_fb_account_picture", this.facebookPicture);
	    		editor.putString("nelph_account_username", this.username);
	    		// refreshUI then runs after both success and failure, so the screen reflects the
	    		// new preferences or the cleared session.
	    		editor.commit();
			}
			((SocialActivity) mContext).refreshUI();
			
			// Only a login that succeeded goes back to the game, which then shares
			if(mFromUnity && result != Constant.ERROR_DURING_FACEBOOK_LOGIN) {
				((SocialActivity) mContext).setResult(Activity.RESULT_OK);
				((SocialActivity) mContext).finish();
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Runs instead of onPostExecute when the user cancels the dialog. Only the dialog is
		// dismissed; no preferences are written.
		if (! ((Activity) this.mContext).isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private AlertDialog createErrorDialog() {
		AlertDialog alert = new AlertDialog.Builder(mContext)
		    .setIcon(R.drawable.app_icon)
			.setTitle(mContext.getString(R.string.title_error))
			.setMessage(mContext.getString(R.string.error_facebook_login))
			.setCancelable(false)
			.setPositiveButton(mContext.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
		// Adds the server's error text below the generic Facebook login error when the reply
		// contained one.
		if (!message.equals("")) {
			alert.setMessage(mContext.getString(R.string.error_facebook_login) + "\n\n" + message);
		}
		return alert;
	}
	
}
