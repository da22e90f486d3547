/*
 * Fills and submits the create account, log in and change username forms, each started directly,
 * with StandInServers started before each test. submit() returns the toast or the showing dialog's
 * message, so each check is a single string comparison. The servers keep accounts across forms
 * within a test, which lets one form create an account that a later one logs in with or collides
 * with. Successful forms store the account in the "nelph" preferences and finish. Server refusals
 * appear as the form's error string, a blank line and the server's text.
 */
package com.torvatec.android.library.thirdparty.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.synetix.android.GameHost;
import com.torvatec.android.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.StandInServers;

/**
 * The create account, log in and change username screens, started directly.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFormsTest {

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
	}

	/**
	 * Where the forms store the signed-in account: nelph_account_exist and nelph_account_username.
	 */
	private static SharedPreferences nelph() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("nelph", Context.MODE_PRIVATE);
	}

	// Fills the fields in order, presses the validate button, and returns the toast or dialog shown
	private static String submit(Activity form, int button, int[] fields, String... values) throws Exception {
		// Values go to fields by position, so values must list them in the order of fields.
		for (int i = 0; i < fields.length; i++) {
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		}
		// Cleared so a toast from an earlier submit isn't taken for this one's.
		ShadowToast.reset();
		form.findViewById(button).performClick();
		GameHost.idle();
		// A toast wins; failing that, the latest dialog's message is returned if it is still
		// showing, otherwise null.
		if (ShadowToast.getTextOfLatestToast() != null) {
			return ShadowToast.getTextOfLatestToast();
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	/**
	 * Field order that every create submit follows: username, password, repeated password, e-mail.
	 */
	private static final int[] CREATE = { R.id.et_registration_username, R.id.et_registration_password,
			R.id.et_registration_re_password, R.id.et_registration_email };

	@Test
	public void createAccountChecksEachFieldThenCreatesTheAccount() throws Exception {
		CreateDialogActivity form = Robolectric.buildActivity(CreateDialogActivity.class).setup().get();
		int ok = R.id.bt_registration_validate;
		assertEquals(form.getString(R.string.error_username_empty), submit(form, ok, CREATE, "", "a", "a", "a@b.com"));
		// Both passwords are empty here, so the empty-password error comes first, before any
		// mismatch could be found.
		assertEquals(form.getString(R.string.error_password_empty), submit(form, ok, CREATE, "ann", "", "", "a@b.com"));
		assertEquals(form.getString(R.string.error_email_empty), submit(form, ok, CREATE, "ann", "a", "a", ""));
		assertEquals(form.getString(R.string.error_email_incorrect), submit(form, ok, CREATE, "ann", "a", "a", "a@b"));
		// Names such as "fb123" and "tw9" are refused before anything is sent, each with its own
		// message.
		assertEquals(form.getString(R.string.error_username_fb_pattern), submit(form, ok, CREATE, "fb123", "a", "a", "a@b.com"));
		assertEquals(form.getString(R.string.error_username_tw_pattern), submit(form, ok, CREATE, "tw9", "a", "a", "a@b.com"));
		assertEquals(form.getString(R.string.error_password_different), submit(form, ok, CREATE, "ann", "a", "b", "a@b.com"));

		// The e-mail field's Done key validates too
		for (int i = 0; i < CREATE.length; i++) {
			((EditText) form.findViewById(CREATE[i])).setText(new String[] { "ann", "secret", "secret", "ann@example.com" }[i]);
		}
		((EditText) form.findViewById(R.id.et_registration_email)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Success shows the toast, stores the account in nelph and finishes the form.
		GameHost.idle();
		assertEquals("Your account is created.", ShadowToast.getTextOfLatestToast());
		assertTrue(nelph().getBoolean("nelph_account_exist", false));
		assertEquals("ann", nelph().getString("nelph_account_username", null));
		assertTrue(form.isFinishing());
	}

	@Test
	public void theServersRefusalShowsItsMessageAndNoNetworkShowsThePopup() throws Exception {
		CreateDialogActivity form = Robolectric.buildActivity(CreateDialogActivity.class).setup().get();
		// The first create succeeds, so the second form with the same name gets the server's
		// refusal text after its own error string.
		submit(form, R.id.bt_registration_validate, CREATE, "bob", "pw", "pw", "bob@example.com");
		CreateDialogActivity again = Robolectric.buildActivity(CreateDialogActivity.class).setup().get();
		assertEquals(form.getString(R.string.error_creating_account) + "\n\nThis username is already taken.",
				submit(again, R.id.bt_registration_validate, CREATE, "bob", "pw", "pw", "bob@example.com"));

		ConnectivityManager connectivity = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the form shows the no-internet popup, even though every field is
		// valid.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(form.getString(R.string.alert_no_internet_msg),
				submit(again, R.id.bt_registration_validate, CREATE, "carl", "pw", "pw", "carl@example.com"));
	}

	@Test
	public void logInChecksItsFieldsThenTheServerComparesThePassword() throws Exception {
		CreateDialogActivity create = Robolectric.buildActivity(CreateDialogActivity.class).setup().get();
		submit(create, R.id.bt_registration_validate, CREATE, "dora", "p&w1", "p&w1", "dora@example.com");
		// The servers keep dora's account while nelph is cleared, so the log-in form starts signed
		// out.
		nelph().edit().clear().commit();

		LogInDialogActivity form = Robolectric.buildActivity(LogInDialogActivity.class).setup().get();
		int[] fields = { R.id.et_log_in_username, R.id.et_log_in_password };
		assertEquals(form.getString(R.string.error_username_empty), submit(form, R.id.bt_log_in_validate, fields, "", "p&w1"));
		assertEquals(form.getString(R.string.error_password_empty), submit(form, R.id.bt_log_in_validate, fields, "dora", ""));
		// A wrong password reaches the server and comes back with its refusal text; the account
		// flag stays unset.
		assertEquals(form.getString(R.string.error_login) + "\n\nWrong username or password.",
				submit(form, R.id.bt_log_in_validate, fields, "dora", "pw2"));
		assertFalse(nelph().getBoolean("nelph_account_exist", false));

		// The & in the password must reach the server unchanged for this log-in to match the one
		// created above.
		assertEquals("Welcome back, dora.", submit(form, R.id.bt_log_in_validate, fields, "dora", "p&w1"));
		assertTrue(nelph().getBoolean("nelph_account_exist", false));
		assertTrue(form.isFinishing());
	}

	@Test
	public void changeUsernameRefusesAnEmptyOrTakenNameThenRenames() throws Exception {
		// Two accounts are created; fay, the later one, is the username stored in nelph, and eve
		// stays taken on the server.
		for (String name : new String[] { "eve", "fay" }) {
			CreateDialogActivity create = Robolectric.buildActivity(CreateDialogActivity.class).setup().get();
			submit(create, R.id.bt_registration_validate, CREATE, name, "pw", "pw", name + "@example.com");
		}
		UsernameDialogActivity form = Robolectric.buildActivity(UsernameDialogActivity.class).setup().get();
		int[] fields = { R.id.et_change_username };
		assertEquals(form.getString(R.string.error_username_empty), submit(form, R.id.bt_change_username_validate, fields, ""));
		assertEquals(form.getString(R.string.error_change_username) + "\n\nThis username is already taken.",
				submit(form, R.id.bt_change_username_validate, fields, "eve"));

		// Renaming to a free name shows the toast, stores "gus" in nelph and finishes the form.
		assertEquals("Your username is changed.", submit(form, R.id.bt_change_username_validate, fields, "gus"));
		assertEquals("gus", nelph().getString("nelph_account_username", null));
		assertTrue(form.isFinishing());
	}
}
