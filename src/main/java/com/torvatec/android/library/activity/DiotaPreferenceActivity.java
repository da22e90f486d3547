/*
 * PreferenceActivity version of the shared base. It gives the analytics tracker its context on
 * create and reports start and stop. Every resume checks the enabled flag in private preferences
 * and shows dialog 100 when the flag is false. onCreateDialog passes this activity directly as
 * both the Context and the listener, so a finish choice from the dialog closes the settings
 * screen.
 */
package com.torvatec.android.library.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.torvatec.android.library.system.DiotaDialogBuilder;
import com.google.android.apps.analytics.easytracking.EasyTracker;

public class DiotaPreferenceActivity extends PreferenceActivity
                                     implements DiotaDialogBuilder.DiotaDialogListener {

  protected final static boolean DEBUG_LOGS_ENABLED = false;
  protected final static boolean DEBUG_LOGS_FILE_ENABLED = false;

  /**
   * Static and non-final, so a subclass can replace it for all instances.
   */
  protected static String LOG_TAG = DiotaPreferenceActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EasyTracker.getTracker().setContext(this);
  }

  @Override
  protected void onResume() {
    // Check if application has been enabled
    SharedPreferences settings =
        this.getSharedPreferences("com.torvatec.library.preferences",
            android.content.Context.MODE_PRIVATE);
    // Treated as enabled unless a false value has been stored under this key.
    boolean enabled = settings.getBoolean("com.torvatec.library.preferences.application.enabled", true);

    if (!enabled) {
      // application disabled dialog
      showDialog(100);
    }

    super.onResume();
  }

  @Override
  public void onFinishActivityDiotaDialogListener() {
    finish();
  }

  @Override
  public void onRetryRequestDiotaDialogListener() {
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Unlike the other base classes, there is no getContext hook here, so subclasses cannot change
    // the Context used for the dialog.
    Dialog dialog = DiotaDialogBuilder.AlertDialogBuild(id, this, this);
    return dialog;
  }

  @Override
  protected void onStart() {
    EasyTracker.getTracker().trackActivityStart(this);
    super.onStart();
  }

  @Override
  protected void onStop() {
    EasyTracker.getTracker().trackActivityStop(this);
    super.onStop();
  }
}
