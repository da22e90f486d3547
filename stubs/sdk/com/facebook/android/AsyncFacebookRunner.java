// Stand-in for the Facebook Android SDK: runs Graph requests and the logout on a background thread.
package com.facebook.android;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Each call starts its own thread, and the listener is called on that thread, not the UI thread,
 * always with a null state.
 */
public class AsyncFacebookRunner {

	private final Facebook mFacebook;

	public interface RequestListener {
		public void onComplete(String response, Object state);
		public void onIOException(IOException e, Object state);
		public void onMalformedURLException(MalformedURLException e, Object state);
		public void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		run(listener, new Call() {
			public String call() throws IOException {
				return mFacebook.request(graphPath);
			}
		});
	}

	public void logout(final Context context, final RequestListener listener) {
		run(listener, new Call() {
			public String call() throws IOException {
				return mFacebook.logout(context);
			}
		});
	}

	private interface Call {
		String call() throws IOException;
	}

	private void run(final RequestListener listener, final Call call) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(call.call(), null);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				} catch (FacebookError e) {
					listener.onFacebookError(e, null);
				}
			}
		}.start();
	}
}
