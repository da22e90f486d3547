/*
 * Robolectric tests that start NelphActivity, make the game's calls on it and check the dialogs,
 * banner, analytics log, toasts and stored preferences that result. setUp starts the servers with
 * StandInServers and installs MarketBillingService. library() reads and writes the preferences
 * where the library keeps its flags. GameHost.idle lets posted and background work finish after
 * each step. Unlike GameHost, nothing here runs the activities the game starts: a test reads the
 * started intent from the shadow, and connect builds the account screen and hands its result back
 * by hand.
 */
package com.synetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.vending.billing.MarketBillingService;
import com.google.ads.AdView;
import com.torvatec.android.library.R;
import com.torvatec.android.library.service.IntegrityIntentService;
import com.torvatec.android.library.thirdparty.connection.SocialActivity;
import com.torvatec.android.library.thirdparty.connection.SynetixReferenceList;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import standins.StandInServers;

/**
 * The game screen, started as the app starts it, with the game's calls made on it.
 */
@RunWith(RobolectricTestRunner.class)
public class NelphActivityTest {

	/**
	 * PAID is set once a banner removal is bought. SHARED_AT holds the time of the last share in
	 * milliseconds. RATE_COUNT is the rate popup's counter, which the tests see at 0 after later
	 * and -1 after never or rate.
	 */
	private static final String PAID = "com.torvatec.library.preferences.local_inapps_paid";
	private static final String SHARED_AT = "timestamp_after_share";
	private static final String RATE_COUNT = "com.torvatec.library.preferences.application.countlaunch";
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 86400000L;

	/**
	 * Kept to read what the game sent: mFacebookPosts and mTweets.
	 */
	private StandInServers mServers;
	/**
	 * Used to report a purchase the way the market would.
	 */
	private MarketBillingService mMarket;

	@Before
	public void setUp() throws Exception {
		// Started again before every test.
		mServers = StandInServers.start();
		mMarket = MarketBillingService.install(RuntimeEnvironment.getApplication());
	}

