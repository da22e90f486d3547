/*
 * Login screen that checks that username and password are not empty, then starts a
 * NelphAccountLogInTask with them. The button and the Done action on the password field both go
 * through onClick, which requires a network connection before validating. The running task is kept
 * in a field so onPause can cancel it.
 */
package com.torvatec.android.library.thirdparty.connection;

import android.content.Context;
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
import com.torvatec.android.library.thirdparty.connection.tasks.NelphAccountLogInTask;
import com.torvatec.android.library.util.Utils;

public class LogInDialogActivity extends DiotaActivity implements View.OnClickListener {
	
	// Champs saisissables
	
	private EditText etUsername;
	private EditText etPassword;

	private NelphAccountLogInTask taskLoginAccount;

 // ----------------------------------------------------------------- Cycle de vie l'application/activité -----------------------------------------------------------------//   
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to come before setContentView; the left icon is set only after
        // both.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.activity_log_in);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.app_icon);
        
        etUsername = (EditText) findViewById(R.id.et_log_in_username);
        etPassword = (EditText) findViewById(R.id.et_log_in_password);
        
        final Button btLogIn = (Button) findViewById(R.id.bt_log_in_validate);
        btLogIn.setOnClickListener(this);

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			// Done on the password field clicks the login button, and returning false keeps the
			// default IME handling.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					
					btLogIn.performClick();
				}
				return false;
			}
		});	
    }
    
	@Override
	public void onPause() {

		super.onPause();
		
		// Annulation de la connexion si l'activité est quittée
		
		if (taskLoginAccount != null)
		{
			// Clearing the field after cancelling means a later valid click starts a new task
			// rather than reusing this one.
			taskLoginAccount.cancel(true);
			taskLoginAccount = null;
		}
	}
    
    /*
	 * Vérifications
	 */
	
	// Vérifie que tous les champs ont été remplis correctement
	
	private boolean checkRegistrationFields(){
		
		// The username is checked before the password, so only the first empty field is shaken and
		// reported.
		boolean toReturn = false;
	
		if (etUsername.getText().length() == 0)
		{
			Utils.shakeAnimationAndToast(this, etUsername, getString(R.string.error_username_empty));
		}		
		else if (etPassword.getText().length() == 0)
		{
			Utils.shakeAnimationAndToast(this, etPassword, getString(R.string.error_password_empty));	
		}
		else
		{
			toReturn = true;
		}
		
		return toReturn;
	}
	
	/*
	 * Soumission du log de l'utilisateur
	 */
	
	public void onClick(View v) {

		if (v.getId() == R.id.bt_log_in_validate) {
			
			if (!Utils.checkConnection(this)) {

				Utils.displayNoConnectionPopUp(this);

			} else {

				if (checkRegistrationFields()) {
					
					// Here the keyboard is hidden only once both fields pass, so it stays open
					// while the user corrects an error.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					taskLoginAccount = new NelphAccountLogInTask(this);
					// The arguments are passed as username, then password.
					taskLoginAccount.execute(new String[] { etUsername.getText().toString(),
															etPassword.getText().toString()});
				}
			}
		}
	}
}
