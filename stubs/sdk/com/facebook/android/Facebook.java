// Stand-in for the Facebook Android SDK: signs in, reads the Graph API and posts to the feed over
// plain HTTP at graph.facebook.com (served here by the Graph stand-in), without any web page.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The token and expiry are shared by all calls: authorize and dialog do their HTTP on a new thread
 * and post the result to the main looper, where any failure that is not a FacebookError reaches
 * onError as a DialogError.
 */
public class Facebook {

	private static final String GRAPH_URL = "http://graph.facebook.com/";

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Signs in on a background thread and answers on the UI thread.
	 */
	public void authorize(Activity activity, final String[] permissions, final DialogListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = Util.parseJson(post("oauth/access_token", "client_id=" + URLEncoder.encode(mAppId, "UTF-8")
							+ "&scope=" + URLEncoder.encode(String.join(",", permissions), "UTF-8")));
					setAccessToken(json.getString("access_token"));
					setAccessExpires(System.currentTimeMillis() + json.getLong("expires_in") * 1000);
					Bundle values = new Bundle();
					values.putString("access_token", mAccessToken);
					complete(handler, listener, values);
				} catch (Exception e) {
					fail(handler, listener, e);
				}
			}
		}.start();
	}

	/**
	 * The sign-in starts no activity, so there is no result to take.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return read((HttpURLConnection) new URL(GRAPH_URL + graphPath + "?access_token=" + mAccessToken).openConnection());
	}

	/**
	 * Posts the parameters to me/&lt;action&gt; ("feed") and answers on the UI thread with its post_id.
	 */
	public void dialog(Context context, final String action, final Bundle parameters, final DialogListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder body = new StringBuilder("access_token=" + mAccessToken);
					for (String key : parameters.keySet()) {
						body.append('&').append(key).append('=').append(URLEncoder.encode(parameters.getString(key), "UTF-8"));
					}
					Bundle values = new Bundle();
					values.putString("post_id", Util.parseJson(post("me/" + action, body.toString())).getString("id"));
					complete(handler, listener, values);
				} catch (Exception e) {
					fail(handler, listener, e);
				}
			}
		}.start();
	}

	/**
	 * Unlike the SDK, whose logout also clears cookies and asks the server to end the session,
	 * this only forgets the token here and answers "true" without any request.
	 */
	public String logout(Context context) throws MalformedURLException, IOException {
		setAccessToken(null);
		setAccessExpires(0);
		return "true";
	}

	private String post(String graphPath, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(GRAPH_URL + graphPath).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes("UTF-8"));
		return read(connection);
	}

	private static String read(HttpURLConnection connection) throws IOException {
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}

	private static void complete(Handler handler, final DialogListener listener, final Bundle values) {
		handler.post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	private static void fail(Handler handler, final DialogListener listener, final Exception e) {
		handler.post(new Runnable() {
			public void run() {
				if (e instanceof FacebookError) {
					listener.onFacebookError((FacebookError) e);
				} else {
					listener.onError(new DialogError(e.getMessage()));
				}
			}
		});
	}
}
