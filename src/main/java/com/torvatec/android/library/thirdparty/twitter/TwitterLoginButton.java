/*
 * An image button that toggles Twitter sign-in. init must be called before the first click, since
 * it wires the TwitterAuth, the listener and the click handler. It also restores the saved session
 * to choose the sign-in or logout icon. A click logs out when the session is valid; otherwise it
 * starts authorization, which continues asynchronously in SessionListener.
 */
package com.torvatec.android.library.thirdparty.twitter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.torvatec.android.library.R;

public class TwitterLoginButton extends ImageButton {
	
	protected static final boolean DEBUG_LOGS_FILE_ENABLED = false;

    private static final String TAG = TwitterLoginButton.class.getSimpleName();

	private TwitterAuth twitter;
	private TwitterAuth.AuthListener listener;
	private Activity activity;

	private SessionListener sessionListener;
	/**
	 * A Handler made this way binds to the looper of the thread that builds the view.
	 * SessionListener posts its UI steps to it.
	 */
	private Handler handler = new Handler();

	public TwitterLoginButton(Context context) {
		super(context);
	}

	public TwitterLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(Activity activiy, TwitterAuth twitter, TwitterAuth.AuthListener listener) {
		this.twitter = twitter;
		this.activity = activiy;
		this.listener = listener;
		this.sessionListener = new SessionListener();

		setBackgroundColor(Color.TRANSPARENT);
		setAdjustViewBounds(true);
		// The saved session is restored first, so that the icon tells whether a click logs out.
		TwitterSessionStore.restore(twitter, this.activity);
		refreshDrawable(twitter.isSessionValid() ? R.drawable.twitter_logout_button : R.drawable.twitter_signin_button);
		
        sessionListener.init(activiy, handler, sessionListener, twitter, listener);
        
        setOnClickListener(new ButtonOnClickListener());
	}

	public void refreshDrawable(int drawable) {
		setImageResource(drawable);
		drawableStateChanged();
	}

	public void logout() {
		TwitterSessionStore.clear(this.twitter, this.activity);
		refreshDrawable(R.drawable.twitter_signin_button);
		// The stored session is cleared and the icon reset before the listener is told.
		listener.onLogoutSucceed();
	}

    final class ButtonOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (twitter.isSessionValid()) {
				logout();
			} else {
				// The login finishes asynchronously through the SessionListener callbacks, ending
				// in listener.onAuthSucceed after the token is saved.
				twitter.getAuthorizeUrl(sessionListener, activity);
			}
        }
    }
}
