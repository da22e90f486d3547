/*
 * Renames the account. A validate click checks for a network connection and non-empty input, then
 * runs NelphChangeUsernameTask with the stored username and the new one. The keyboard's Done
 * action goes through the same validate click, and onPause cancels a running task.
 */
package com.torvatec.android.library.thirdparty.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvatec.android.library.R;
import com.torvatec.android.library.activity.DiotaActivity;
import com.torvatec.android.library.thirdparty.connection.tasks.NelphChangeUsernameTask;
import com.torvatec.android.library.util.Utils;

public class UsernameDialogActivity extends DiotaActivity implements View.OnClickListener{

	private EditText etUsername;
	private NelphChangeUsernameTask taskChangeUsername;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature must be requested before setContentView, and the icon resource is set
		// after it.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.activity_change_username);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.app_icon);
		
		
		etUsername = (EditText)findViewById(R.id.et_change_username);
		Button btValidate = (Button)findViewById(R.id.bt_change_username_validate);
		
		btValidate.setOnClickListener(this);
		etUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	// Done goes through the same validation as a button tap; returning false
		        	// leaves the editor's default Done handling in place.
		        	btValidate.performClick();
		        }
		        return false;
		    }
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.bt_change_username_validate) {

			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden first so it doesn't cover the no-connection popup or the
				// shake toast.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
			// Check network connection
			if (Utils.checkConnection(this) == false) {
				Utils.displayNoConnectionPopUp(this);
			}
			// Else, check the username's length
			else
			{
				// Only an empty field is rejected; input made only of spaces passes.
				if (etUsername.getText().length() == 0) {
					Utils.shakeAnimationAndToast(this, etUsername, getString(R.string.error_username_empty));
				}
				else
				{
					SharedPreferences settings = getSharedPreferences("nelph", MODE_PRIVATE);
					// Arguments are the current username, which is empty if none is stored,
					// followed by the new one.
					taskChangeUsername = (NelphChangeUsernameTask)new NelphChangeUsernameTask(this)
					.execute(settings.getString("nelph_account_username",""),etUsername.getText().toString());
				}
			}

		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cancelled with interruption when the activity pauses; a cancelled rename is not
		// restarted.
		if (taskChangeUsername != null) {
			taskChangeUsername.cancel(true);
			taskChangeUsername = null;
		}
	}
	
}
