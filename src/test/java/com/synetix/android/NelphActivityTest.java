package com.synetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NelphActivityTest {

	@Test
	public void startsWithTheUnityPlayerUnderTheBannerLayer() {
		NelphActivity activity = Robolectric.buildActivity(NelphActivity.class).setup().get();

		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		FrameLayout unityLayout = (FrameLayout) content.getChildAt(0);
		assertTrue(unityLayout.getChildAt(0) instanceof UnityPlayer);
		assertTrue(content.getChildAt(1) instanceof RelativeLayout);
		assertEquals(2, content.getChildCount());
	}
}
