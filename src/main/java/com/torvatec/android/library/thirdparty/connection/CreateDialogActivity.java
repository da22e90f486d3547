/*
 * Registration screen that validates username, password, confirmation and email on the device,
 * then starts a CreateNelphAccountTask with those values. The validate button and the Done action
 * on the email field both go through onClick. onClick hides the keyboard, requires a network
 * connection, then runs checkRegistrationFields. The running task is kept in a field so onPause
 * can cancel it when the user leaves.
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
import com.torvatec.android.library.thirdparty.connection.tasks.CreateNelphAccountTask;
import com.torvatec.android.library.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateDialogActivity extends DiotaActivity implements View.OnClickListener {

    // Champs saisissables
	
	private EditText etUsername;
	private EditText etPassword;
	private EditText etRePassword;
	private EditText etEmail;
	
    private CreateNelphAccountTask taskCreateAccount;

 // ----------------------------------------------------------------- Cycle de vie l'application/activité -----------------------------------------------------------------//   
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to run before setContentView, and the left icon drawable can be
        // set only after the feature has been requested.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.activity_create_account);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.app_icon);

        etUsername = (EditText) findViewById(R.id.et_registration_username);
        etPassword = (EditText) findViewById(R.id.et_registration_password);
        etRePassword = (EditText) findViewById(R.id.et_registration_re_password);
        etEmail = (EditText) findViewById(R.id.et_registration_email);
        
        final Button btValidate = (Button) findViewById(R.id.bt_registration_validate);
        btValidate.setOnClickListener(this);
        
        // Valide champ mail
        
        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			// Returning false keeps the default handling of the Done action after the simulated
			// click.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					
					btValidate.performClick();
				}
				return false;
			}
		});	
	}
	
	@Override
	public void onPause() {

		super.onPause();
		
		// Annulation de la création de compte si l'activité est quittée
		
		if (taskCreateAccount != null)
		{
			// Clearing the field after cancelling keeps a later onPause from cancelling the same
			// task again; the next valid click creates a new task.
			taskCreateAccount.cancel(true);
			taskCreateAccount = null;
		}
	}
	
	/*
	 * Vérifications
	 */
	
	// Vérifie que tous les champs ont été remplis correctement
	
	private boolean checkRegistrationFields(){
		
		// Checks run in a fixed order and stop at the first failure, which shakes that field and
		// shows a toast; the method returns true only if every check passes.
		boolean toReturn = false;
	
		if (etUsername.getText().length() == 0)
		{
			Utils.shakeAnimationAndToast(this, etUsername, getString(R.string.error_username_empty));
		}		
		else if (etPassword.getText().length() == 0)
		{
			Utils.shakeAnimationAndToast(this, etPassword, getString(R.string.error_password_empty));	
		}
		else if (etEmail.getText().length() == 0)
		{
			Utils.shakeAnimationAndToast(this, etEmail, getString(R.string.error_email_empty));
		}
		else
		{
			Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
			Matcher matcher = pattern.matcher(etEmail.getText().toString());
		    		    
		    // Contrôle si le mail est bien au format mail (une @, un nom, un domaine et, .truc)
		    
		    if (!matcher.matches())
		    {
		    	Utils.shakeAnimationAndToast(this, etEmail, getString(R.string.error_email_incorrect));
		    }
		    else
		    {
		    	// Les noms de la forme fb suivi de chiffres sont refusés
		    	
		    	Pattern fbPattern = Pattern.compile("fb\\d+");
		    	// The match is full and case sensitive: fb123 is refused, while fb12a, fbuser and
		    	// FB123 are accepted.
		    	Matcher fbMatcher = fbPattern.matcher(etUsername.getText().toString());
		    	
		    	if (fbMatcher.matches())
		    	{ 
		  	    	Utils.shakeAnimationAndToast(this, etUsername, getString(R.string.error_username_fb_pattern));
		    	}
		    	else 
		    	{ 
		    		 	Pattern twPattern = Pattern.compile("tw\\d+");
		    		 	// Same rule for tw: tw42 is refused and tw4x is accepted.
		    		 	Matcher twMatcher = twPattern.matcher(etUsername.getText().toString());
				    	
				    	if (twMatcher.matches())
				    	// De même mais cette fois-ci on teste tw...
				    	{ 
				  	    	Utils.shakeAnimationAndToast(this, etUsername, getString(R.string.error_username_tw_pattern));
				    	}
		    	
			    	else
			    	{
			    	
			    		// An empty confirmation is caught here, because the password is already
			    		// known to be non-empty.
			    		if (!etPassword.getText().toString().equals(etRePassword.getText().toString()))
			    		{
			    			Utils.shakeAnimationAndToast(this, etRePassword, getString(R.string.error_password_different));
			    		}
			    		else // Les deux mots de passe sont identiques
			    		{
			    			toReturn = true;
			    		}
		    		}
		    	}
		    }
		}
		return toReturn;
	}
	
	/*
	 * Soumission de la création d'un compte
	 */
	
	public void onClick(View v) {

		if (v.getId() == R.id.bt_registration_validate) {
			
			// The keyboard is hidden before any check, so it closes even when validation then
			// fails.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			if (!Utils.checkConnection(this)) {

				Utils.displayNoConnectionPopUp(this);

			} else {

				if (checkRegistrationFields()) {

					taskCreateAccount = new CreateNelphAccountTask(this);
					// The values are passed in the order username, password, email.
					taskCreateAccount.execute(new String[] { etUsername.getText().toString(),
															 etPassword.getText().toString(),
															 etEmail.getText().toString()});
				}
			}
		}
	}
}
