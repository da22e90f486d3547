/*
 * Creates an AdMob view for an activity in one of four sizes and starts loading an ad into it. The
 * view is not attached to any layout here; callers reach it through the public mAdView field.
 */
package com.torvatec.android.library.thirdparty.admob;

import android.app.Activity;

import com.torvatec.android.library.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Admob {
	
	/*
	 * Log
	 */
	
	private static final boolean DEBUG_LOGS_ENABLED = false;
	private static final boolean DEBUG_LOGS_FILE_ENABLED = false;
		
	private void logAdmobTest()
	{
	}
	
	private void logAdmobFailed()
	{
	}
	
	private Activity mActivity;
	
	public AdView mAdView;
	
	// Type de pub disponible

	public static int BANNER = 0;
	public static int IAB_BANNER = 1;
	public static int IAB_LEADERBOARD = 2;
	public static int IAB_MRECT = 3;
	
	public Admob(Activity activity, int type) {
		
		// Any type other than the three IAB constants, including BANNER, keeps the default banner
		// size.
		AdSize adSize = AdSize.BANNER;

		if (type == Admob.IAB_BANNER) {
			adSize = AdSize.IAB_BANNER;
		} else if (type == Admob.IAB_LEADERBOARD)
		{
			adSize = AdSize.IAB_LEADERBOARD;
		} 
		else
			if (type == Admob.IAB_MRECT)
			{
				adSize = AdSize.IAB_MRECT;
			}
		
		mActivity = activity;
		
		if (mActivity.getString(R.constants.ad_unit_id) != null)
		{
			mAdView = new AdView(mActivity, adSize, mActivity.getString(R.constants.ad_unit_id));
			
			AdRequest request = new AdRequest();
	
			// Matching the test unit id only triggers logAdmobTest; the request is loaded the same
			// way in both cases.
			if (mActivity.getString(R.constants.ad_unit_id).equals(mActivity.getString(R.constants.ad_unit_id_test)))
			{
				logAdmobTest();
			}
		
			mAdView.loadAd(request);
		}
		else
		{
			logAdmobFailed();
		}
	}
}
