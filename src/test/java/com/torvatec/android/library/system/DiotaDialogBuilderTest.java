/*
 * Builds each dialog with DiotaDialogBuilder.AlertDialogBuild and a listener that writes to
 * mCalls, clicks a button, and checks the shown message and the order of listener calls. The
 * disable dialog shows R.string.lm_application_disable unless the library preferences hold a
 * message under the .message key, which then replaces it. An unknown id, 55, yields null instead
 * of a dialog.
 */
package com.torvatec.android.library.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.synetix.android.GameHost;
import com.torvatec.android.library.R;
import com.torvatec.android.library.app.DiotaAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiotaDialogBuilderTest {

	/**
	 * Collects listener calls in order, one word and a space each, so the final string shows which
	 * callbacks ran and how often.
	 */
	private final StringBuilder mCalls = new StringBuilder();

	private final DiotaDialogBuilder.DiotaDialogListener mListener = new DiotaDialogBuilder.DiotaDialogListener() {
		public void onFinishActivityDiotaDialogListener() {
			mCalls.append("finish ");
		}

		public void onRetryRequestDiotaDialogListener() {
			mCalls.append("retry ");
		}
	};

	/**
	 * Shows the dialog as soon as it is built, since AlertDialog.getButton returns a button only
	 * once the dialog has been created.
	 */
	private DiotaAlertDialog show(int id, Context context) {
		DiotaAlertDialog dialog = DiotaDialogBuilder.AlertDialogBuild(id, context, mListener);
		dialog.show();
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) throws Exception {
		dialog.getButton(button).performClick();
		// Runs the listener callback queued by the click before the next dialog is built.
		GameHost.idle();
	}

	@Test
	public void eachDialogTellsItsListenerWhatThePlayerChose() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		DiotaAlertDialog outOfMemory = show(DiotaDialogBuilder.OUT_OF_MEMORY_EXCEPTION, activity);
		assertEquals(activity.getString(R.string.out_of_memory), shadowOf(outOfMemory).getMessage());
		click(outOfMemory, AlertDialog.BUTTON_POSITIVE);

		DiotaAlertDialog disabled = show(DiotaDialogBuilder.LICENCEMANAGER_DISABLE_APPLICATION, activity);
		assertEquals(activity.getString(R.string.lm_application_disable), shadowOf(disabled).getMessage());
		// Stored only after the first check, so the second build of the same dialog picks up this
		// message.
		activity.getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE).edit()
				.putString("com.torvatec.library.preferences.application.enabled.message", "Refused by the server").commit();
		disabled = show(DiotaDialogBuilder.LICENCEMANAGER_DISABLE_APPLICATION, activity);
		assertEquals("Refused by the server", shadowOf(disabled).getMessage());
		click(disabled, AlertDialog.BUTTON_POSITIVE);

		DiotaAlertDialog noResponse = show(DiotaDialogBuilder.NO_RESPONSE_DIALOG, activity);
		click(noResponse, AlertDialog.BUTTON_POSITIVE);
		click(show(DiotaDialogBuilder.NO_RESPONSE_DIALOG, activity), AlertDialog.BUTTON_NEGATIVE);

		// Traced: out of memory positive gives "finish", disabled positive "finish", no response
		// positive "retry", no response negative "finish".
		assertEquals("finish finish retry finish ", mCalls.toString());
		assertNull(DiotaDialogBuilder.AlertDialogBuild(55, activity, mListener));
	}
}
