/*
 * Fetches the current Melora profile in the background without any progress dialog, so it suits a
 * silent refresh. doInBackground calls the service with only the context, ignores any execute
 * parameters, and returns 0 with the username on success or -3 otherwise. onPostExecute stores
 * that username in the "nelph" preferences and calls refreshUI on the SocialActivity. On failure
 * it shows an error dialog instead.
 */
package com.torvatec.android.library.thirdparty.connection.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.torvatec.android.library.Constant;
import com.torvatec.android.library.R;
import com.torvatec.android.library.distant.MeloraApi;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.thirdparty.connection.SocialActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NelphGetProfilTask extends AsyncTask<String, Void, Integer> {
	/* Static Logs Management */
	protected static String LOG_TAG = NelphGetProfilTask.class.getSimpleName(); /* Logs Tag */
	protected static final boolean DEBUG_LOGS_FILE_ENABLED = false;
	
	/* Elements */
	private Context mContext;
	/**
	 * Receives the server's "error" text for a rejected request. It remains empty when the call
	 * failed or the reply could not be parsed.
	 */
	private String message;
	/**
	 * Only set on success, from the reply's "username" field.
	 */
	private String username;
	
	
	public NelphGetProfilTask(Context context) {
		this.mContext = context;
		message = "";
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected Integer doInBackground(String... parameters) {
		String data = null;

		try {
			data = MeloraApi.getInstance().NelphGetProfil(mContext);
		} catch (WebServiceCaller.CallException e) {
			// With no reply, data stays null and the method returns -3.
			e.printStackTrace();
		}		

		if (data != null && data.length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				// A success needs both a matching code and a "username" field. Otherwise -3 is
				// returned, with message possibly holding the error text.
				if (json.getInt("code") == Constant.MELORA_CODE_SUCCESS) {
					this.username = json.getString("username");
					return 0;
				} else {						
					this.message = json.getString("error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return -3;
			}
		}

		return -3;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(!((Activity) this.mContext).isFinishing()) {
			// -3 is the only failure code this task produces, so every other result means the
			// username was read.
			if (result == -3) { 
				AlertDialog errorDialog = createErrorDialog();
				errorDialog.show();
			} else {
		    	SharedPreferences settings = mContext.getSharedPreferences("nelph", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
		        editor.putString("nelph_account_username", this.username);
		        // refreshUI runs after the commit, so the activity reads the updated username.
		        // mContext must be a SocialActivity for this cast.
		        editor.commit();
				((SocialActivity) mContext).refreshUI();
			}
		}

	}
	
	private AlertDialog createErrorDialog() {
		AlertDialog alert = new AlertDialog.Builder(mContext)
		    .setIcon(R.drawable.app_icon)
			.setTitle(mContext.getString(R.string.title_error))
			.setMessage(mContext.getString(R.string.error_get_profil))
			.setCancelable(false)
			.setPositiveButton(mContext.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
		// When the server sent an error, it is shown after the generic profile error and a blank
		// line.
		if (!message.equals("")) {
			alert.setMessage(mContext.getString(R.string.error_get_profil) + "\n\n" + message);
		}
		return alert;
	}
}
