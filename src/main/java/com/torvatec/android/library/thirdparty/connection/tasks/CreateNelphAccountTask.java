/*
 * Registers a new account on the Melora web service in the background while a progress dialog that
 * cannot be dismissed covers the screen. The caller runs execute(username, password, email) with
 * an Activity as the context. doInBackground makes the call and turns the JSON reply into a result
 * code, storing the message and username fields that onPostExecute later reads on the UI thread.
 * On success the reply message is toasted, the "nelph" preferences record that an account exists
 * under the returned username, and the Activity finishes. On failure an error dialog appears, with
 * the server's error text appended when there is any.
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
import com.torvatec.android.library.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNelphAccountTask extends AsyncTask<String, Void, Integer> {
	private Context mContext;
	private ProgressDialog mProgressDialog;
	/**
	 * Holds the reply's "message" on success or its "error" on a rejected request. It stays empty
	 * when no reply was parsed, and createErrorDialog checks for that.
	 */
	private String message;
	/**
	 * Set first to the entered username, then replaced by the username the server returns on
	 * success; the returned one is what gets saved.
	 */
	private String username;
	
	public CreateNelphAccountTask(Context context) {
		this.mContext = context;
		message = "";
	}
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground. Because setCancelable(false) is used, only
		// onPostExecute or onCancelled removes this dialog.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getString(R.string.wait_creating_account));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	@Override
	protected Integer doInBackground(String... parameters) {
		String data = null;
		this.username = parameters[0];
		// Only the value returned by Utils.md5password is sent, not parameters[1] itself.
		// parameters must hold at least three entries or this line and the next throw.
		String password = Utils.md5password(parameters[1]);
		String email = parameters[2];

		try {
			data = MeloraApi.getInstance().CreateNelphAccount(mContext, this.username, password, email);
		} catch (WebServiceCaller.CallException e) {
			// A failed call leaves data null, so the method skips parsing and returns the error
			// constant at the end.
			e.printStackTrace();
		}		

		if (data != null && data.length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				// Any other code stores the server's error text and falls through to the final
				// return. A missing "code", "message", "username" or "error" field raises
				// JSONException, which returns the error constant with message left as it was.
				if (json.getInt("code") == Constant.MELORA_CODE_SUCCESS) {
					this.message = json.getString("message");
					this.username  = json.getString("username");
					return 0;
				} else {						
					this.message = json.getString("error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return Constant.ERROR_DURING_CREATE_NELPH_ACCOUNT;
			}				
		}
		
		return Constant.ERROR_DURING_CREATE_NELPH_ACCOUNT;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// mContext is cast to Activity, so the task must be built with one. Nothing is shown if
		// that Activity is already finishing.
		if(!((Activity) this.mContext).isFinishing()) {
			mProgressDialog.dismiss();
			if (result == Constant.ERROR_DURING_CREATE_NELPH_ACCOUNT) { 
				AlertDialog errorDialog = createErrorDialog();
				errorDialog.show();
			} else {
				Toast.makeText(this.mContext, message, Toast.LENGTH_SHORT).show();
	    	       
				SharedPreferences settings = mContext.getSharedPreferences("nelph", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
		        editor.putBoolean("nelph_account_exist", true);
				editor.putString("nelph_account_username", this.username);
				// commit writes synchronously, so the flag and username are stored before finish
				// closes the screen.
				editor.commit();
				((Activity) mContext).finish();
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (! ((Activity) this.mContext).isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private AlertDialog createErrorDialog() {
		AlertDialog alert = new AlertDialog.Builder(mContext)
		    .setIcon(R.drawable.app_icon)
			.setTitle(mContext.getString(R.string.title_error))
			.setMessage(mContext.getString(R.string.error_creating_account))
			.setCancelable(false)
			.setPositiveButton(mContext.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
		// With no server text, the dialog keeps the generic message set on the builder. Otherwise
		// the server text follows the generic one after a blank line.
		if (!message.equals("")) {
			alert.setMessage(mContext.getString(R.string.error_creating_account) + "\n\n" + message);
		}
		return alert;
	}
	
}
