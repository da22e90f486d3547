package com.synetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.vending.billing.MarketBillingService;
import com.torvatec.android.library.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standins.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class NelphActivityTest {

	private MarketBillingService mMarket;

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
		mMarket = MarketBillingService.install(RuntimeEnvironment.getApplication());
	}

	private static SharedPreferences library() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
	}

	private static ActivityController<NelphActivity> start() throws Exception {
		ActivityController<NelphActivity> controller = Robolectric.buildActivity(NelphActivity.class).setup();
		GameHost.idle();
		return controller;
	}

	@Test
	public void startsWithTheUnityPlayerUnderTheBannerLayer() throws Exception {
		NelphActivity game = start().get();

		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		FrameLayout unityLayout = (FrameLayout) content.getChildAt(0);
		assertTrue(unityLayout.getChildAt(0) instanceof UnityPlayer);
		assertTrue(content.getChildAt(1) instanceof RelativeLayout);
		assertEquals(2, content.getChildCount());
	}

	@Test
	public void aDisabledGameShowsTheDisabledDialogWhoseButtonFinishesIt() throws Exception {
		library().edit().putBoolean("com.torvatec.library.preferences.application.enabled", false).commit();
		NelphActivity game = start().get();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(game.getString(R.string.title_lm_application_disable), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameHost.idle();
		assertTrue(game.isFinishing());
	}
}
