/*
 * Exercises the library's base activities under Robolectric, with StandInServers started before
 * each test. One test opens the About screen through DiotaAboutActivity.show and checks its
 * trademark text, its hidden EULA block and its vendor link. Two tests loop over five activity
 * classes each: the base ones, run with the enabled flag set false, must log their start and
 * finish once the disable dialog is confirmed; the Main ones, run with cleared preferences, must
 * store the licence refusal. The last test pushes two children into DiotaTabGroupActivity and
 * checks that back pops them one at a time before finishing the group.
 */
package com.torvatec.android.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.synetix.android.GameHost;
import com.torvatec.android.library.R;
import com.torvatec.android.library.thirdparty.connection.SynetixReferenceList;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standins.StandInServers;

/**
 * The library's base activities, the About screen and the tab group's child stack.
 */
@RunWith(RobolectricTestRunner.class)
public class DiotaActivitiesTest {

	/**
	 * Key for the licence state in the library preferences: false makes a base activity show the
	 * disable dialog, and a refused licence check writes false here.
	 */
	private static final String ENABLED = "com.torvatec.library.preferences.application.enabled";

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
	}

	/**
	 * Fetched from the Robolectric application on each call, so a test reads whatever the
	 * activities committed to this file.
	 */
	private static SharedPreferences library() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
	}

	@Test
	public void aboutShowsTheTrademarkAndLinksToTheVendor() throws Exception {
		// A running DiotaActivity is needed because show() starts the About screen from it; the
		// started intent is captured and handed to buildActivity, so the About screen receives
		// whatever show() put in it.
		Activity caller = Robolectric.buildActivity(DiotaActivity.class).setup().get();
		DiotaAboutActivity.show(caller);
		Intent started = shadowOf(caller).getNextStartedActivity();
		DiotaAboutActivity about = Robolectric.buildActivity(DiotaAboutActivity.class, started).setup().get();

		// The expected text is R.string.about_trademark formatted with the app name and version,
		// "CrazyShuttle" and "1.0".
		assertEquals(String.format(about.getString(R.string.about_trademark), "CrazyShuttle", "1.0"),
				((TextView) about.findViewById(R.id.trademark_message)).getText().toString());
		// No eula.txt asset: its block is hidden
		assertEquals(View.INVISIBLE, about.findViewById(R.id.eula).getVisibility());
		// Clicking whatsNew starts an intent whose data string is the vendor's address.
		about.findViewById(R.id.whatsNew).performClick();
		assertEquals("http://www.vendor.example", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void everyBaseActivityTracksItsStartAndOnceDisabledShowsTheDialogThatFinishesIt() throws Exception {
		// Five base activity classes, each checked the same way in the loop below.
		List<Class<? extends Activity>> activities = Arrays.asList(DiotaActivity.class, DiotaListActivity.class,
				DiotaActivityGroup.class, DiotaPreferenceActivity.class, DiotaTabActivity.class);
		for (Class<? extends Activity> type : activities) {
			// Written before each build, so each activity starts disabled whatever the previous
			// pass did.
			library().edit().putBoolean(ENABLED, false).commit();
			Activity activity = Robolectric.buildActivity(type).setup().get();
			// Takes the newest EasyTracker log entry: each activity logs "start " plus its simple
			// name during setup(), e.g. "start DiotaListActivity".
			assertEquals(ShadowLog.getLogsForTag("EasyTracker").get(ShadowLog.getLogsForTag("EasyTracker").size() - 1).msg,
					"start " + type.getSimpleName());
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			// The class name is the failure message, so a failing pass names its activity.
			assertEquals(type.getName(), activity.getString(R.string.title_lm_application_disable), shadowOf(dialog).getTitle());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The click's effect is only checked after GameHost.idle() has run the queued work.
			GameHost.idle();
			assertTrue(type.getName(), activity.isFinishing());
		}
	}

	@Test
	public void everyMainActivityRunsTheLicenceCheck() throws Exception {
		List<Class<? extends Activity>> activities = Arrays.asList(DiotaMainActivity.class, DiotaMainListActivity.class,
				DiotaMainActivityGroup.class, DiotaMainPreferenceActivity.class, DiotaMainTabActivity.class);
		for (Class<? extends Activity> type : activities) {
			// Clearing removes any stored value, and getBoolean below defaults to true, so false
			// can only come from this activity's licence check.
			library().edit().clear().commit();
			Robolectric.buildActivity(type).setup();
			// Lets the licence check finish and commit its result before the preferences are read.
			GameHost.idle();
			assertFalse(type.getName(), library().getBoolean(ENABLED, true));
			assertEquals("Licence refused: this application may not run.",
					library().getString("com.torvatec.library.preferences.application.enabled.message", null));
		}
	}

	@Test
	public void theTabGroupShowsItsChildrenAsAStackThatBackPops() throws Exception {
		// The device's part: Robolectric can't launch a child activity into the SDK sandbox, that this flag asks for
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Flags reads its static FEATURE_FLAGS field, so the group's child launches see the flag
		// off for the rest of this run.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		DiotaTabGroupActivity group = Robolectric.buildActivity(DiotaTabGroupActivity.class).setup().get();
		group.startChildActivity("first", new Intent(group, DiotaAboutActivity.class));
		// Each startChildActivity call adds a child under its id; the latest, "second", becomes
		// current.
		group.startChildActivity("second", new Intent(group, SynetixReferenceList.class));
		Activity second = group.getLocalActivityManager().getActivity("second");
		assertTrue(group.getLocalActivityManager().getCurrentActivity() == second);

		// The first back press finishes only the top child, not the group.
		group.onBackPressed();
		assertTrue(second.isFinishing());
		// The device's part: a finishing child tells its parent, which Robolectric's finish() does not
		group.finishFromChild(second);
		assertTrue(group.getLocalActivityManager().getActivity("second") == null);
		// Once "second" is removed, the earlier child "first" is current again.
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof DiotaAboutActivity);
		assertFalse(group.isFinishing());

		// With a single child left, back finishes the group itself.
		group.onBackPressed();
		assertTrue(group.isFinishing());
	}
}
