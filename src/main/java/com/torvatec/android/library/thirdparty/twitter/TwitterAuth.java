package com.torvatec.android.library.thirdparty.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthException;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Signs in to Twitter with OAuth 1.0a: a request token, the user's approval on Twitter's authorize
 * page, then the access token that TwitterPost signs with.
 */
public class TwitterAuth {

	/**
	 * Passed to the provider in this order: request token, access token, authorize.
	 */
	private static final String REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
	private static final String ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";
	private static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
	// The authorize page sends the browser here once the user has answered
	private static final String CALLBACK_URL = "torvatec-twitter://callback";

	/**
	 * The consumer holds the token and secret that requests are signed with. mProvider fills them
	 * in during both token requests.
	 */
	private CommonsHttpOAuthConsumer mConsumer;
	private CommonsHttpOAuthProvider mProvider;

	public interface AuthListener {
		public void onAuthSucceed();
		public void onLogoutSucceed();
		public void onError(String error);
	}

	/**
	 * onAuthorizeUrlRetrieved, onAccessTokenRetrieved and their onError calls come from a
	 * background thread. The listener moves any UI work to the UI thread itself.
	 */
	public interface TwitterLoginListener {
		public void onAuthorizeUrlRetrieved(String url);
		public void onDialogComplete(String oauthVerifier);
		public void onAccessTokenRetrieved();
		public void onError(String message);
		public void init(Activity activity, Handler handler, SessionListener sessionListener, TwitterAuth twitter, AuthListener listener);
	}

	public TwitterAuth(String consumerKey, String consumerSecret) {
		mConsumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
		// Schemes registered as TwitterPost does, through the platform's SSL socket factory
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HttpParams parameters = new BasicHttpParams();
		// A thread-safe manager, because each token request runs on its own thread with this
		// client.
		HttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(parameters, schemes), parameters);
		mProvider = new CommonsHttpOAuthProvider(REQUEST_TOKEN_URL, ACCESS_TOKEN_URL, AUTHORIZE_URL, client);
	}

	/**
	 * Only checks that both values are present. It does not ask Twitter whether they still work.
	 */
	public boolean isSessionValid() {
		return getToken() != null && getTokenSecret() != null;
	}

	public String getToken() {
		return mConsumer.getToken();
	}

	public String getTokenSecret() {
		return mConsumer.getTokenSecret();
	}

	// Null for both clears the session
	public void setTokenWithSecret(String token, String tokenSecret) {
		mConsumer.setTokenWithSecret(token, tokenSecret);
	}

	/**
	 * Gets a request token on a background thread, then gives the listener the authorize URL.
	 */
	public void getAuthorizeUrl(final TwitterLoginListener listener, Activity activity) {
		// The listener is called on this new thread, not on the caller's.
		new Thread() {
			@Override
			public void run() {
				try {
					// Returns the authorize URL carrying the request token, and keeps that token
					// in mConsumer for retrieveAccessToken.
					listener.onAuthorizeUrlRetrieved(mProvider.retrieveRequestToken(mConsumer, CALLBACK_URL));
				} catch (OAuthException e) {
					listener.onError(e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Shows the authorize page; once it sends the user to the callback URL, the listener gets the
	 * verifier. A denial or a closed dialog reaches onError.
	 */
	public void autorize(Activity activity, String url, final TwitterLoginListener listener) {
		final Dialog dialog = new Dialog(activity);
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every other page of the authorize flow loads in the WebView as usual.
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				// No oauth_verifier on the callback is reported as a denial.
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				// dismiss does not fire the cancel listener, so a callback is never also reported
				// as a cancel.
				dialog.dismiss();
				if (verifier != null) {
					listener.onDialogComplete(verifier);
				} else {
					listener.onError("Authorization denied");
				}
				return true;
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				listener.onError("Authorization canceled");
			}
		});
		dialog.setContentView(webView);
		dialog.show();
		webView.loadUrl(url);
	}

	/**
	 * Trades the verifier for the access token on a background thread.
	 */
	public void retrieveAccessToken(final String verifier, final TwitterLoginListener listener, Activity activity) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Needs the request token from getAuthorizeUrl still in mConsumer. On success,
					// the access token and secret replace it.
					mProvider.retrieveAccessToken(mConsumer, verifier);
					listener.onAccessTokenRetrieved();
				} catch (OAuthException e) {
					listener.onError(e.getMessage());
				}
			}
		}.start();
	}
}
