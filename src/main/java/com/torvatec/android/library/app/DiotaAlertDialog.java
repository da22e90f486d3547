package com.torvatec.android.library.app;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The library's alert dialog; DiotaDialogBuilder sets it up through AlertDialog's own members.
 */
public class DiotaAlertDialog extends AlertDialog {

	/**
	 * Uses AlertDialog's default theme for the context.
	 */
	public DiotaAlertDialog(Context context) {
		super(context);
	}
}
