// Stand-in for the AdMob SDK: a plain view of the banner's size that says it stands for an ad.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {

	private final String mAdUnitId;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		mAdUnitId = adUnitId;
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 204, 0));
		setTextColor(Color.BLACK);
	}

	public void loadAd(AdRequest request) {
		// Nothing is fetched here, unlike AdMob.
		setText("Ad " + mAdUnitId);
	}
}
