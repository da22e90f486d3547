/*
 * Shows the user's account state with its Facebook and Twitter links, and lets the user create,
 * log into, rename or disconnect the account. All state lives in the "nelph" SharedPreferences:
 * three existence flags, the username, and a name and base64 picture per network. refreshUI turns
 * those values into button visibility, labels and icons. The parent class calls the auth-succeeded
 * hooks, which start async login tasks with the stored username. The disconnect flow and
 * FacebookLogoutListener share mProgressDialog to decide who shows the end dialog, and onPause
 * cancels any running task.
 */
package com.torvatec.android.library.thirdparty.connection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.R;
import com.torvatec.android.library.thirdparty.connection.tasks.NelphFacebookLoginTask;
import com.torvatec.android.library.thirdparty.connection.tasks.NelphGetProfilTask;
import com.torvatec.android.library.thirdparty.connection.tasks.NelphTwitterLoginTask;
import com.torvatec.android.library.thirdparty.facebook.FacebookLoginButton;
import com.torvatec.android.library.thirdparty.facebook.SessionEvents;
import com.torvatec.android.library.util.Utils;

public class SocialActivity extends NelphActivity implements View.OnClickListener {
    static protected String LOG_TAG = SocialActivity.class.getSimpleName();
    protected final static boolean DEBUG_LOGS_FILE_ENABLED = false;
    
    private SharedPreferences settings;
    /**
     * Read from the "from_unity" intent extra and passed to both login tasks; it stays false when
     * the intent carries no extras.
     */
    private boolean mFromUnity = false;

    /**
     * Shared by the disconnect confirmation handler and FacebookLogoutListener: non-null means a
     * disconnect is waiting for the Facebook logout to finish before the end dialog is shown.
     */
    public ProgressDialog mProgressDialog;

    private FacebookLoginButton btFacebookLogin;
    private Button btCreateAccount;
    private Button btChangeUsername;
    private Button btLogin;
    private Button btDeleteAccount;
    private Button btBackToGame;

    private TextView tvFacebookLabel;
    private TextView tvTwitterLabel;
    private ImageView ivFacebookLabel;
    private ImageView ivTwitterLabel;

    private TextView tvFacebookTitle;
    private TextView tvTwitterTitle;

    private TextView tvUsername;

    /**
     * Set by every branch of refreshUI and applied to the image views at its end, so a value never
     * survives from an earlier account state.
     */
    private Drawable facebookDrawable;
    private Drawable twitterDrawable;

    // AsyncTask
    private NelphFacebookLoginTask taskFacebookLogin;
    private NelphTwitterLoginTask taskTwitterLogin;
    /**
     * Task references are kept only so onPause can cancel them.
     */
    private NelphGetProfilTask taskGetProfil;

