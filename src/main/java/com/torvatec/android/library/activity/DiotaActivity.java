/*
 * Base Activity that ties each subclass into analytics tracking and a shared enabled check.
 * onCreate gives the tracker its context, and onStart and onStop report when the activity becomes
 * visible and hidden. Each resume reads a private preference flag and, when it is false, asks for
 * dialog 100. onCreateDialog builds that dialog through DiotaDialogBuilder with this activity as
 * listener, so choosing finish closes the activity.
 */
package com.torvatec.android.library.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torvatec.android.library.system.DiotaDialogBuilder;
import com.torvatec.android.library.util.Utils;
import com.google.android.apps.analytics.easytracking.EasyTracker;

public class DiotaActivity extends Activity implements DiotaDialogBuilder.DiotaDialogListener {

  protected final static boolean DEBUG_LOGS_FILE_ENABLED = false;

  /**
   * Static and non-final, so subclasses may reassign it, and the new value is shared by every
   * instance.
   */
  protected static String LOG_TAG = DiotaActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EasyTracker.getTracker().setContext(this);
    Utils.logNativeHeap();
  }

  @Override
  protected void onResume() {
    // Check if application has been enabled
    SharedPreferences settings =
        this.getSharedPreferences("com.torvatec.library.preferences",
            android.content.Context.MODE_PRIVATE);
    // A missing key counts as enabled, so only a stored false triggers the dialog.
    boolean enabled = settings.getBoolean("com.torvatec.library.preferences.application.enabled", true);

    if (!enabled) {
      // application disabled dialog
      showDialog(100);
    }

    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Called after teardown, pairing with the call in onCreate.
    Utils.logNativeHeap();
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
    Dialog dialog = DiotaDialogBuilder.AlertDialogBuild(id, getContext(), this);
    return dialog;
  }

  /**
   * Protected so a subclass can hand onCreateDialog a different Context for building dialogs.
   */
  protected Context getContext() {
    return this;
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
