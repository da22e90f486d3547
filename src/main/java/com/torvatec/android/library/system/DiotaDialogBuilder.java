/*
 * Builds the library's fixed alert dialogs from an integer id and routes their buttons to a
 * caller-supplied DiotaDialogListener. AlertDialogBuild creates a non-cancelable DiotaAlertDialog
 * for each known id, and each button calls one of the two listener methods, so the caller decides
 * whether to finish or retry. The licence-disable dialog reads its message from the same private
 * preferences file the integrity service writes to, and falls back to a string resource.
 */
package com.torvatec.android.library.system;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.torvatec.android.library.R;
import com.torvatec.android.library.app.DiotaAlertDialog;

public class DiotaDialogBuilder {
	
	// Identifiant des popups
	
	public static final int OUT_OF_MEMORY_EXCEPTION = 27;
	/**
	 * These ids, with OUT_OF_MEMORY_EXCEPTION, are the only values AlertDialogBuild handles; any
	 * other id makes it return null.
	 */
	public static final int LICENCEMANAGER_DISABLE_APPLICATION = 100;
	public static final int NO_RESPONSE_DIALOG = 101;
	
	// Interface
	
    public interface DiotaDialogListener
    {
    	/**
    	 * Called by the close and cancel buttons; the implementer decides what finishing means for
    	 * its screen.
    	 */
    	public void onFinishActivityDiotaDialogListener();
    	public void onRetryRequestDiotaDialogListener();
    }
    
    //Pour affichage AlertDialog simples mais une ou deux options au click
    
    public static DiotaAlertDialog AlertDialogBuild(int id, final Context ctx, final DiotaDialogListener listener) {
        
        // The listener is also stored in the static field shared by the whole class, replacing any
        // listener stored by an earlier call.
        mFinishListener = listener;
		
		DiotaAlertDialog dialog = null;
		
		switch (id) {
		
		case OUT_OF_MEMORY_EXCEPTION:
			
			dialog = new DiotaAlertDialog(ctx);
        	dialog.setTitle(R.string.title_out_of_memory);
        	dialog.setMessage(ctx.getString(R.string.out_of_memory));
        	// Not cancelable, so the back key cannot dismiss it; the close button, which reports
        	// to the listener, is the only way out.
        	dialog.setCancelable(false);
        	dialog.setButton(DiotaAlertDialog.BUTTON_POSITIVE, ctx.getString(R.string.closebouton), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Uses the captured parameter rather than mFinishListener, so a null listener
                	// throws NullPointerException only when the button is clicked, not when the
                	// dialog is built.
                	listener.onFinishActivityDiotaDialogListener();
                }
            });
			break;
		
		case LICENCEMANAGER_DISABLE_APPLICATION:
			
			dialog = new DiotaAlertDialog(ctx);
			dialog.setTitle(R.string.title_lm_application_disable);
			
			SharedPreferences preferences = ctx.getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
			
			// Uses the message stored under the application.enabled.message key when present,
			// otherwise the lm_application_disable resource text.
			String message = preferences.getString("com.torvatec.library.preferences.application.enabled.message", ctx.getString(R.string.lm_application_disable));
			
			dialog.setMessage(message);
			dialog.setCancelable(false);
			dialog.setButton(DiotaAlertDialog.BUTTON_POSITIVE, ctx.getString(R.string.closebouton), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					listener.onFinishActivityDiotaDialogListener();
				}
			});
			break;
			
		case NO_RESPONSE_DIALOG:
			
			dialog = new DiotaAlertDialog(ctx);
			dialog.setTitle(ctx.getString(R.string.warning));
			dialog.setMessage(ctx.getString(R.string.warning_msg));
			dialog.setCancelable(false);
			// Two buttons: the positive one asks the listener to retry, the negative one asks it
			// to finish.
			dialog.setButton(DiotaAlertDialog.BUTTON_POSITIVE, ctx.getString(R.string.retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	listener.onRetryRequestDiotaDialogListener();
                }
            });
			
			dialog.setButton(DiotaAlertDialog.BUTTON_NEGATIVE, ctx.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onFinishActivityDiotaDialogListener();
				}
			});
			break;
		}
		
		// Null when id matches none of the three constants.
		return dialog;
	}
	
	private static DiotaDialogListener mFinishListener = null;
    
    public void setOnfinishListener(DiotaDialogListener listener)
    {
    	mFinishListener = listener;
    }
	
	public static Dialog DialogBuild(int id, final Context ctx, final DiotaDialogListener listener) {
		return null;
	}
}
