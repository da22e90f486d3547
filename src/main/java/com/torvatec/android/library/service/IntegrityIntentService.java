/*
 * Runs on the IntentService worker thread to check the installed package against a signature
 * fetched from the licence web API. It records the outcome as a boolean under the integrity.failed
 * key in the private library preferences. Debuggable builds skip the whole check and write
 * nothing, so the key keeps whatever value it had. The stored value is true only when a connection
 * exists, the request returns a non-null signature and Security.checkApkIntegrity returns false;
 * every other path stores false.
 */
package com.torvatec.android.library.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.torvatec.android.library.distant.LmApi;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.util.Security;
import com.torvatec.android.library.util.Utils;

/*
 * Vérifie l'intégrité de l'apk
 */ 
public class IntegrityIntentService extends IntentService {
	
	private static final String LOG_TAG = IntegrityIntentService.class.getSimpleName();
	
	public IntegrityIntentService() {
        super(LOG_TAG);
    }
	
	/*
	 * IntentService
	 */
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		boolean IsDebuggable = false;
		
		// Tested as a bit mask, so any build with FLAG_DEBUGGABLE set leaves the preference
		// untouched.
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			IsDebuggable = true;
		}
		
		if (!IsDebuggable)
		{
			// Compare les deux signatures pour détecter une modification de l'apk
			
			boolean cert = true;
			
			// Stays null when there is no connection or when the call throws, and either case
			// leads to the else branch below that stores false.
			String signature = null;
			
			// Récupération du nom de sécurité
			String securityName = Security.getSecurityName(this, getPackageName());
			
			try
			{
				if (Utils.checkConnection(this))
					signature = LmApi.getInstance().requestSignature(securityName);
			}
			catch (WebServiceCaller.CallException e)
			{
				cert = false;
			}
			
			if (signature != null) {
				// Compare la signature reçue avec celle de l'apk
				if (Security.checkApkIntegrity(this, signature)) {
					cert = false;
				}
			} else {
				cert = false;
			}
			
			SharedPreferences preferences = this.getSharedPreferences("com.torvatec.library.preferences", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
				
			// Valeur clé pour l'intégrité
			
			if (cert)
			{
				editor.putBoolean("com.torvatec.library.preferences.integrity.failed", true);
			}
			else
			{
				editor.putBoolean("com.torvatec.library.preferences.integrity.failed", false);
			}
				
				// commit writes synchronously, which does not block the UI because onHandleIntent
				// already runs off the main thread.
				editor.commit();
		}
	}
}
