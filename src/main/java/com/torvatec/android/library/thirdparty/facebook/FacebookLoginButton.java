/*
 * Signs in to Facebook or logs out through the Facebook SDK, depending on whether the session is
 * valid at the moment of each click, and reports each outcome through the static SessionEvents. A
 * successful login saves the session with SessionStore before the listeners hear of it. A logout
 * clears the stored session on the runner's thread, then posts the finish notice to this view's
 * handler.
 */
package com.torvatec.android.library.thirdparty.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.torvatec.android.library.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * An image button that switches between Facebook sign-in and logout, telling SessionEvents of
 * each. init must be called before it is clicked.
 */
public class FacebookLoginButton extends ImageButton {

	/**
	 * The permissions requested each time the sign-in dialog is opened.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_stream", "email", "user_birthday" };

	private Facebook facebook;
	private Activity activity;
	/**
	 * Created with the view, so it posts to the looper of the thread that constructs the button,
	 * normally the UI thread.
	 */
	private Handler handler = new Handler();

	public FacebookLoginButton(Context context) {
		super(context);
	}

	public FacebookLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FacebookLoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(Activity activity, Facebook facebook) {
		this.activity = activity;
		this.facebook = facebook;

		setBackgroundColor(Color.TRANSPARENT);
		setAdjustViewBounds(true);
		// The image matches the session as it is at init. After that the button never changes its
		// own image, so other code has to call refreshDrawable after a login or logout.
		refreshDrawable(facebook.isSessionValid() ? R.drawable.facebook_logout_button : R.drawable.facebook_signin_button);

		// The listener is set only here, so before init a click does nothing of this class's.
		setOnClickListener(new ButtonOnClickListener());
	}

	/**
	 * drawableStateChanged makes the new image pick up the button's current pressed or focused
	 * state.
	 */
	public void refreshDrawable(int drawable) {
		setImageResource(drawable);
		drawableStateChanged();
	}

	/**
	 * onLogoutBegin runs at once on the caller's thread, and onLogoutFinish comes later from
	 * LogoutRequestListener.
	 */
	public void logout() {
		SessionEvents.onLogoutBegin();
		new AsyncFacebookRunner(facebook).logout(getContext(), new LogoutRequestListener());
	}

	final class ButtonOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// A valid session makes a click log out; otherwise the click signs in.
			if (facebook.isSessionValid()) {
				logout();
			} else {
				// The activity given to init hosts the sign-in dialog.
				facebook.authorize(activity, PERMISSIONS, new LoginDialogListener());
			}
		}
	}

	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			// Saved before the listeners run, so a listener can already read the session back from
			// SessionStore.
			SessionStore.save(facebook, getContext());
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			// SDK errors, dialog errors and a cancel all reach onLoginError; only the cancel
			// passes a fixed text.
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	private class LogoutRequestListener extends BaseRequestListener {
		public void onComplete(String response, Object state) {
			// Runs on the runner's background thread, so the stored session is gone before the
			// finish is posted.
			SessionStore.clear(getContext());
			// The listeners change the views, so they hear of it on the UI thread
			handler.post(new Runnable() {
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}
}