	private static SharedPreferences library() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
	}

	/**
	 * Set up through resume, then left to settle, so the game's start-up work is done when a test
	 * looks.
	 */
	private static ActivityController<NelphActivity> start() throws Exception {
		ActivityController<NelphActivity> controller = Robolectric.buildActivity(NelphActivity.class).setup();
		GameHost.idle();
		return controller;
	}

	/**
	 * The latest dialog shown, even if it has since been dismissed. The cast fails if that dialog
	 * isn't an AlertDialog.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/**
	 * getButton needs a dialog that has been shown. idle lets the click's posted work run before
	 * the test checks anything.
	 */
	private static void click(AlertDialog dialog, int button) throws Exception {
		dialog.getButton(button).performClick();
		GameHost.idle();
	}

	private static void click(View view) throws Exception {
		view.performClick();
		GameHost.idle();
	}

	/**
	 * Every analytics message logged so far in this test, in order; tests compare whole messages.
	 */
	private static List<String> events() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
			events.add(item.msg);
		}
		return events;
	}

	/**
	 * The banner layer is the content view's second child, above the Unity layer at index 0, as
	 * the first test asserts.
	 */
	private static ViewGroup banner(NelphActivity game) {
		return (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(1);
	}

	// The host's part: runs the account screen that the game asked to connect, and hands back its result
	private static void connect(NelphActivity game, int button) throws Exception {
		// The connect dialog's positive button starts the account screen for a result.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		// Built from the intent the game started, since nothing else would run it.
		SocialActivity social = Robolectric.buildActivity(SocialActivity.class, started.intent).setup().get();
		click(social.findViewById(button));
		// The Twitter button opens the authorize page in a dialog whose first content child is the
		// WebView. Loading it by hand lets the redirect to the callback reach TwitterAuth's
		// WebViewClient.
		if (button == R.id.bt_social_view_twitter) {
			GameHost.loadPage((WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0));
			GameHost.idle();
		}
		// The account screen must have finished after connecting, or the test fails here.
		assertTrue(social.isFinishing());
		// Handing back the started intent with the screen's result code and data runs the game's
		// onActivityResult as a real return would.
		shadowOf(game).receiveResult(started.intent, shadowOf(social).getResultCode(), shadowOf(social).getResultIntent());
		GameHost.idle();
	}

	@Test
	public void startsWithTheUnityPlayerUnderTheBannerLayer() throws Exception {
		// Checks the layer order, that the integrity service is the first service started, that
		// the resume analytics event is logged and that a wake lock is held.
		ActivityController<NelphActivity> controller = start();
		NelphActivity game = controller.get();

		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		FrameLayout unityLayout = (FrameLayout) content.getChildAt(0);
		assertTrue(unityLayout.getChildAt(0) instanceof UnityPlayer);
		assertTrue(content.getChildAt(1) instanceof RelativeLayout);
		assertEquals(2, content.getChildCount());
		assertEquals(IntegrityIntentService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(events().contains("event CrazyShuttle / UnityActivityOnResumeNetwork / True / 0"));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Back from a pause, the Unity layer is under the banner layer again
		controller.pause().resume().windowFocusChanged(true);
		assertEquals(unityLayout, content.getChildAt(0));
	}

	@Test
	public void onlyTheFirstLaunchTracksANewUserAndTellsOfHeavenHell() throws Exception {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// A full first launch, from create to destroy, posts the notification.
		start().pause().stop().destroy();
		assertEquals("Discover HeavenHell", shadowOf(notifications).getAllNotifications().get(0).tickerText);
		// Cleared, so the count after the second launch shows only what that launch posted.
		notifications.cancelAll();

		start();
		// The log keeps both launches' items, so exactly one NewUser event means the second launch
		// tracked none.
		assertEquals(1, Collections.frequency(events(), "event CrazyShuttle / NewUser / Launch / 0"));
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void theLicenceServersRefusalDisablesTheGameAtItsNextResume() throws Exception {
		ActivityController<NelphActivity> controller = start();
		// The servers refuse the licence during start-up, and the game is stored as disabled. The
		// default true makes a missing key fail this check.
		assertFalse(library().getBoolean("com.torvatec.library.preferences.application.enabled", true));

		// The refusal dialog comes only at the next resume, not during the first one.
		controller.pause().resume();
		assertEquals("Licence refused: this application may not run.", shadowOf(dialog()).getMessage());
	}

	@Test
	public void aDisabledGameShowsTheDisabledDialogWhoseButtonFinishesIt() throws Exception {
		// Set before start, so the game starts disabled.
		library().edit().putBoolean("com.torvatec.library.preferences.application.enabled", false).commit();
		NelphActivity game = start().get();

		AlertDialog dialog = dialog();
		assertEquals(game.getString(R.string.title_lm_application_disable), title(dialog));
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void theIntegrityServiceStoresItsCheckAndAFailureShowsTheIntegrityDialog() throws Exception {
		Intent service = new Intent(RuntimeEnvironment.getApplication(), IntegrityIntentService.class);
		// The service is run directly, outside any activity.
		Robolectric.buildService(IntegrityIntentService.class, service).create().startCommand(0, 1);
		// The check below reads the flag with default true, so it passes only if the service wrote
		// false.
		GameHost.idle();
		// The licence server refuses the signature: no check could be made
		assertFalse(library().getBoolean("com.torvatec.library.preferences.integrity.failed", true));

		// Setting the flag by hand makes the next start show the integrity dialog.
		library().edit().putBoolean("com.torvatec.library.preferences.integrity.failed", true).commit();
		NelphActivity game = start().get();
		assertEquals(game.getString(R.string.integrity_dialog_title), title(dialog()));
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void theGameCreatesShowsAndHidesItsBanner() throws Exception {
		NelphActivity game = start().get();
		// Called twice: the later call, with extra arguments, must leave a single ad whose top
		// padding is the 2 among those arguments.
		game.postCreateBanner(0, 48);
		game.postCreateBanner(1, 80, 1, 2, 3, 4);
		GameHost.idle();

		assertEquals(1, banner(game).getChildCount());
		AdView ad = (AdView) banner(game).getChildAt(0);
		assertEquals(2, ad.getPaddingTop());
		// postHideBanner is posted, so it needs idle, while showBanner changes the visibility at
		// once.
		game.postHideBanner();
		GameHost.idle();
		assertEquals(View.INVISIBLE, banner(game).getVisibility());
		game.showBanner();
		assertEquals(View.VISIBLE, banner(game).getVisibility());
	}

	@Test
	public void postShowBannerWaitsFiveDaysAfterAShare() throws Exception {
		NelphActivity game = start().get();
		// Hidden first, so only postShowBanner can make it visible.
		game.hideBanner();
		// A share 4 days ago is 345,600,000 ms back, inside the wait, so the banner stays hidden
		// and counts as removed.
		library().edit().putLong(SHARED_AT, System.currentTimeMillis() - 4 * DAY).commit();
		game.postShowBanner();
		GameHost.idle();
		assertEquals(View.INVISIBLE, banner(game).getVisibility());
		assertTrue(game.isBannerRemoved());

		// A share 6 days ago is 518,400,000 ms back, past the wait: the banner shows and the share
		// time is reset to 0.
		library().edit().putLong(SHARED_AT, System.currentTimeMillis() - 6 * DAY).commit();
		game.postShowBanner();
		GameHost.idle();
		assertEquals(View.VISIBLE, banner(game).getVisibility());
		assertEquals(0, library().getLong(SHARED_AT, -1));
		assertFalse(game.isBannerRemoved());
	}

	@Test
	public void aPurchaseRemovesTheBannerForGood() throws Exception {
		NelphActivity game = start().get();
		game.postCreateBanner(0, 48);
		// The market reports the removal as bought, so the game must store PAID and empty the
		// banner layer.
		mMarket.reportPurchase("inapps_remove_ad");
		GameHost.idle();

		assertTrue(library().getBoolean(PAID, false));
		assertEquals(View.INVISIBLE, banner(game).getVisibility());
		assertEquals(0, banner(game).getChildCount());
		// Later show and create calls must not bring the banner back.
		game.postShowBanner();
		game.postCreateBanner(0, 48);
		GameHost.idle();
		assertEquals(View.INVISIBLE, banner(game).getVisibility());
		assertEquals(0, banner(game).getChildCount());
		assertTrue(game.isBannerRemoved());
	}

	@Test
	public void theRemoveAdsDialogBuysTheRemovalAndTheMarketLeavesItUnpaid() throws Exception {
		NelphActivity game = start().get();
		// Restored once billing is supported
		assertTrue(game.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false));

		// The popup's texts are not checked; only the event, the title and the buttons are.
		game.postShowPopupDisableBanner("p", "l", "d", "m", "t");
		GameHost.idle();
		assertTrue(events().contains("event CrazyShuttle / NoMoreAds / Launch / 0"));
		AlertDialog removeAds = dialog();
		assertEquals(game.getString(R.string.disable_banner), title(removeAds));
		// The donate button starts the market checkout and closes the dialog, but nothing counts
		// as paid until the market reports a purchase.
		click(removeAds.findViewById(R.id.donate));

		assertEquals("com.android.vending.billing.CHECKOUT", shadowOf(game).getNextStartedActivity().getAction());
		assertFalse(removeAds.isShowing());
		assertFalse(library().getBoolean(PAID, false));
	}

	@Test
	public void theRemoveAdsSharesAskToConnectAnAccountFirst() throws Exception {
		NelphActivity game = start().get();
		game.postShowPopupDisableBanner("p", "l", "d", "m", "t");
		GameHost.idle();
		// With no connected account, the Facebook share button asks to connect instead of sharing.
		click(dialog().findViewById(R.id.facebook));
		assertEquals(game.getString(R.string.connect_to_facebook), shadowOf(dialog()).getMessage());
		// Declining closes that question, so the popup can be opened again to try the Twitter
		// button.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);

		game.postShowPopupDisableBanner("p", "l", "d", "m", "t");
		GameHost.idle();
		click(dialog().findViewById(R.id.twitter));
		assertEquals(game.getString(R.string.connect_to_twitter), shadowOf(dialog()).getMessage());
		assertTrue(events().contains("event CrazyShuttle / RemoveAdTwitter / Launch / 0"));
	}

	@Test
	public void withoutTheMarketThereIsNoPurchaseRatingOrMarketSearch() throws Exception {
		// Without the market package, the donate part is gone, and market searches fall back to
		// the reference list activity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.android.vending");
		NelphActivity game = start().get();

		game.postShowPopupDisableBanner("p", "l", "d", "m", "t");
		GameHost.idle();
		assertEquals(View.GONE, dialog().findViewById(R.id.ll_donate).getVisibility());
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);

		AlertDialog before = dialog();
		// No new dialog appears: the latest one is still the popup closed above.
		game.postShowRatePopup();
		GameHost.idle();
		assertTrue(before == dialog());

		// searchMarketForApplication and the exit popup's negative button both open the reference
		// list instead of the market.
		game.searchMarketForApplication("com.synetix.android.heavenhell");
		assertEquals(SynetixReferenceList.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		game.startExitPopUp();
		GameHost.idle();
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(SynetixReferenceList.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anUnreachableMarketShowsTheCannotConnectDialog() throws Exception {
		// Binding to the market billing service fails, so billing can't be reached.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
		NelphActivity game = start().get();
		// The licence check may answer first: its dialog can be on top
		boolean shown = false;
		// Every shown dialog is searched, since the licence answer and the billing failure can
		// come in either order.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			shown |= game.getString(R.string.cannot_connect_title).equals(title((AlertDialog) dialog));
		}
		assertTrue(shown);
	}

	@Test
	public void theRatePopupStopsForGoodAfterNeverOrRateButNotAfterLater() throws Exception {
		NelphActivity game = start().get();
		game.postShowRatePopup();
		GameHost.idle();
		assertEquals(game.getString(R.string.recomandation_dialog_title), title(dialog()));
		// Neutral (later) sets the count to 0 and leaves the popup allowed.
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, library().getInt(RATE_COUNT, 5));

		// Removing the activity's managed dialog makes the next call build and show a fresh one.
		game.removeDialog(103);
		game.postShowRatePopup();
		GameHost.idle();
		// Negative (never) stores -1.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(-1, library().getInt(RATE_COUNT, 5));
		AlertDialog never = dialog();
		game.postShowRatePopup();
		GameHost.idle();
		// At -1 the popup no longer shows: the latest dialog is still the old one.
		assertTrue(never == dialog());

		// Set back to 0 to reach the positive (rate) button, which opens the game's market page
		// and also stores -1.
		library().edit().putInt(RATE_COUNT, 0).commit();
		game.removeDialog(103);
		game.postShowRatePopup();
		GameHost.idle();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.synetix.android.crazyshuttle", shadowOf(game).getNextStartedActivity().getDataString());
		assertEquals(-1, library().getInt(RATE_COUNT, 5));
	}

	@Test
	public void theExitPopupOpensOtherGamesOrFinishes() throws Exception {
		NelphActivity game = start().get();
		game.startExitPopUp();
		GameHost.idle();
		assertEquals(game.getString(R.string.exit_popup), shadowOf(dialog()).getMessage());
		// Negative opens the publisher's market search, then the same dialog's positive button
		// finishes the game.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("market://search?q=pub:Synetix Games", shadowOf(game).getNextStartedActivity().getDataString());

		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void otherGamesShowTheReferenceListUntilItsPageHasLoaded() throws Exception {
		NelphActivity game = start().get();
		// Logs the MoreGames event and starts the reference list.
		game.displayNelphReferenceList();
		assertTrue(events().contains("event CrazyShuttle / MoreGames / Launch / 0"));

		SynetixReferenceList list = Robolectric.buildActivity(SynetixReferenceList.class, shadowOf(game).getNextStartedActivity()).setup().get();
		WebView page = (WebView) list.findViewById(R.id.web_list);
		assertEquals("http://www.vendor.example/games", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, list.findViewById(R.id.progress_bar).getVisibility());
		// The progress bar shows until the page finishes; loadPage reports the finish through the
		// list's WebViewClient, which hides the bar.
		GameHost.loadPage(page);
		assertEquals(View.GONE, list.findViewById(R.id.progress_bar).getVisibility());
	}

	@Test
	public void theGameSendsAnEmailAndReadsTheDeviceAndAppInfo() throws Exception {
		NelphActivity game = start().get();
		game.sendEmail();
		// The mail is wrapped in a chooser, so the ACTION_SEND intent is read from its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(game).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.synetix.android.crazyshuttle"));

		assertEquals(Build.MODEL, game.getDeviceModel());
		assertEquals("1.0", game.getVersionName());
		assertEquals(1, game.getVersionCode());
		// The expected name is the package, the version name 1.0 and the version code 1, joined by
		// hyphens.
		assertEquals("com.synetix.android.crazyshuttle-1.0-1", game.getSecurityName());
		assertEquals("eng", game.getLanguage());
		assertTrue(game.isNetworkReachable());
		assertFalse(game.isAccountCreated());
		// An account counts as created once this flag in the nelph preferences is true.
		game.getSharedPreferences("nelph", 0).edit().putBoolean("nelph_tw_account_exist", true).commit();
		assertTrue(game.isAccountCreated());
	}

	@Test
	public void shareOnFacebookConnectsFirstThenPostsAndThanksOnce() throws Exception {
		NelphActivity game = start().get();
		// Not connected yet, so the share first asks to connect.
		game.shareOnFacebook("http://pic", "http://link", "A game", "I play CrazyShuttle");
		GameHost.idle();
		assertEquals(game.getString(R.string.connect_to_facebook), shadowOf(dialog()).getMessage());
		// Connecting through the account screen completes the pending share.
		connect(game, R.id.bt_social_view_facebook);

		assertEquals(game.getString(R.string.thks_sharing_facebook), ShadowToast.getTextOfLatestToast());
		assertTrue(library().getLong(SHARED_AT, 0) > 0);
		assertEquals(View.INVISIBLE, banner(game).getVisibility());
		assertTrue(events().contains("event CrazyShuttle / ShareFacebook / Ok / 0"));
		// Counted here, so the next share can be checked to add exactly one post.
		int posts = mServers.mFacebookPosts.size();

		// A share with only a message still posts, and this second share gets the plain sent toast
		// instead of the thanks.
		game.shareOnFacebook(null, null, null, "Again");
		GameHost.idle();
		assertEquals(posts + 1, mServers.mFacebookPosts.size());
		assertEquals("Your post has been sent to Facebook!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOnTwitterConnectsFirstThenTweetsWithTheGamesLink() throws Exception {
		NelphActivity game = start().get();
		game.shareOnTwitter("I play CrazyShuttle");
		GameHost.idle();
		assertEquals(game.getString(R.string.connect_to_twitter), shadowOf(dialog()).getMessage());
		// Connecting runs Twitter's authorize page through loadPage.
		connect(game, R.id.bt_social_view_twitter);

		// After connecting, the game asks the player to confirm the tweet.
		assertEquals(game.getString(R.string.share_twitter), title(dialog()));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		String tweet = mServers.mTweets.get(mServers.mTweets.size() - 1).getString("text");
		// A message without a link gets the game's short link added after a space.
		assertEquals("I play CrazyShuttle http://s.games.example/crat", tweet);
		assertEquals(game.getString(R.string.thks_sharing_twitter), ShadowToast.getTextOfLatestToast());
		assertTrue(library().getLong(SHARED_AT, 0) > 0);

		// A message that already holds an http link is tweeted as it is.
		game.shareOnTwitter("Look http://example.com");
		GameHost.idle();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Look http://example.com", mServers.mTweets.get(mServers.mTweets.size() - 1).getString("text"));
		assertEquals("Your post has been sent to Twitter!", ShadowToast.getTextOfLatestToast());

		// A token that Twitter no longer takes: the tweet fails, and the player is told so
		game.getSharedPreferences("twitter-session", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
		// The token written above goes into the same preferences file and key that
		// TwitterSessionStore uses, so this share signs with it.
		game.shareOnTwitter("Refused");
		GameHost.idle();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Error posting to Twitter", ShadowToast.getTextOfLatestToast());
	}
}
