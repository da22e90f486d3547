package com.torvatec.android.library.thirdparty.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.synetix.android.GameHost;
import com.torvatec.android.library.R;
import com.torvatec.android.library.distant.MeloraApi;
import com.torvatec.android.library.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.StandInServers;

/**
 * The account overview, started directly, as a fresh app behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialActivityTest {

	/**
	 * Set only by start(); tearDown calls through it, so every test must call start() or tearDown
	 * throws a NullPointerException.
	 */
	private ActivityController<SocialActivity> mController;

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
	}

	@After
	public void tearDown() {
		// Takes its listeners out of the static SessionEvents
		mController.pause().stop().destroy();
	}

	/**
	 * The preferences file the activity reads its account flags from; each call fetches it again,
	 * so an assertion sees what the activity has committed.
	 */
	private static SharedPreferences nelph() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("nelph", Context.MODE_PRIVATE);
	}

	private SocialActivity start() throws Exception {
		// setup() takes the activity through create, start and resume and makes it visible;
		// GameHost.idle() then runs before the first assertion.
		mController = Robolectric.buildActivity(SocialActivity.class).setup();
		GameHost.idle();
		return mController.get();
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(SocialActivity social, int id) {
		return ((TextView) social.findViewById(id)).getText().toString();
	}

	private static void click(View view) throws Exception {
		view.performClick();
		GameHost.idle();
	}

	@Test
	public void withoutAccountItOffersToCreateOneOrLogInAndBackFinishes() throws Exception {
		SocialActivity social = start();
		assertEquals(View.VISIBLE, social.findViewById(R.id.bt_social_view_create_account).getVisibility());
		assertEquals(View.GONE, social.findViewById(R.id.bt_social_view_disconnect).getVisibility());
		assertEquals(social.getString(R.string.not_registered), text(social, R.id.tv_social_username));

		click(social.findViewById(R.id.bt_social_view_login));
		// getNextStartedActivity removes the intent from the shadow's queue and gives null if
		// nothing was started, which would fail here with a NullPointerException.
		assertEquals(LogInDialogActivity.class.getName(), shadowOf(social).getNextStartedActivity().getComponent().getClassName());
		click(social.findViewById(R.id.bt_social_view_back));
		assertTrue(social.isFinishing());
	}

	@Test
	public void anAccountFetchesItsProfileAndDisconnectClearsEveryFlag() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "profiled-device");
		MeloraApi.getInstance().CreateNelphAccount(context, "profiled", Utils.md5password("pw"), "p@example.com");
		// A Twitter account whose picture could not be downloaded
		nelph().edit().putBoolean("nelph_account_exist", true).putBoolean("nelph_tw_account_exist", true).commit();
		SocialActivity social = start();
		assertEquals("profiled", text(social, R.id.tv_social_username));
		assertEquals(View.VISIBLE, social.findViewById(R.id.bt_social_view_disconnect).getVisibility());
		// No Facebook flag was stored, so the Facebook label keeps its "add" text.
		assertEquals(social.getString(R.string.add_facebook), text(social, R.id.tv_social_login_facebook));

		click(social.findViewById(R.id.bt_social_view_disconnect));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog button was pressed directly rather than through click(), so GameHost.idle()
		// has to be called here by hand.
		GameHost.idle();
		// The default of true makes this fail if the key were removed; it passes only when the
		// flag was written as false.
		assertFalse(nelph().getBoolean("nelph_account_exist", true));
		assertFalse(nelph().getBoolean("nelph_tw_account_exist", true));
		// Likewise a null default shows that the username is stored as an empty string, not
		// removed.
		assertEquals("", nelph().getString("nelph_account_username", null));
		assertEquals(social.getString(R.string.title_disconnected), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		assertEquals(View.VISIBLE, social.findViewById(R.id.bt_social_view_create_account).getVisibility());
	}

	@Test
	public void aProfileTheServerDoesNotKnowShowsItsError() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "unknown-device");
		nelph().edit().putBoolean("nelph_account_exist", true).commit();
		SocialActivity social = start();
		assertEquals(social.getString(R.string.error_get_profil) + "\n\nNo account was used from this device.",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void linkingFacebookShowsTheAccountAndItsButtonLogsOut() throws Exception {
		SocialActivity social = start();
		click(social.findViewById(R.id.bt_social_view_facebook));
		assertTrue(nelph().getBoolean("nelph_fb_account_exist", false));
		String name = nelph().getString("nelph_fb_account_name", null);
		assertEquals(name, text(social, R.id.tv_social_login_facebook));
		assertEquals("fb" + name.substring("Player ".length()), text(social, R.id.tv_social_username));

		// A second press on a linked Facebook account logs out instead of linking again.
		click(social.findViewById(R.id.bt_social_view_facebook));
		assertEquals(social.getString(R.string.facebook_logged_out), ShadowToast.getTextOfLatestToast());
		assertFalse(nelph().getBoolean("nelph_fb_account_exist", true));
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("facebook-session", 0).getAll().isEmpty());
	}

	@Test
	public void linkingTwitterJoinsTheLoggedInAccountAndItsButtonLogsOut() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MeloraApi.getInstance().CreateNelphAccount(context, "tweeting", Utils.md5password("pw"), "t@example.com");
		// With a stored username, twlogin sends it and the server joins the Twitter id to
		// "tweeting" instead of creating "tw<id>", which is why the toast shows the server's
		// message with that name.
		nelph().edit().putBoolean("nelph_account_exist", true).putString("nelph_account_username", "tweeting").commit();
		SocialActivity social = start();
		click(social.findViewById(R.id.bt_social_view_twitter));
		GameHost.loadPage((WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0));
		GameHost.idle();
		assertTrue(nelph().getBoolean("nelph_tw_account_exist", false));
		assertEquals("Twitter account joined to tweeting.", ShadowToast.getTextOfLatestToast());
		assertTrue(text(social, R.id.tv_social_login_twitter).startsWith("tweeter"));

		click(social.findViewById(R.id.bt_social_view_twitter));
		assertEquals(social.getString(R.string.twitter_logged_out), ShadowToast.getTextOfLatestToast());
		assertFalse(nelph().getBoolean("nelph_tw_account_exist", true));
		assertEquals(social.getString(R.string.add_twitter), text(social, R.id.tv_social_login_twitter));
	}

	@Test
	public void closingTheTwitterPageReportsTheSignInFailure() throws Exception {
		SocialActivity social = start();
		click(social.findViewById(R.id.bt_social_view_twitter));
		// Cancelling the dialog plays a user who closes the page before approving.
		ShadowDialog.getLatestDialog().cancel();
		GameHost.idle();
		// The reason follows twitter_login_failed directly, with no separator added.
		assertEquals(social.getString(R.string.twitter_login_failed) + "Authorization canceled", ShadowToast.getTextOfLatestToast());
		assertFalse(nelph().getBoolean("nelph_tw_account_exist", false));
	}
}
