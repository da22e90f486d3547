/*
 * Activity that shows the other-games page in a WebView from the nelph_reference_list layout,
 * hiding the progress bar once the page finishes loading.
 */
package com.torvatec.android.library.thirdparty.connection;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torvatec.android.library.R;
import com.torvatec.android.library.activity.DiotaActivity;

/**
 * "Other games": the publisher's games page on the vendor site.
 */
public class SynetixReferenceList extends DiotaActivity {

	private static final String REFERENCE_LIST_URL = "http://www.vendor.example/games";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nelph_reference_list);

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		WebView webList = (WebView) findViewById(R.id.web_list);

		// The progress bar stays until the page has loaded
		webList.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Pages opened later inside the view do not show the bar again.
				progressBar.setVisibility(View.GONE);
			}
		});
		// The client is set before loading starts, so the first page's finish event reaches it.
		webList.loadUrl(REFERENCE_LIST_URL);
	}
}