    // LogoutListener
    private FacebookLogoutListener fbLogoutListener = new FacebookLogoutListener();

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_social);

        super.onCreate(savedInstanceState);

        btFacebookLogin = (FacebookLoginButton)findViewById(R.id.bt_social_view_facebook);

        btCreateAccount = (Button)findViewById(R.id.bt_social_view_create_account);
        btChangeUsername = (Button)findViewById(R.id.bt_social_view_change_username);
        btLogin = (Button)findViewById(R.id.bt_social_view_login);
        btDeleteAccount = (Button)findViewById(R.id.bt_social_view_disconnect);
        btBackToGame = (Button)findViewById(R.id.bt_social_view_back);

        tvFacebookLabel = (TextView)findViewById(R.id.tv_social_login_facebook);
        tvTwitterLabel = (TextView)findViewById(R.id.tv_social_login_twitter);
        ivFacebookLabel = (ImageView)findViewById(R.id.iv_social_login_facebook);
        ivTwitterLabel = (ImageView)findViewById(R.id.iv_social_login_twitter);

        tvFacebookTitle = (TextView)findViewById(R.id.tv_social_facebook_title);
        tvTwitterTitle = (TextView)findViewById(R.id.tv_social_twitter_title);

        tvUsername = (TextView)findViewById(R.id.tv_social_username);

        btCreateAccount.setOnClickListener(this);
        btLogin.setOnClickListener(this);
        btDeleteAccount.setOnClickListener(this);
        btChangeUsername.setOnClickListener(this);
        btBackToGame.setOnClickListener(this);
        tvUsername.setOnClickListener(this);

        // Settings
        settings = getSharedPreferences("nelph", MODE_PRIVATE);

        // Add logout listener
        SessionEvents.addLogoutListener(fbLogoutListener);

        // Needs the button references found above and the inherited Facebook and Twitter objects,
        // so it must run after setContentView and super.onCreate.
        btFacebookLogin.init(this, mFacebook);
        btTwitterLogin.init(this, mTwitterAuth, twAuthListener);

        // The profile is fetched only when at least one account flag is set; with no account there
        // is nothing to load.
        if (checkEmptyAccount() == false) {
            taskGetProfil = (NelphGetProfilTask)new NelphGetProfilTask(this).execute();
        }

        // Check if it starts with unity
        if (getIntent().getExtras() != null) {
            mFromUnity = getIntent().getBooleanExtra("from_unity", false);
        }
    }

    /**
     * Returns true only when all three flags are false or absent; for example fb=false, tw=true,
     * account=false gives false and selects the logged-in layout.
     */
    private boolean checkEmptyAccount() {
        if (settings.getBoolean("nelph_fb_account_exist", false) == false
                && settings.getBoolean("nelph_tw_account_exist", false) == false 
                && settings.getBoolean("nelph_account_exist", false) == false) {
            return true;
        } else {
            return false;
        }
    }

    // ---------------------------------------------------------------------
    // FACEBOOK
    // ---------------------------------------------------------------------

    @Override
    protected void authFacebookSucceed() {
        // The username is passed as an empty string when none is stored yet.
        taskFacebookLogin = (NelphFacebookLoginTask)new NelphFacebookLoginTask(this, mFacebook, mFromUnity)
                .execute(settings.getString("nelph_account_username", ""));
    }

    // ---------------------------------------------------------------------
    // TWITTER
    // ---------------------------------------------------------------------

    @Override
    protected void authTwitterLogoutSucceed() {
        // Only the Twitter flag is cleared, so if another flag is still set refreshUI keeps the
        // logged-in layout and just shows the "add Twitter" state.
        Toast.makeText(this, getString(R.string.twitter_logged_out), Toast.LENGTH_SHORT).show();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("nelph_tw_account_exist", false);
        editor.commit();

        this.refreshUI();
    }

    @Override
    protected void authTwitterSucceed() {
        // Mirrors authFacebookSucceed, using the Twitter auth object instead.
        taskTwitterLogin = (NelphTwitterLoginTask)new NelphTwitterLoginTask(this, mTwitterAuth, mFromUnity)
                .execute(settings.getString("nelph_account_username", ""));
    }

    // ---------------------------------------------------------------------
    // ACTIONS
    // ---------------------------------------------------------------------

    // Handle clicks on views
    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; clicking the username text only redraws the screen
        // from preferences.
        int id = v.getId();

        if (id == R.id.bt_social_view_create_account) {

            Intent createIntent = new Intent(this, CreateDialogActivity.class);
            startActivity(createIntent);

        } else if (id == R.id.bt_social_view_login) {

            Intent loginIntent = new Intent(this, LogInDialogActivity.class);
            startActivity(loginIntent);

        } else if (id == R.id.bt_social_view_disconnect) {

            // Non-cancellable confirmation; only the OK button runs the disconnect, and Cancel
            // does nothing.
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.app_icon)
                    .setTitle(getString(R.string.title_warning))
                    .setMessage(getString(R.string.alert_loggout_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mProgressDialog = new ProgressDialog(SocialActivity.this);
                            mProgressDialog.setMessage(getString(R.string.wait_loggout));
                            mProgressDialog.setIndeterminate(true);
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();

                            // Twitter is logged out first, then the Facebook branch decides who
                            // closes the progress dialog: if a Facebook account exists it stays
                            // open for FacebookLogoutListener.onLogoutFinish, otherwise it is
                            // closed here.
                            if (settings.getBoolean("nelph_tw_account_exist", false))
                            {
                                btTwitterLogin.logout();
                            }

                            if (settings.getBoolean("nelph_fb_account_exist", false))
                            {
                                btFacebookLogin.logout();
                            }
                            else
                            {

                                // A dismiss that throws IllegalArgumentException is logged, and
                                // the end dialog is still shown.
                                try {
                                    mProgressDialog.dismiss();
                                    // Cleared so that a later Facebook logout shows no end dialog
                                    mProgressDialog = null;
                                } catch (IllegalArgumentException e) {
                                    Log.e(LOG_TAG,e.toString());
                                }
                                /** Disconnect end dialog */
                                AlertDialog disconnectDialog = createDisconnectEndDialog();
                                disconnectDialog.show();
                            }

                            // All flags and the username are cleared as soon as the logouts are
                            // started, without waiting for them to finish; the per-network name
                            // and picture keys are left, but refreshUI ignores them while the
                            // flags are false.
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("nelph_fb_account_exist", false);
                            editor.putBoolean("nelph_tw_account_exist", false);
                            editor.putBoolean("nelph_account_exist", false);
                            editor.putString("nelph_account_username","");
                            editor.commit();

                            // With every flag now false, this redraws the logged-out layout.
                            refreshUI();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            /* User clicked cancel */
                        }
                    })
                    .show();

        } else if (id == R.id.bt_social_view_change_username) {

            Intent usernameIntent = new Intent(this, UsernameDialogActivity.class);
            startActivity(usernameIntent);

        } else if (id == R.id.tv_social_username) {

            refreshUI();

        } else if (id == R.id.bt_social_view_back) {

            finish();

        }
    }

    /**
     * Chooses between two layouts with checkEmptyAccount: create/login buttons with default icons,
     * or delete/rename buttons with one linked or "add" state per network. The username text and
     * both icons are then set the same way in either case.
     */
    public void refreshUI() {
        if (checkEmptyAccount()) {
            btCreateAccount.setVisibility(View.VISIBLE);
            btLogin.setVisibility(View.VISIBLE);
            btDeleteAccount.setVisibility(View.GONE);
            btChangeUsername.setVisibility(View.GONE);

            tvFacebookTitle.setText(getString(R.string.connect_with_facebook));
            tvFacebookLabel.setText(getString(R.string.login_facebook));
            tvFacebookLabel.setGravity(Gravity.CENTER);
            facebookDrawable = getResources().getDrawable(R.drawable.icon_default_facebook);

            tvTwitterTitle.setText(getString(R.string.connect_with_twitter));
            tvTwitterLabel.setText(getString(R.string.login_twitter));
            tvTwitterLabel.setGravity(Gravity.CENTER);
            twitterDrawable = getResources().getDrawable(R.drawable.icon_default_twitter);

            btFacebookLogin.refreshDrawable(R.drawable.facebook_signin_button);
            btTwitterLogin.refreshDrawable(R.drawable.twitter_signin_button);
        }
        else
        {
            btCreateAccount.setVisibility(View.GONE);
            btLogin.setVisibility(View.GONE);
            btDeleteAccount.setVisibility(View.VISIBLE);
            btChangeUsername.setVisibility(View.VISIBLE);

            tvFacebookTitle.setText(getString(R.string.facebook));
            tvTwitterTitle.setText(getString(R.string.twitter));

            // A linked network shows its stored name and decoded picture, with a logout button.
            if (settings.getBoolean("nelph_fb_account_exist", false))
            {
                // Render account
                Bitmap bitmapOrg = Utils.getBitmapFromBase64String(settings.getString("nelph_fb_account_picture", ""));
                Matrix matrix = new Matrix();
                // Scales the picture by two on each axis, so a 50x50 picture becomes 100x100 with
                // filtering.
                matrix.postScale(2, 2);
                // An account whose picture could not be downloaded keeps the default icon
                facebookDrawable = bitmapOrg == null ? getResources().getDrawable(R.drawable.icon_default_facebook)
                        : new BitmapDrawable(Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true));

                tvFacebookLabel.setText(settings.getString("nelph_fb_account_name", ""));
                tvFacebookLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                btFacebookLogin.refreshDrawable(R.drawable.facebook_logout_button);
            }
            else
            {
                // The account exists but this network is not linked, so the default icon and an
                // "add" button are shown.
                facebookDrawable = getResources().getDrawable(R.drawable.icon_default_facebook);
                tvFacebookLabel.setText(getString(R.string.add_facebook));
                tvFacebookLabel.setGravity(Gravity.CENTER);

                btFacebookLogin.refreshDrawable(R.drawable.facebook_add_button);
            }

            // The same rendering as the Facebook branch, using the Twitter keys and drawables.
            if (settings.getBoolean("nelph_tw_account_exist", false))
            {
                // Render account
                Bitmap bitmapOrg = Utils.getBitmapFromBase64String(settings.getString("nelph_tw_account_picture", ""));
                Matrix matrix = new Matrix();
                matrix.postScale(2, 2);
                twitterDrawable = bitmapOrg == null ? getResources().getDrawable(R.drawable.icon_default_twitter)
                        : new BitmapDrawable(Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true));

                tvTwitterLabel.setText(settings.getString("nelph_tw_account_name", ""));
                tvTwitterLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                btTwitterLogin.refreshDrawable(R.drawable.twitter_logout_button);
            }
            else
            {
                twitterDrawable = getResources().getDrawable(R.drawable.icon_default_twitter);
                tvTwitterLabel.setText(getString(R.string.add_twitter));
                tvTwitterLabel.setGravity(Gravity.CENTER);

                btTwitterLogin.refreshDrawable(R.drawable.twitter_add_button);
            }
        }

        // A missing key gives the not-registered text, and the next line maps the empty string
        // that the disconnect writes to the same text.
        String username = settings.getString("nelph_account_username", getString(R.string.not_registered));

        tvUsername.setText(username.equals("") ? getString(R.string.not_registered) : username);

        // Applies whichever drawables the branch above selected.
        ivFacebookLabel.setImageDrawable(facebookDrawable);
        ivTwitterLabel.setImageDrawable(twitterDrawable);
    }

    // ---------------------------------------------------------------------
    // LOGGED OUT LISTENERS AND THREADS
    // ---------------------------------------------------------------------

    private class FacebookLogoutListener implements SessionEvents.LogoutListener {
        /**
         * Registered with SessionEvents in onCreate; onLogoutBegin only shows a toast.
         */
        @Override
        public void onLogoutBegin() {
            Toast.makeText(SocialActivity.this, getString(R.string.facebook_logging_out), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLogoutFinish() {
            // Clears only the Facebook flag; during a disconnect the flag was already cleared, so
            // this write repeats it.
            Toast.makeText(SocialActivity.this, getString(R.string.facebook_logged_out), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("nelph_fb_account_exist", false);
            editor.commit();

            // Non-null only when the disconnect flow started this logout, so a plain Facebook
            // logout shows no end dialog.
            if (mProgressDialog != null) {
                try {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                } catch (IllegalArgumentException e) {
                    Log.e(LOG_TAG,e.toString());
                }
                /* Disconnect end dialog */
                AlertDialog disconnectDialog = createDisconnectEndDialog();
                disconnectDialog.show();
            }

            refreshUI();
        }
    }

    /**
     * Builds the dialog without showing it; its OK button only closes it.
     */
    private AlertDialog createDisconnectEndDialog() {
        return new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(getString(R.string.title_disconnected))
        .setMessage(getString(R.string.alert_disconnected_msg))
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tasks are cancelled with interruption and dropped. taskGetProfil is started only in
        // onCreate, so a profile fetch cancelled here is not restarted by onResume.
        if (taskGetProfil != null) {
            taskGetProfil.cancel(true);
            taskGetProfil = null;
        }
        if (taskFacebookLogin != null) {
            taskFacebookLogin.cancel(true);
            taskFacebookLogin = null;
        }
        if (taskTwitterLogin != null) {
            taskTwitterLogin.cancel(true);
            taskTwitterLogin = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws on every resume so that preference changes made while another activity was in
        // front are shown.
        this.refreshUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Remove listeners
        SessionEvents.removeAuthListener(fbAuthListener);
        // Unregisters the logout listener added in onCreate, together with the auth listener.
        SessionEvents.removeLogoutListener(fbLogoutListener);
    }
}
